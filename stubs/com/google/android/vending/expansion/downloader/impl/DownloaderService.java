// Stand-in for Google Play's downloader library (not the library): the download service. It asks
// the licence server first; the licence server is not rebuilt here and its stand-in always
// refuses, so a download ends in STATE_FAILED_UNLICENSED, sent to the client through its Messenger.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {

	private Messenger mClientMessenger;
	private int mState;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
				mClientMessenger = msg.replyTo;
				sendState();
			}
		}
	});

	/**
	 * This stub never reads the key, salt or alarm receiver name, whereas the library uses the key
	 * and salt to check the licence.
	 */
	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The licence server's answer: its stand-in always refuses.
		mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
		sendState();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	private void sendState() {
		if (mClientMessenger != null && mState != 0) {
			try {
				mClientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
			} catch (RemoteException e) {
				mClientMessenger = null;
			}
		}
	}
}
