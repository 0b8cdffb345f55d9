/*
 * Holds process-wide static settings that other classes read when they build server requests.
 * Api.getUrl reads the domain. HttpAsyncTask sends the hsk and viewer id as parameters and the
 * user agent as a header. ManifestManager is created from the stored context. The strings start
 * empty and the context starts null, so setContext and setDomainUrl must be called before any
 * request is made.
 */
package jp.lanroren.inappbilling.utils;

import android.content.Context;

/**
 * アプリケーション共通設定
 */
public final class Config {

    /**
     * クラス名
     */
    private static final String TAG = Config.class.getSimpleName();

    /**
     * ネイティブテストモードかどうかのフラグ
     * trueがネイティブテスト
     */
    public static boolean isNativeTestMode = false;

    /**
     * ドメインURL
     */
    private static String sDomainUrl = "";

    /**
     * ビューア
     */
    private static String sViewerId = "";

    /**
     * hsk
     */
    private static String sHsk = "";

    /**
     * エラーメッセージ
     */
    private static String sErrorMessage = "";

    /**
     * 初期化時のエラーメッセージ
     */
    private static String sInitializeErrorMessage = "";

    /**
     * コンテキスト
     */
    private static Context sContext = null;

    /**
     * ユーザエージェント
     */
    private static String sUserAgent = "";

    /**
     * コンストラクタ
     */
    private Config() {
    }

    /**
     * DomainUrlのセッター
     *
     * @param url DomainURL
     */
    public static final void setDomainUrl(String url) {
        Debug.log(TAG, BillingUtil.buildString("setDomainUrl url: ", url));
        sDomainUrl = url;
    }

    /**
     * DomainUrlのゲッター
     *
     * @return DomainURL
     */
    public static final String getDomainUrl() {
        Debug.log(TAG, BillingUtil.buildString("getDomainUrl url: ", sDomainUrl));
        return sDomainUrl;
    }

    /**
     * ビューアをセット
     */
    public static final void setViewerId(String viewerId) {
        Debug.log(TAG, BillingUtil.buildString("setViewerId sViewerId: ", viewerId));
        sViewerId = viewerId;
    }

    /**
     * ビューア取得
     */
    public static final String getViewerId() {
        Debug.log(TAG, BillingUtil.buildString("getViewerId sViewerId: ", sViewerId));
        return sViewerId;
    }

    /**
     * hskをセット
     */
    public static final void setHsk(String hsk) {
        // Only the method name is logged here; the hsk value is not written to the debug log.
        Debug.log(TAG, "setHsk");
        sHsk = hsk;
    }

    /**
     * hsk取得
     */
    public static final String getHsk() {
        Debug.log(TAG, "getHsk");
        return sHsk;
    }

    /**
     * エラーメッセージをセットする
     *
     * @param errorMessage エラーメッセージ
     */
    public static final void setErrorMessage(String errorMessage) {
        Debug.log(TAG, BillingUtil.buildString("setErrorMessage message: ", errorMessage));
        // Null is stored as "", so getErrorMessage never returns null.
        Config.sErrorMessage = (errorMessage == null) ? "" : errorMessage;
    }

    /**
     * エラーメッセージを取得する
     *
     * @return エラーメッセージ
     */
    public static final String getErrorMessage() {
        Debug.log(TAG, BillingUtil.buildString("getErrorMessage message: ", sErrorMessage));
        return sErrorMessage;
    }

    /**
     * 初期化時のエラーメッセージをセットする
     *
     * @param errorMessage エラーメッセージ
     */
    public static final void setErrorMessageInitialize(String errorMessage) {
        Debug.log(TAG, BillingUtil.buildString("setErrorMessageInitialize message: ", errorMessage));
        // Null is stored as "", so getErrorMessageInitialize never returns null.
        Config.sInitializeErrorMessage = (errorMessage == null) ? "" : errorMessage;
    }

    /**
     * 初期化時のエラーメッセージを取得する
     *
     * @return エラーメッセージ
     */
    public static final String getErrorMessageInitialize() {
        Debug.log(TAG, BillingUtil.buildString("getErrorMessage message: ", sInitializeErrorMessage));
        return sInitializeErrorMessage;
    }

    /**
     * アプリケーションコンテキストのセッター
     *
     * @param context アプリケーションコンテキスト
     */
    public static void setContext(Context context) {
        // HttpAsyncTask passes this context to ManifestManager.getInstance. The first context that
        // reaches the manager is the one it keeps.
        sContext = context;
    }

    /**
     * アプリケーションコンテキストのゲッター
     *
     * @return アプリケーションコンテキスト
     */
    public static Context getContext() {
        // Returns null until setContext has been called.
        return sContext;
    }

    /**
     * ユーザーエージェントゲッター
     *
     */
    public static String getUserAgent() {
        return sUserAgent;
    }

    /**
     * ユーザーエージェントのセッター
     *
     * @param useragent ユーザーエージェント
     */
    public static void setUserAgent(String useragent) {
        // Null is stored as given. HttpAsyncTask then leaves the User-Agent header off. The
        // default "" is still sent as an empty header.
        sUserAgent = useragent;
    }
}
