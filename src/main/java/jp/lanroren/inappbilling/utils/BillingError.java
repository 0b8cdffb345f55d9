/*
 * Gives each billing failure two numbers and a message. One is a result code that getValue matches
 * against the response of a Google Play IabResult. The other is the app's own error code, which is
 * what the app reports. Entries made with the two-argument constructor are failures raised by the
 * app itself, and for them the two codes are the same. Any result code not listed maps to
 * UNKNOWN_ERROR.
 */
package jp.lanroren.inappbilling.utils;

import billing.googleapi.IabResult;

/**
 * アプリのエラーコードを定義
 */
public enum BillingError {

    // IabResultのResponseコードに応じたエラーコードをマッピングする
    RESPONSE_RESULT_USER_CANCELED(1, "User cancelled.", 100),   // ユーザによるキャンセル
    RESPONSE_RESULT_BILLING_UNAVAILABLE(3, "Iab setup failed. There is a possibility that v3 does not support.", 101),       // V3 APIが利用できない
    RESPONSE_RESULT_ITEM_UNAVAILABLE(4, "User cancelled.", 102),     // アイテムが利用できない
    RESPONSE_RESULT_DEVELOPER_ERROR(5, "Developer error.", 103),           // デベロッパーエラー
    RESPONSE_RESULT_ERROR(6, "Fatal error.", 104),                 // 致命的なエラー
    RESULT_ITEM_ALREADY_OWNED(7, "Failed to purchase because already own the item.", 105),              // 既に購入済み
    RESPONSE_RESULT_ITEM_NOT_OWNED(8, "Failed to consumption because do not own the item.", 106),            // 持っていないアイテム

    // IabResultのResponseコード以外のエラーコード
    REMOTE_EXCEPTION(-1001, "Remote exception during initialization.", 107),               // 初期化中の遠隔エラー
    BAD_RESPONSE(-1002, "Bad response received.", 108),                     // 不正なレスポンス
    VERIFICATION_FAILED(-1003, "Purchase signature verification failed.", 109),                  // 決済情報の確認に失敗
    SEND_INTENT_FAILED(-1004, "Send intent failed.", 110),                    // インテントの送信に失敗
    /**
     * Shares app error code 100 with RESPONSE_RESULT_USER_CANCELED, so the app reports both kinds
     * of cancellation the same way.
     */
    USER_CANCELLED(-1005, "User cancelled.", 100),                     // ユーザによるキャンセル
    UNKNOWN_PURCHASE_RESPONSE(-1006, "Unknown purchase response.", 111),             // 不明な購入レスポンス
    MISSING_TOKEN(-1007, "Missing token.", 112),                       // トークンがない
    UNKNOWN_ERROR(-1008, "Unknown error.", 113),                       // 不明なエラー
    SUBSCRIPTIONS_NOT_AVAILABLE(-1009, "Subscription not available.", 114),        // 購読アイテムの利用不可
    INVALID_CONSUMPTION(-1010, "Invalid consumption attempt.", 115),          // 不正な消費

    /**
     * Shares app error code 105 with RESULT_ITEM_ALREADY_OWNED, so both ways of finding an
     * already-owned item are reported as one app error.
     */
    ITEM_ALREADY_OWNED(-1099, "Failed to purchase because already own the item.", 105),                    // 既に購入済み

    // アプリ独自のエラーコード（アプリのエラーコードと同じ値）
    ALREADY_TASK_RUNNING(116, "Already task running."),                     // 既に動作しているタスクがあります。
    RECEIPT_VERIFICATION_FAILED(117, "Receipt verification failed."),         // レシートの確認に失敗
    UNKNOWN_VERIFIED_RECEIPT(118, "Unknown verified receipt."),               // 不明な確認レシート
    GET_RECEIPTS_ERROR(119, "Get receipts error."),                        // 未消費のレシートの取得に失敗
    SEND_CONSUMED_RECEIPT_ERROR(120, "Send consumed receipt error."),             // 消費済のレシートの送信に失敗
    HTTP_ERROR(121, "Http status code error."),                                 // Httpステータスコードエラー
    ;

    /**
     * コード
     */
    private int code = 0;

    /**
     * アプリのエラーコード
     */
    private int appErrorCode = 0;

    /**
     * メッセージ
     */
    private String message = "";

    /**
     * コンストラクタ
     *
     * @param code         エラーコード
     * @param message      メッセージ
     * @param appErrorCode アプリのエラーコード
     */
    BillingError(int code, String message, int appErrorCode) {
        this.code = code;
        this.appErrorCode = appErrorCode;
        this.message = message;
    }

    /**
     * コンストラクタ（アプリのエラーコードはエラーコードと同じ）
     *
     * @param code    エラーコード
     * @param message メッセージ
     */
    BillingError(int code, String message) {
        // For example, HTTP_ERROR(121, ...) ends up with code 121 and appErrorCode 121.
        this(code, message, code);
    }

    /**
     * コード取得
     *
     * @return コード
     */
    public int getCode() {
        return this.code;
    }

    /**
     * アプリのエラーコード取得
     *
     * @return アプリのエラーコード
     */
    public int getAppErrorCode() {
        return this.appErrorCode;
    }

    /**
     * メッセージ取得
     *
     * @return メッセージ
     */
    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        // Shows the result code, not the app error code, so USER_CANCELLED logs as -1005 rather
        // than 100.
        return BillingUtil.buildString("[Error code: ", code, " message: ", message, "]");
    }

    /**
     * IabResultのresponse から BillingErrorを取得
     *
     * @param result google apiのIabResult
     * @return 定義済みのBillingError
     */
    public static BillingError getValue(IabResult result) {
        // Only the IabResult's response code is used to choose the entry; its message is ignored.
        return getValue(result.getResponse());
    }

    /**
     * ResponseCode から BillingErrorを取得
     *
     * @param responseCode google apiのIabResultのResponse
     * @return 定義済みのBillingError
     */
    public static BillingError getValue(int responseCode) {
        // Searches linearly in declaration order. Every code in the enum is distinct, so at most
        // one entry can match.
        for (BillingError error : values()) {
            if (responseCode == error.getCode()) {
                return error;
            }
        }
        // A code with no entry, such as 2 or 0, gives UNKNOWN_ERROR (code -1008, app error code
        // 113).
        return UNKNOWN_ERROR;
    }
}
