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
			String builder = new StringBuilder().append(tag).append(" ").append(msg).toString();
			Log.d(Consts.TAG, builder);
		}
	}
	
	public static final void logError(String tag, String msg) {
		String builder = new StringBuilder().append(tag).append(" ").append(msg).toString();
		Log.e(Consts.TAG, builder);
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
