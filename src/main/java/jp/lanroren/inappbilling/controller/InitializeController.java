/*
 * Runs the start-up billing check. It sets up the billing helper once, then verifies and consumes
 * each purchase still owned on the device, then asks the server for unconsumed receipts and
 * verifies and consumes those too. The work is chained through listener callbacks: setup leads to
 * the inventory query, and each purchase found is put in mUnverifiedList and handled one at a time
 * by verify, then consume, then removal from the queue. isGetUnconsumedReceipts records which of
 * the two passes is running, so an empty queue either starts the server pass or dispatches
 * completion. Failures are logged to the server with the initialize type and dispatched as errors.
 */
package jp.lanroren.inappbilling.controller;

import billing.googleapi.IabHelper;
import billing.googleapi.IabResult;
import billing.googleapi.Inventory;
import billing.googleapi.Purchase;

import java.util.ArrayList;
import java.util.List;

import jp.lanroren.inappbilling.utils.BillingError;
import jp.lanroren.inappbilling.utils.BillingUtil;
import jp.lanroren.inappbilling.utils.Consts;
import jp.lanroren.inappbilling.utils.Debug;
import jp.lanroren.inappbilling.utils.HttpAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitializeController extends AbstractController {
    private static final String TAG = InitializeController.class.getSimpleName();

    /**
     * Handles the result of startSetup. Only success sets isSetupDone, so a failed setup is tried
     * again on the next initialize call. Success moves straight on to the inventory query.
     */
    IabHelper.OnIabSetupFinishedListener mOnIabSetupFinishedListener = new  IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            Debug.log(TAG, "onIabSetupFinished");
            if (result.isFailure()) {
                // 失敗
                BillingError error = BillingError.getValue(result.getResponse());
                sendPurchaseErrorLog(Consts.SEND_PURCHASE_ERROR_LOG_TYPE_INITIALIZE, error);
                dispatchErrorMessage(error);
            } else {
                // 成功
                isSetupDone = true;
                // 商品の取得を行う
                mIabHelper.queryInventoryAsync(mOnQueryInventoryFinishedListener);
            }
        }
    };

    /**
     * Puts the purchase of every owned SKU into the queue and starts verifying the head of it. The
     * rest are not verified in this loop; the consume callback starts each next one. With no owned
     * items, the server pass starts at once.
     */
    IabHelper.QueryInventoryFinishedListener mOnQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Debug.log(TAG, "onQueryInventoryFinished");
            List<String> ownedIds = null;
            if (result.isFailure()) {
                BillingError error = BillingError.getValue(result.getResponse());
                Debug.logError(TAG, BillingUtil.buildString("onQueryInventoryFinished error : ", error.getMessage()));
                sendPurchaseErrorLog(Consts.SEND_PURCHASE_ERROR_LOG_TYPE_INITIALIZE, error);
                dispatchErrorMessage(error);
            }

            if (inv != null) {
                ownedIds = inv.getAllOwnedSkus();
            }

            if ((ownedIds != null) && !ownedIds.isEmpty()) {
                // 未消化の産物があるので、検証のため商品の数だけ検証処理をおこなう。
                for (String id : ownedIds) {
                    Purchase purchase = inv.getPurchase(id);
                    mUnverifiedList.add(purchase);
                }
                // Only the first entry is verified here. The others wait until its consume
                // finishes and removes it from the queue.
                verifyPurchase(mUnverifiedList.get(0), mOnReceiveReceiptListener);
            } else {
                // 未消化の産物がないため、レシートがないか確認する。
                Debug.log(TAG, "onQueryInventoryFinished inventory is empty.");
                getUnconsumedReceipts(mOnGetUnconsumedReceiptsListener);
            }
        }
    };

    HttpAsyncTask.OnHttpAsyncTaskListener mOnGetUnconsumedReceiptsListener = new HttpAsyncTask.OnHttpAsyncTaskListener() {
        @Override
        public void onComplete(JSONObject result, Object... params) {
            Debug.log(TAG, "OnGetUnconsumedReceiptsListener onComplete");
            // The queue is cleared and the flag is set before parsing. Because of this, when this
            // pass's queue drains, the consume callback dispatches completion instead of asking
            // the server again.
            mUnverifiedList.clear();
            // レシートがないか確認している場合のフラグ
            isGetUnconsumedReceipts = true;
            try {
                JSONArray receipts = result.getJSONArray("receipts");
                int length = receipts.length();

                if (length != 0) {
                    // Each receipt must carry both "signature" and "signedData". A missing key
                    // throws JSONException, and the whole pass ends with GET_RECEIPTS_ERROR,
                    // including receipts that were already added to the queue.
                    for ( int i = 0; i < receipts.length(); i++ ) {
                        final JSONObject jsonObj = receipts.getJSONObject(i);
                        final String signature = jsonObj.getString("signature");
                        final String signedData = jsonObj.getString("signedData");
                        // Server receipts are rebuilt as Purchase objects of type "inapp", so they
                        // follow the same verify-and-consume path as device purchases.
                        final Purchase purchase
                                = new Purchase("inapp", signedData, signature);
                        mUnverifiedList.add(purchase);
                    }
                    verifyPurchase(mUnverifiedList.get(0), mOnReceiveReceiptListener);
                } else {
                    // レシートが存在しない場合は、そのまま初期化成功とする。
                    Debug.log(TAG, "there is no receipt that is not consumed.");
                    Debug.log(TAG, "initialize complete.");
                    dispatchCompleteMessage();
                }
            } catch (JSONException e) {
                BillingError error = BillingError.GET_RECEIPTS_ERROR;
                Debug.logError(TAG, error.getMessage());
                sendPurchaseErrorLog(Consts.SEND_PURCHASE_ERROR_LOG_TYPE_INITIALIZE, error);
                dispatchErrorMessage(error);
            }
        }

        @Override
        public void onError(Object... params) {
            Debug.log(TAG, "OnGetUnconsumedReceiptsListener onError");
            BillingError error = BillingError.GET_RECEIPTS_ERROR;
            Debug.logError(TAG, error.getMessage());
            sendPurchaseErrorLog(Consts.SEND_PURCHASE_ERROR_LOG_TYPE_INITIALIZE, error);
            dispatchErrorMessage(error);
        }
    };

    HttpAsyncTask.OnHttpAsyncTaskListener mOnReceiveReceiptListener
            = new HttpAsyncTask.OnHttpAsyncTaskListener() {

        @Override
        public void onComplete(JSONObject result, Object... params) {
            Debug.log(TAG, "OnReceiveReceiptListener onComplete");
            // The first extra parameter is cast to the Purchase that was sent for verification, so
            // verifyPurchase must hand it back as params[0]. receiveReceiptSuccess then decides
            // whether to consume it.
            Purchase purchase = (Purchase)params[0];
            receiveReceiptSuccess(purchase, result);
        }

        @Override
        public void onError(Object... params) {
            // Nothing here removes the purchase or starts the next one, so the run ends at this
            // error with the rest of the queue unhandled.
            Debug.log(TAG, "OnReceiveReceiptListener onError");
            BillingError error = BillingError.HTTP_ERROR;
            Debug.logError(TAG, BillingUtil.buildString(
                    "errorCode: ", error.getAppErrorCode(),
                    "errorMessage: ", error.getMessage()));
            sendPurchaseErrorLog(Consts.SEND_PURCHASE_ERROR_LOG_TYPE_INITIALIZE, error);
            dispatchErrorMessage(error);
        }
    };

    /**
     * Runs after each consume. On success it notifies the server. On failure it reports the error.
     * Either way it then advances the queue; completion is dispatched once the queue is done.
     */
    IabHelper.OnConsumeFinishedListener mOnConsumeFinishedListener
            = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Debug.log(TAG, "onConsumeFinished");
            if (result.isSuccess()) {
                Debug.log(TAG, BillingUtil.buildString(
                        "onConsumeFinished success. productId : ",
                        purchase.getSku()));
                // 購入・消費など一連の処理が完了したため、サーバ側にも完了通知を送る。
                sendConsumeComplete(purchase.getSignature(),
                                    purchase.getOriginalJsonBase64(),
                                    mOnSendConsumedReceiptListener);
            } else {
                BillingError error = BillingError.getValue(result);
                Debug.logError(TAG, BillingUtil.buildString(
                        "onConsumeFinished error : ", error.getMessage()));
                sendPurchaseErrorLog(purchase.getSignature(),
                                     purchase.getOriginalJsonBase64(),
                                     Consts.SEND_PURCHASE_ERROR_LOG_TYPE_INITIALIZE,
                                     error);
                dispatchErrorMessage(error);
            }

            // Removal happens after both a successful and a failed consume, so a purchase that
            // cannot be consumed does not block the ones after it. Example: two owned SKUs give a
            // queue of two. After the second consume, the queue is empty and the flag is false, so
            // the server is asked. If it returns one receipt, that receipt is consumed, and the
            // now-empty queue with the flag true dispatches completion.
            mUnverifiedList.remove(purchase);
            if (mUnverifiedList.isEmpty()) {
                // 未検証リストが空の場合は、レシートがないか問い合わせ
                if (!isGetUnconsumedReceipts) {
                    // 未検証の産物処理の後にレシートがないか確認する。
                    getUnconsumedReceipts(mOnGetUnconsumedReceiptsListener);
                } else {
                    // レシートの確認までいったのであれば、正常終了
                    Debug.log(TAG, "consume complete.");
                    Debug.log(TAG, "initialize complete.");
                    dispatchCompleteMessage();
                }
            } else {
                // 未検証リストがまだあるため、次の検証処理を開始
                verifyPurchase(mUnverifiedList.get(0), mOnReceiveReceiptListener);
            }
        }
    };

    /**
     * Result of the server notice that is sent after a successful consume. The queue does not wait
     * for it. Only its failure is reported.
     */
    HttpAsyncTask.OnHttpAsyncTaskListener mOnSendConsumedReceiptListener
            = new HttpAsyncTask.OnHttpAsyncTaskListener() {

        @Override
        public void onComplete(JSONObject result, Object... params) {
            Debug.log(TAG, "OnSendConsumedReceiptListener onComplete");
            // サーバへの消費完了通知は成功したとしても特に画面へのリアクションはなし
        }

        @Override
        public void onError(Object... params) {
            Debug.log(TAG, "OnSendConsumedReceiptListener onError");
            BillingError error = BillingError.SEND_CONSUMED_RECEIPT_ERROR;
            Debug.logError(TAG, error.getMessage());
            sendPurchaseErrorLog(Consts.SEND_PURCHASE_ERROR_LOG_TYPE_INITIALIZE, error);
            dispatchErrorMessage(error);
        }
    };

    // ========================================================================
    // member fields
    // ========================================================================
    private ArrayList<Purchase> mUnverifiedList;

    /** レシートがないかの確認を行っている場合はtrue */
    private boolean isGetUnconsumedReceipts = false;

    /** trueの場合StartSetupが完了している */
    private boolean isSetupDone = false;

    // ========================================================================
    // public methods
    // ========================================================================
    public InitializeController(IabHelper iabHelper) {
        super("CODE_INITIALIZE", iabHelper);
    }

    public void initialize() {
        Debug.log(TAG, "initialize");
        // A false isActive() is treated as another run in progress. It is rejected without
        // touching the queue or the flags.
        if (!isActive()) {
            BillingError error = BillingError.ALREADY_TASK_RUNNING;
            Debug.logError(TAG, BillingUtil.buildString("initialize error : ", error.getMessage()));
            sendPurchaseErrorLog(Consts.SEND_PURCHASE_ERROR_LOG_TYPE_INITIALIZE, error);
            dispatchErrorMessage(error);
            return;
        }
        // A fresh queue is made for each run, and each run checks the server's receipts again.
        mUnverifiedList = new ArrayList<Purchase>();
        isGetUnconsumedReceipts = false;
        // Marks the controller busy before any async call starts. A second initialize that arrives
        // during setup or the inventory query then takes the rejection branch above.
        setActive(false);

        // isSetupDone is only ever set to true in this class, so setup runs once per controller
        // unless it fails.
        if (isSetupDone) {
            // IabHelperの初期化済の場合は、商品在庫の取得処理から開始
            mIabHelper.queryInventoryAsync(mOnQueryInventoryFinishedListener);
        } else {
            // IabHelperの初期化処理を実行
            mIabHelper.startSetup(mOnIabSetupFinishedListener);
        }
    }

    @Override
    protected void disposeTask() {
        // The only per-run state is the queue, and initialize replaces it, so disposal here only
        // logs.
        Debug.log(TAG, "disposeTask");
    }

    // ========================================================================
    // private methods
    // ========================================================================
    private void receiveReceiptSuccess(Purchase purchase, JSONObject result) {
        Debug.log(TAG, "receiveReceiptSuccess");
        try {
            // Missing keys fall back to "" and 0. Status 0 lands in the default branch below, so a
            // response without status_code is treated as a failed verification.
            String productId = "";
            if (result.has("product_id")) {
                productId = result.getString("product_id");
            }
            int status = 0 ;
            if (result.has("status_code")) {
                status = result .getInt( "status_code");
            }
            Debug.log(TAG, BillingUtil.buildString("receiveReceiptSuccess",
                    " productID: " , productId,
                    " statusCode: " , status));
            // The response must name the same SKU. A response naming another product is reported
            // as UNKNOWN_VERIFIED_RECEIPT, and the purchase is not consumed.
            if (purchase.getSku().equals(productId)) {
                // Only status 1 or 2 goes on to consumption. Any other status is reported, and a
                // server "error_code", when present, replaces the app's own code and message.
                // Example: status_code 3 with error_code 40 dispatches code 40 with the fixed
                // message. These branches neither consume nor advance the queue, so the run stops
                // at the first rejected receipt.
                switch (status) {
                    case 1:
                    case 2:
                        // 消費処理に進む
                        mIabHelper.consumeAsync(purchase, mOnConsumeFinishedListener);
                        break;
                    default:
                    {
                        BillingError error = BillingError.RECEIPT_VERIFICATION_FAILED;
                        int errorCode = error.getAppErrorCode();
                        String errorMessage = error.getMessage();
                        if (result.has("error_code")) {
                            errorCode = result.getInt("error_code");
                            errorMessage = "receive receipt verify error.";
                        }
                        Debug.logError(TAG, BillingUtil.buildString(
                                "ErrorCode: ", errorCode, "Message: ", errorMessage));
                        sendPurchaseErrorLog(0, errorCode);
                        dispatchErrorMessage(errorMessage, errorCode);
                        break;
                    }
                }
            } else {
                // 未知のレシート
                BillingError error = BillingError.UNKNOWN_VERIFIED_RECEIPT;
                Debug.logError( TAG, BillingUtil.buildString("receiveReceiptSuccess ", error.getMessage()));
                sendPurchaseErrorLog(purchase.getSignature(),
                                     purchase.getOriginalJsonBase64(),
                                     0,
                                     error);
                dispatchErrorMessage(error);
            }
        } catch( JSONException e ) {
            // A malformed response is only logged. No error is dispatched, and the queue stays as
            // it is.
            Debug.logError( TAG, BillingUtil.buildString("receiveReceiptSuccess ", e.toString()));
        }
    }
}
