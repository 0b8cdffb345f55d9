// Stand-in for Google Play's downloader library (not the library): the download service as its
// clients reach it.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	/** Tells the service where to send this client's state changes. */
	void onClientUpdated(Messenger clientMessenger);
}
