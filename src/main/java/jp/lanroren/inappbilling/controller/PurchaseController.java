/*
 * Runs one in-app purchase from the request through to consumption. requestPurchase stores the
 * product id, marks the controller busy and opens DummyActivity. The listener registered with
 * DummyActivity starts the billing flow in launchPurchase and forwards activity results to
 * IabHelper. A successful purchase is sent for server verification. A verified receipt for the
 * same SKU with status 1 or 2 is then consumed, the server is notified, and completion is
 * dispatched with the price taken from the verification response. Failed purchases either dispatch
 * at once or first show a blocking dialog. The constructor registers the listener, and dispose
 * must be called to unregister it.
 */
package jp.lanroren.inappbilling.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import billing.googleapi.IabHelper;
import billing.googleapi.IabResult;
import billing.googleapi.Purchase;

import jp.lanroren.inappbilling.DummyActivity;
import jp.lanroren.inappbilling.utils.BillingError;
import jp.lanroren.inappbilling.utils.BillingUtil;
import jp.lanroren.inappbilling.utils.Config;
import jp.lanroren.inappbilling.utils.Consts;
import jp.lanroren.inappbilling.utils.Debug;
import jp.lanroren.inappbilling.utils.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseController extends AbstractController {
    private static final String TAG = PurchaseController.class.getSimpleName();
    private static final String DEFAULT_DIALOG_TITLE = "システムエラー";
    private static final String DEFAULT_DIALOG_BUTTON = "OK";
    private static final String REBOOT_DIALOG_BUTTON = "再起動";

    // ========================================================================
    // listeners
    // ========================================================================
    DummyActivity.OnPurchaseListener mPurchaseListener = new DummyActivity.OnPurchaseListener() {
        @Override
        public void launchPurchase(Activity activity) {
            Debug.log(TAG, "launchPurchase");
            // The activity passed in is kept so that showDialog can finish it before an error
            // dialog appears. The flow reads mProductId, so requestPurchase must have run first.
            mDummyActivity = activity;
            mIabHelper.launchPurchaseFlow(
                    activity,
                    mProductId,
                    Consts.REQUEST_CODE,
                    mIabPurchaseFinishedListener);
        }

        @Override
        public void handleActivityResult(int requestCode, int resultCode, Intent data) {
            Debug.log(TAG, BillingUtil.buildString(
                    "handleActivityResult requestCode: ", requestCode,
                    " resultCode: ", resultCode));
            try {
                // IabHelper can throw IllegalStateException here. It is only logged, and this
                // method dispatches no error.
                mIabHelper.handleActivityResult(requestCode, resultCode, data);
            } catch (IllegalStateException e) {
                Debug.logError(TAG, BillingUtil.buildString("handleActivityResult ",
                        e.toString()));
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener
            = new IabPurchaseFinishedListener();

    private class IabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            Debug.log(TAG, BillingUtil.buildString("onIabPurchaseFinished result.getResponse(): ", result.getResponse()));
            // Success goes to server verification with the receipt listener. Any failure goes to
            // purchaseFailed, which picks the reaction from the response code.
            if (result.isSuccess()) {
                // 購入成功、レシート検証へ
                verifyPurchase(info, mReceiveReceiptAsyncTaskListener);
            } else {
                // 購入失敗
                purchaseFailed(result);
            }
        }
    }

    private HttpAsyncTask.OnHttpAsyncTaskListener mReceiveReceiptAsyncTaskListener
            = new HttpAsyncTask.OnHttpAsyncTaskListener() {

        @Override
        public void onComplete(JSONObject result, Object... params) {
            Debug.log(TAG, "OnReceiveReceiptListener onComplete");
            // params[0] must be the Purchase that was sent for verification, since it is passed on
            // to receiveReceiptSuccess for the SKU check and for consumption.
            Purchase purchase = (Purchase)params[0];
            receiveReceiptSuccess(purchase, result);
        }

        @Override
        public void onError(Object... params) {
            Debug.log(TAG, "OnReceiveReceiptListener onError");
            // A verification request that fails over HTTP ends the purchase with HTTP_ERROR, and
            // the purchase is left unconsumed.
            BillingError error = BillingError.HTTP_ERROR;
            Debug.logError(TAG, BillingUtil.buildString(
                    "errorCode: ", error.getAppErrorCode(),
                    "errorMessage: ", error.getMessage()));
            sendPurchaseErrorLog(Consts.SEND_PURCHASE_ERROR_LOG_TYPE_PURCHASE, error);
            dispatchErrorMessage(error);
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener
            = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Debug.log(TAG, "onConsumeFinished");
            if (result.isSuccess()) {
                Debug.log(TAG, BillingUtil.buildString(
                        "onConsumeFinished productId: ", purchase.getSku()));
                // 購入・消費など一連の処理が完了したため、サーバ側にも完了通知を送る。
                // 消費完了通知については成功・失敗に依存しないため画面へのコールバック処理は行わない。
                sendConsumeComplete(purchase.getSignature(),
                                    purchase.getOriginalJsonBase64(),
                                    null);
                // 購入処理完了
                dispatchCompleteMessage(mPrice);
            } else {
                BillingError error = BillingError.getValue(result);
                Debug.logError(TAG, BillingUtil.buildString(
                        "onConsumeFinished error : ", error.getMessage()));
                sendPurchaseErrorLog(purchase.getSignature(),
                                     purchase.getOriginalJsonBase64(),
                                     Consts.SEND_PURCHASE_ERROR_LOG_TYPE_PURCHASE,
                                     error);
                dispatchErrorMessage(error);
            }
        }
    };

    /**
     * Set in launchPurchase, finished by showDialog and cleared by disposeTask.
     */
    private Activity mDummyActivity;
    /**
     * Host activity. It is used to start DummyActivity and to build the error dialogs.
     */
    private final Activity mActivity;
    // レシート受信時に取得した商品の課金額
    private String mPrice;
    /**
     * Product id stored by requestPurchase and read when the flow launches. disposeTask clears it.
     */
    private String mProductId;

    // ========================================================================
    // public methods
    // ========================================================================
    public PurchaseController(Activity activity, IabHelper iabHelper) {
        super("CODE_PURCHASE", iabHelper);
        Debug.log(TAG, "Constructor");
        mActivity = activity;
        mProductId = null;
        // Null arguments are only logged. The constructor still registers the listener.
        if (mActivity == null) {
            Debug.logError(TAG, "Constructor activity: null");
        }
        if (iabHelper == null) {
            Debug.logError(TAG, "Constructor iabHelper: null");
        }
        // The registration lasts until dispose is called, so a controller that is no longer needed
        // must be disposed.
        DummyActivity.addListener(mPurchaseListener);
    }

    public void dispose() {
        Debug.log(TAG, "dispose");
        DummyActivity.removeListener(mPurchaseListener);
    }

    public void requestPurchase(String productId) {
        Debug.log(TAG, BillingUtil.buildString("requestPurchase productID: ", productId));
        // A false isActive() means a purchase is already under way, and the request is answered
        // with ALREADY_TASK_RUNNING. Otherwise the controller is marked busy before the activity
        // starts.
        if (isActive()) {
            setActive(false);
            mProductId = productId;

            // 購入処理を開始するため空のアクティビティを呼び出し
            Intent intent = new Intent(mActivity, DummyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } else {
            dispatchErrorMessage(BillingError.ALREADY_TASK_RUNNING);
        }
    }

    @Override
    protected void disposeTask() {
        Debug.log(TAG, "disposeTask");
        // Drops the per-purchase state. mPrice is left as it is, and the next verification
        // response overwrites it.
        mProductId = null;
        mDummyActivity = null;
    }

    // ========================================================================
    // private methods
    // ========================================================================
    private void purchaseFailed(IabResult result) {
        final BillingError error = BillingError.getValue(result);
        String message;
        // Codes -1005 and 1 dispatch at once with no dialog. Codes -1099 and 7 show the initialize
        // message with a reboot button. Every other code shows the general message with an OK
        // button. In the dialog cases, the caller is notified only when the button is pressed.
        switch (result.getResponse()) {
            case -1005:
            case 1:
                // ユーザーによるキャンセル
                dispatchErrorMessage(error);
                break;
            case -1099:
            case 7:
                // アイテム重複エラー
                message = createErrorMessage(Config.getErrorMessageInitialize(), error);
                showDialog(message, REBOOT_DIALOG_BUTTON, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dispatchRebootMessage();
                    }
                });
                break;
            default:
                message = createErrorMessage(Config.getErrorMessage(), error);
                // そのほかのエラー
                showDialog(message, DEFAULT_DIALOG_BUTTON, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dispatchErrorMessage(error);
                    }
                });
                break;
        }
        // The error log is sent on every path here, before any dialog button is pressed.
        sendPurchaseErrorLog(Consts.SEND_PURCHASE_ERROR_LOG_TYPE_PURCHASE, error);
    }

    private void receiveReceiptSuccess(Purchase purchase, JSONObject result) {
        Debug.log(TAG, "receiveReceiptSuccess");
        try {
            String productId = "";
            if (result.has("product_id")) {
                productId = result.getString("product_id");
            }
            int status = 0 ;
            if (result.has("status_code")) {
                status = result .getInt( "status_code");
            }
            if (result.has("price")) {
                // The price is stored before the SKU and status checks, so a rejected response
                // also overwrites it. A missing "price" becomes "".
                mPrice = result.getString("price");
            } else {
                mPrice = "";
            }
            Debug.log(TAG, BillingUtil.buildString("receiveReceiptSuccess",
                    " productID: " , productId,
                    " statusCode: " , status));
            // Same rules as at start-up. The SKU must match and the status must be 1 or 2 to
            // consume, and a server "error_code" replaces the app's code. Here the error logs also
            // carry the purchase's signature and data.
            if (purchase.getSku().equals(productId)) {
                switch (status) {
                    case 1:
                    case 2:
                        // 消費処理に進む mConsumeFinishedListener
                        mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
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
                        sendPurchaseErrorLog(purchase.getSignature(), purchase.getOriginalJsonBase64(), 1, errorCode);
                        dispatchErrorMessage(errorMessage, errorCode);
                        break;
                    }
                }
            } else {
                // 未知のレシート
                BillingError error = BillingError.UNKNOWN_VERIFIED_RECEIPT;
                Debug.logError(TAG, BillingUtil.buildString("receiveReceiptSuccess ", error.getMessage()));
                sendPurchaseErrorLog(purchase.getSignature(), purchase.getOriginalJsonBase64(), 1, error);
                dispatchErrorMessage(error);
            }
        } catch(JSONException e) {
            // A malformed response is only logged. No error or completion is dispatched.
            Debug.logError(TAG, BillingUtil.buildString("receiveReceiptSuccess ", e.toString()));
        }
    }

    private String createErrorMessage(String message, BillingError error) {
        Debug.log(TAG, "createErrorMessage");
        // Example: the message "X" with error code 123 gives "X", a newline, the error-code line
        // with 123, a newline and the note asking the user to quote the code. A null or empty
        // message leaves out the first line and its newline.
        if (message == null) {
            message = "";
        }
        StringBuilder builder = new StringBuilder(message);
        if (message.length() > 0) {
            builder.append("\n");
        }
        builder.append("エラーコード：").append(error.getAppErrorCode());
        builder.append("\n※お問い合わせの際は、エラーコードをお伝えください。");
        return builder.toString();
    }

    // ========================================================================
    // dialog methods
    // ========================================================================

    private void showDialog(String message, String button, DialogInterface.OnClickListener clickListener) {
        showDialog(DEFAULT_DIALOG_TITLE, message, button, clickListener);
    }

    private void showDialog(String title,
                            String message,
                            String button,
                            DialogInterface.OnClickListener clickListener) {
        Debug.log(TAG, BillingUtil.buildString("showDialog errorMessage: ", message));
        // DummyActivity is finished first, and the dialog is built on the host activity.
        // mDummyActivity is set only in launchPurchase, so this path relies on the flow having
        // launched.
        mDummyActivity.finish();
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        // The dialog cannot be cancelled, so pressing its single button is the only way the click
        // listener, and with it the caller's notification, runs.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setTitle(title);
        alertDialog.setPositiveButton(button, clickListener);
        alertDialog.show();
    }

}
