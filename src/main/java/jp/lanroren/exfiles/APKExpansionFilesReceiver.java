/*
 * Receives the alarm broadcasts named by APKExpansionFilesService.getAlarmReceiverClassName and
 * asks the downloader library to start that service if a download still needs to run. A package
 * lookup failure is only logged.
 */
package jp.lanroren.exfiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import jp.lanroren.exfiles.fre.Debug;

public class APKExpansionFilesReceiver extends BroadcastReceiver {
	
	public static final String TAG = APKExpansionFilesReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Debug.log(TAG, "onReceive");
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, APKExpansionFilesService.class);
		} catch (PackageManager.NameNotFoundException e) {
			Debug.logError(TAG, "onReceive " + e.toString());
		}
	}
}
