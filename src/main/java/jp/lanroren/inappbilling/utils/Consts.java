package jp.lanroren.inappbilling.utils;

/**
 * 定数保持クラス
 */
public final class Consts {

    /**
     * ログタグ
     */
    public static final String TAG = "InAppBilling";

    /**
     * インテントのリクエストコード
     */
    public static final int REQUEST_CODE = 10001;

    /**
     * アイテム購入時のエラーログ送信タイプ（初期化処理）
     */
    public static final int SEND_PURCHASE_ERROR_LOG_TYPE_INITIALIZE = 0;

    /**
     * アイテム購入時のエラーログ送信タイプ（購入処理）
     */
    public static final int SEND_PURCHASE_ERROR_LOG_TYPE_PURCHASE = 1;

    /**
     * アイテム購入時のエラー種別（初期化処理）
     */
    public static final String CODE_INITIALIZE = "CODE_INITIALIZE";

    /**
     * アイテム購入時のエラー種別（マニフェスト）
     */
    public static final String CODE_MANIFEST = "CODE_MANIFEST";

    /**
     * アイテム購入時のエラー種別（購入処理）
     */
    public static final String CODE_PURCHASE = "CODE_PURCHASE";

    /**
     * アイテム購入時のエラーレベル（正常類）
     */
    public static final String LEVEL_COMPLETE = "LEVEL_COMPLETE";

    /**
     * アイテム購入時のエラーレベル（再起動推奨）
     */
    public static final String LEVEL_REBOOT = "LEVEL_REBOOT";

    /**
     * アイテム購入時のエラーレベル（エラー）
     */
    public static final String LEVEL_ERROR = "LEVEL_ERROR";

    /**
     * アイテム購入時のエラーログ送信成功メッセージ
     */
    public static final String LOG_SEND_SUCCESS = "send purchase error log successed.";

    /**
     * アイテム購入時のエラーログ送信失敗メッセージ
     */
    public static final String LOG_SEND_ERROR = "send purchase error log failed.";

    /**
     * 共通のレシート確認エラーメッセージ
     */
    public static final String RECEIVE_RECEIPT_COMMON_ERROR_MESSAGE = "receive receipt verify error.";

    /**
     * レシート確認成功（付与）
     */
    public static final int RECEIVE_RECEIPT_STATUS_CODE_SUCCESS_GRANTED = 1;

    /**
     * レシート確認成功（既に付与済み）
     */
    public static final int RECEIVE_RECEIPT_STATUS_CODE_SUCCESS_ALREADY_GRANT = 2;

    /**
     * レシート確認キャンセル
     */
    public static final int RECEIVE_RECEIPT_STATUS_CODE_SUCCESS_CANCELED = 3;

    /**
     * レシート確認エラー
     */
    public static final int RECEIVE_RECEIPT_STATUS_CODE_ERROR = 0;

    /**
     *  GETメソッド名
     */
    public static final String METHOD_GET = "GET";
    /**
     *  POSTメソッド名
     */
    public static final String METHOD_POST = "POST";

    /**
     * コンストラクタ
     */
    private Consts() {

    }
}
