/*
 * Process-wide static holder for values set once and read from anywhere: identifiers, an
 * authentication string, version strings, the user agent, the base activity and a Context. Nothing
 * here checks for null or call order, so a getter used before its setter returns the initial
 * value: an empty string for the string fields and null for the activity and the Context.
 */
package jp.co.pelberix.szchat.util;

import android.app.Activity;
import android.content.Context;

/**
 * confファイル.
 */
public final class Config {

    /**
     * 母体Activity
     */
    private static Activity sBaseActivity;

    /**
     * Parentのstatic context
     */
    private static Context sContext;

    /**
     * ユーザーエージェント
     */
    private static String sUserAgent = "";

    /**
     * スマポ共通ID
     */
    private static String sDscId = "";

    /**
     * 認証に使う文字列
     */
    private static String sHsk = "";

    /** バージョン取得に使う変数 */
    private static String sVersionNumber = "";

    /** バージョン取得に使う変数 */
    private static String sVersionLabel = "";

    /** コンストラクタ */
    private Config() {}

    /**
     * @param dscId 共通ID
     */
    public static final void setDscId(final String dscId) {
        sDscId = dscId;
    }

    public static final String getDscId() {
        return sDscId;
    }

    /**
     * Stores the argument as given with no validation, so a null passed here is what getHsk
     * returns.
     */
    public static final void setHsk(final String hsk) {
        sHsk = hsk;
    }

    public static final String getHsk() {
        return sHsk;
    }

    /** バージョン取得に使う変数 */
    public static String getVersionNumber() {
        return sVersionNumber;
    }

    /** バージョン取得に使う変数 */
    public static void setVersionNumber(final String versionNumber) {
        Config.sVersionNumber = versionNumber;
    }

    /** バージョン取得に使う変数 */
    public static String getVersionLabel() {
        return sVersionLabel;
    }

    /** バージョン取得に使う変数 */
    public static void setVersionLabel(final String versionLabel) {
        Config.sVersionLabel = versionLabel;
    }

    /**
     * The Context is stored before the logging below runs, so any helper that reads it through
     * getContext already sees the new one. The argument must be non-null, because its resources
     * are read directly.
     */
    public static void setContext(final Context setContext) {
        sContext = setContext;

        Debug.logError("display width: " + Util.getDisplayWidth());
        Debug.logError("display height: " + Util.getDisplayHeight());
        Debug.logError("density: " + setContext.getResources().getDisplayMetrics().density);
        Debug.logError("scale: " + Util.getScale());
        Debug.logError("font scale: " + setContext.getResources().getConfiguration().fontScale);
        if (Util.isScreenSmall()) {
            Debug.logError("screen size: Small");
        }
        if (Util.isScreenNormal()) {
            Debug.logError("screen size: Normal");
        }
        if (Util.isScreenLarge()) {
            Debug.logError("screen size: Large");
        }
        if (Util.isScreenXLarge()) {
            Debug.logError("screen size: XLarge");
        }
        // Logged only when none of the four size checks above matched.
        if (!Util.isScreenSmall() && !Util.isScreenNormal() && !Util.isScreenLarge()
                && !Util.isScreenXLarge()) {
            Debug.logError("Over XLarge!!!");
        }
    }

    /**
     * Null until setContext has been called.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * 母体Activity設定
     *
     * @param setBaseActivity セットするActivity
     */
    public static void setBaseActivity(final Activity setBaseActivity) {
        // Kept in a static field, so the activity stays referenced until it is replaced.
        sBaseActivity = setBaseActivity;
    }

    /**
     * 母体Activity取得
     *
     * @return 母体Activity
     */
    public static Activity getBaseActivity() {
        return sBaseActivity;
    }

    /**
     * @return UserAgent
     */
    public static String getUserAgent() {
        return sUserAgent;
    }

    public static void setUserAgent(final String userAgent) {
        Config.sUserAgent = userAgent;
    }


}
