/*
 * Sends debug and error messages to the Android log under one fixed tag, with any caller-given tag
 * put in front of the message text.
 */
package jp.co.pelberix.szchat.util;

import android.util.Log;

/**
 * <span class="ja">デバッグログ用のラッパークラス</span>
 */
public final class Debug {

	/** <span class="ja">デバッグログ用のタグ。デバッグログのフィルタに使う。</span> */
	private static final String TAG = "SZChat";

	private Debug() {
	}

	public static final void log(String msg) {
		log(TAG, msg);
	}

	public static final void log(String tag, String msg) {
		// The tag argument only becomes a text prefix, so every entry is still logged and filtered
		// under TAG.
		Log.d(TAG, tag + " : " + msg);
	}

	public static final void logError(String msg) {
		logError(TAG, msg);
	}

	public static final void logError(String tag, String msg) {
		Log.e(TAG, tag + " : " + msg);
	}
}
