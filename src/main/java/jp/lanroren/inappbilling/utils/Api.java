/*
 * Maps each server API the billing code calls to its path and HTTP method, and builds the full
 * request address from the domain held in Config. HttpAsyncTask reads getMethod and getUrl when it
 * builds a request, so the domain must be set before any call goes out.
 */
package jp.lanroren.inappbilling.utils;

/**
 * APIデータ
 */
public enum Api {

    /**
     * レシート送信
     * android_api/receive_receipt
     * POST
     */
    RECEIVE_RECEIPT("android_api", "receive_receipt", Consts.METHOD_POST),

    /**
     * アイテム購入時のエラーログ送信
     * android_api/purchase_error_log
     * POST
     */
    PURCHASE_ERROR_LOG("android_api", "purchase_error_log", Consts.METHOD_POST),

    /**
     * 購入成功後の消費済みのレシート送信
     * android_api/send_consumed_receipt
     * POST
     */
    SEND_CONSUMED_RECEIPT("android_api", "send_consumed_receipt", Consts.METHOD_POST),

    /**
     * 未消費のレシートの取得
     * android_api/get_unconsumed_receipts
     * POST
     */
    GET_UNCONSUMED_RECEIPTS("android_api", "get_unconsumed_receipts", Consts.METHOD_POST);

    /**
     * コントローラ
     */
    private String controller;

    /**
     * アクション
     */
    private String action;

    /**
     * GET or POST
     */
    private String method;

    private Api(String controller, String action, String method) {
        this.controller = controller;
        this.action = action;
        this.method = method;
    }

    /**
     * メソッド取得
     */
    public String getMethod() {
        // All four entries are built with Consts.METHOD_POST, so this always returns that
        // constant.
        return method;
    }

    /**
     * URL取得
     */
    public String getUrl() {
        // The domain is read fresh on each call and used as given: only the controller and action
        // are separated by a slash, so the domain must end in a slash for a well-formed path such
        // as "<domain>android_api/receive_receipt".
        return BillingUtil.buildString(Config.getDomainUrl(), controller, '/', action);
    }
}
