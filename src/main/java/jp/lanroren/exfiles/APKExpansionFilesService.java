/*
 * Gives the downloader service its licensing public key from Config, its salt from Consts, and the
 * receiver class for its alarms. The key is read on each call, so the controller's initialize must
 * have stored it before the service asks for it.
 */
package jp.lanroren.exfiles;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import jp.lanroren.exfiles.fre.Consts;
import jp.lanroren.exfiles.fre.Debug;

public class APKExpansionFilesService extends DownloaderService {
	
	public static final String TAG = APKExpansionFilesService.class.getSimpleName(); 

	@Override
	public String getPublicKey() {
		Debug.log(TAG, "getPublicKey");
		return Config.getPublicKey();
	}

	@Override
	public byte[] getSALT() {
		Debug.log(TAG, "getSALT");
		return Consts.SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		Debug.log(TAG, "getAlarmReceiverClassName");
		return APKExpansionFilesReceiver.class.getName();
	}
}
