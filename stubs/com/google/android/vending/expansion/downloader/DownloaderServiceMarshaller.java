// Stand-in for Google Play's downloader library (not the library): the client's proxy of the
// download service, which sends its requests to the service's Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
	public static final int MSG_REQUEST_CLIENT_UPDATE = 1;

	public static IDownloaderService CreateProxy(final Messenger msg) {
		return new IDownloaderService() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				final Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				message.replyTo = clientMessenger;
				try {
					msg.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
