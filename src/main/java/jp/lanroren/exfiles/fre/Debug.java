/*
 * A static logging switch over android.util.Log that always uses Consts.TAG as the Android tag.
 * log() writes only while the flag is true, which it is by default and again after every
 * controller construction. logError writes whatever the flag is.
 */
package jp.lanroren.exfiles.fre;

import android.util.Log;

public final class Debug {
	
	private Debug() { }
	
	//--------------------------------------------------------------------------
	//
	// Logger - 基本デバッグモードはON
	//
	//--------------------------------------------------------------------------
	public static final void log(String tag, String msg) {
		if (getDebugMode()) {
			Log.d(Consts.TAG, tag + " " + msg);
		}
	}
	
	public static final void logError(String tag, String msg) {
		Log.e(Consts.TAG, tag + " " + msg);
	}
	
	//--------------------------------------------------------------------------
	//
	// デバッグモード
	//
	//--------------------------------------------------------------------------
	private static boolean IS_DEBUG_MODE = true;
	
	public static final void setDebugMode(boolean isDebugMode) {
		IS_DEBUG_MODE = isDebugMode;
	}
	
	public static final boolean getDebugMode() {
		return IS_DEBUG_MODE;
	}
}
