/*
 * Process-wide holder for the licensing public key; the controller's initialize writes it and the
 * downloader service reads it. It is an empty string until it is set.
 */
package jp.lanroren.exfiles;

import jp.lanroren.exfiles.fre.Debug;

public final class Config {
	public static final String  TAG            	= Config.class.getSimpleName();

	private Config() {
	}
			
	private static String PUBLIC_KEY = "";
	public static final void setPublicKey(String value) {
		Debug.log(TAG, "setPublicKey value=" + value);
		PUBLIC_KEY = value;
	}
	
	public static final String getPublicKey() {
		Debug.log(TAG, "getPublicKey value=" + PUBLIC_KEY);
		return PUBLIC_KEY;
	}
}
