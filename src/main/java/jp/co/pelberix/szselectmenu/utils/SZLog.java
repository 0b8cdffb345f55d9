/*
 * Writes debug-level logcat lines with a fixed prefix, under a default tag or a given one.
 */
package jp.co.pelberix.szselectmenu.utils;

import android.util.Log;

/**
 * ログを出力するクラス。
 * ログレベルは Buildの種類によらずDebugとする。
 * 
 */
public class SZLog {

    /*--------------------------------------------------
        Constants
    --------------------------------------------------*/
    
    private static final String TAG = "SZLog";


    /*--------------------------------------------------
        Static Methods
    --------------------------------------------------*/

    // Debug
    public static void d(String tag, String msg) {
        Log.d(tag, "##### [SZLOG_DEBUG] #####　" + msg);
    }
    public static void d(String msg) {
        Log.d(TAG, "##### [SZLOG_DEBUG] #####　" + msg);
    }
    /**
     * Passing the throwable makes logcat print its stack trace after the message.
     */
    public static void d(Throwable error) {
        Log.d(TAG, "##### [SZLOG_DEBUG] ##### " + error.toString(), error);
    }

}
