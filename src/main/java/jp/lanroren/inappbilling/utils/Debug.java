package jp.lanroren.inappbilling.utils;

import android.util.Log;

/**
 * デバッグログ出力
 * 基本的にはログ出力はこのクラスのメソッドを使用すること
 */
public final class Debug {

    /**
     * デバッグモード
     */
    private static boolean isDebugMode = true;

    /**
     * コンストラクタ
     */
    private Debug() {
    }

    /**
     * ログ出力
     *
     * @param tag ログ出力タグ名
     * @param msg ログメッセージ
     */
    public static final void log(String tag, String msg) {
        // Debug logs are on by default (isDebugMode starts true) until setDebugMode(false) is
        // called.
        if (getDebugMode()) {
            Log.d(Consts.TAG, BillingUtil.buildString(tag, " ", msg));
        }
    }

    /**
     * エラーログ出力
     *
     * @param tag ログ出力タグ名
     * @param msg ログメッセージ
     */
    public static final void logError(String tag, String msg) {
        // Error logs ignore the debug mode and are always written.
        Log.e(Consts.TAG, BillingUtil.buildString(tag, " ", msg));
    }

    public static final void setDebugMode(boolean mode) {
        isDebugMode = mode;
    }

    public static final boolean getDebugMode() {
        return isDebugMode;
    }
}
