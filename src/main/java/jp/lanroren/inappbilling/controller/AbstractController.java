/*
 * Shared base for the billing controllers. It holds the IabHelper, a list of message listeners and
 * an active flag. Server calls for receipt verification, consumed-receipt reports, the
 * unconsumed-receipt list and error logs each build an HttpAsyncTask for an Api endpoint and post
 * the viewerID from Config plus call-specific pairs. Every dispatch*Message overload ends in
 * dispatchFinishMessage, which marks the controller active, sends a new InAppBillingMessage to
 * each listener, then calls the subclass's disposeTask.
 */
package jp.lanroren.inappbilling.controller;

import billing.googleapi.IabHelper;
import billing.googleapi.Purchase;

import java.util.ArrayList;
import java.util.List;

import jp.lanroren.inappbilling.InAppBillingMessage;
import jp.lanroren.inappbilling.InAppBillingMessage.InAppBillingMessageListener;
import jp.lanroren.inappbilling.utils.Api;
import jp.lanroren.inappbilling.utils.BillingError;
import jp.lanroren.inappbilling.utils.BillingUtil;
import jp.lanroren.inappbilling.utils.Config;
import jp.lanroren.inappbilling.utils.Debug;
import jp.lanroren.inappbilling.utils.HttpAsyncTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Controller用基底クラス.<br>
 * メッセージの発行やAPIアクセスなど共通処理を提供.
 */
public abstract class AbstractController {
	private static final String TAG = AbstractController.class.getSimpleName();
	
	/**
	 * Default result code used for completion messages; reboot messages always carry 100.
	 */
	private static final int RESULT_CODE_OK = 0;
	private static final int RESULT_CODE_REBOOT = 100;
	
	protected final IabHelper mIabHelper;
	
	private final String mCode;
	private final List<InAppBillingMessageListener> mMessageListeners;
	/**
	 * Starts true and is set back to true by every finish message, whatever its level.
	 */
	private boolean isActive;
	
	public AbstractController(String code, IabHelper iabHelper) {
		Debug.log(TAG, "Constructor");
		mCode = code;
		mMessageListeners = new ArrayList<InAppBillingMessageListener>();
		mIabHelper = iabHelper;
		isActive = true;
		// Only logs here; construction goes on with a null mIabHelper.
		if (mIabHelper == null) {
			Debug.logError(TAG, "Constructor iabHelper=null");
		}
	}

	public boolean addInAppBillingMessageListener(InAppBillingMessageListener listener) {
		Debug.log(TAG, "InAppBillingMessageListener");
		// Null and already-registered listeners are rejected with false; otherwise the ArrayList
		// add returns true.
		return (listener == null || mMessageListeners.contains(listener) ? false : mMessageListeners.add(listener));
	}

	public boolean removeInAppBillingMessageListener(InAppBillingMessageListener listener) {
		Debug.log(TAG, "removeInAppBillingMessageListener");
		// Returns false if the listener was never registered.
		return mMessageListeners.remove(listener);
	}

	/**
	 * 進行中のタスクをすべて破棄します.
	 */
	protected abstract void disposeTask();

	/**
	 * コントローラが実行中か否かを返します.
	 * 
	 * @return 	進行中の処理がある場合は<code>false</code><br>
	 * 		何もキューが無い場合は<code>true</code>
	 */
	protected boolean isActive() {
		Debug.log(TAG, "isActive");
		return isActive;
	}

	protected void setActive(boolean value) {
		Debug.log(TAG, "setActive");
		this.isActive = value;
	}

	/**
	 * レシートを検証します.
	 * 
	 * @param purchase 検証するレシート
	 * @param listener 完了通知を受け取るリスナ
	 */
	protected void verifyPurchase(final Purchase purchase, final HttpAsyncTask.OnHttpAsyncTaskListener listener) {
		Debug.log(TAG, "verifyPurchase");
		// The purchase is attached to the task with setCallbackParams; sendConsumeComplete and
		// getUnconsumedReceipts attach nothing.
		HttpAsyncTask task = new HttpAsyncTask(Api.RECEIVE_RECEIPT, listener);
		task.setCallbackParams(purchase);
		// signedData is the purchase's original JSON in base64, sent together with its signature.
		task.execute(
				new BasicNameValuePair("viewerID", Config.getViewerId()),
				new BasicNameValuePair("signature", purchase.getSignature()),
				new BasicNameValuePair("signedData", purchase.getOriginalJsonBase64()));
	}

	protected void sendConsumeComplete(String signature, String signedData, final HttpAsyncTask.OnHttpAsyncTaskListener listener) {
		Debug.log(TAG, "sendConsumeComplete");
		HttpAsyncTask task = new HttpAsyncTask(Api.SEND_CONSUMED_RECEIPT, listener);
		task.execute(
				new BasicNameValuePair("viewerID", Config.getViewerId()),
				new BasicNameValuePair("signature", signature),
				new BasicNameValuePair("signedData", signedData));
	}

	protected void getUnconsumedReceipts(final HttpAsyncTask.OnHttpAsyncTaskListener listener) {
		Debug.log(TAG, "getUnconsumedReceipts");
		HttpAsyncTask task = new HttpAsyncTask(Api.GET_UNCONSUMED_RECEIPTS, listener);
		task.execute(new BasicNameValuePair("viewerID", Config.getViewerId()));
	}
	
	/**
	 * The overloads differ only in whether the code comes from an int or from
	 * BillingError.getAppErrorCode() and whether signature and signedData are added. For example,
	 * type 2 and resultCode 7 post viewerID, resultCode "7" and type "2".
	 */
	protected void sendPurchaseErrorLog(int type, int resultCode) {
		sendPurchaseErrorLog(new BasicNameValuePair("viewerID", Config.getViewerId()),
				new BasicNameValuePair("resultCode", String.valueOf(resultCode)),
				new BasicNameValuePair("type", String.valueOf(type)));
	}
	
	
	protected void sendPurchaseErrorLog(int type, BillingError error) {
		sendPurchaseErrorLog(
				new BasicNameValuePair("viewerID", Config.getViewerId()),
				new BasicNameValuePair("resultCode", String.valueOf(error.getAppErrorCode())),
				new BasicNameValuePair("type", String.valueOf(type)));
	}

	
	protected void sendPurchaseErrorLog(String signature, String signedData, int type, int resultCode) {
		sendPurchaseErrorLog(new BasicNameValuePair("viewerID", Config.getViewerId()),
				new BasicNameValuePair("signature", signature),
				new BasicNameValuePair("signedData", signedData),
				new BasicNameValuePair("resultCode", String.valueOf(resultCode)),
				new BasicNameValuePair("type", String.valueOf(type)));
	}
	
	protected void sendPurchaseErrorLog(String signature, String signedData, int type, BillingError error) {
		sendPurchaseErrorLog(new BasicNameValuePair("viewerID", Config.getViewerId()),
				new BasicNameValuePair("signature", signature),
				new BasicNameValuePair("signedData", signedData),
				new BasicNameValuePair("resultCode", String.valueOf(error.getAppErrorCode())),
				new BasicNameValuePair("type", String.valueOf(type)));
	}
	
	/**
	 * Fire-and-forget: the listener only logs success or failure, and callers never learn the
	 * outcome.
	 */
	protected void sendPurchaseErrorLog(final BasicNameValuePair... nameValuePairs) {
		HttpAsyncTask task = new HttpAsyncTask(Api.PURCHASE_ERROR_LOG, new HttpAsyncTask.OnHttpAsyncTaskListener() {

			@Override
			public void onComplete(JSONObject json, Object... callbackParams) {
				Debug.log(TAG, "send purchase error log successed.");
			}

			@Override
			public void onError(Object... callbackParams) {
				Debug.logError(TAG, "send purchase error log failed.");
			}
		});
		task.execute(nameValuePairs);
	}
	
	/**
	 * Sends LEVEL_COMPLETE with code 0, an empty message and an empty price.
	 */
	protected void dispatchCompleteMessage() {
		dispatchCompleteMessage(RESULT_CODE_OK);
	}
	
	protected void dispatchCompleteMessage(int resultCode) {
		dispatchCompleteMessage(resultCode, "");
	}
	
	/**
	 * For example, dispatchCompleteMessage("120") sends LEVEL_COMPLETE with code 0, message "" and
	 * price "120".
	 */
	protected void dispatchCompleteMessage(String price) {
		dispatchCompleteMessage(RESULT_CODE_OK, "", price);
	}
	
	protected void dispatchCompleteMessage(int resultCode, String message) {
		dispatchCompleteMessage(resultCode, message, "");
	}
	
	protected void dispatchCompleteMessage(int resultCode, String message, String price) {
		dispatchFinishMessage("LEVEL_COMPLETE", resultCode, message, price);
	}
	
	protected void dispatchRebootMessage() {
		Debug.log(TAG, "dispatchRebootMessage");
		dispatchFinishMessage("LEVEL_REBOOT", RESULT_CODE_REBOOT, "", "");
	}
	
	protected void dispatchErrorMessage(String message, int errCode) {
		Debug.log(TAG, BillingUtil.buildString("dispatchErrorMessage errorCode:", errCode, " message:", message));
		dispatchFinishMessage("LEVEL_ERROR", errCode, message, "");
	}
	
	/**
	 * Takes both the text and the app error code from the BillingError instead of from separate
	 * arguments.
	 */
	protected void dispatchErrorMessage(BillingError error) {
		String msg = error.getMessage();
		int errCode = error.getAppErrorCode();
		Debug.log(TAG, BillingUtil.buildString("dispatchErrorMessage errorCode:", errCode, " message:", msg));
		dispatchFinishMessage("LEVEL_ERROR", errCode, msg, "");
	}
	
	private void dispatchFinishMessage(String messageLevel, int resultCode, String message, String price) {
		Debug.log(TAG, BillingUtil.buildString(
				"dispatchFinishMessage level:",
				messageLevel,
				" resultCode:", 
				resultCode,
				" message:",
				message,
				" price:",
				price));
		// Set before the listeners run, so the controller already reads as idle while they handle
		// the message.
		isActive = true;
		for (InAppBillingMessageListener l : mMessageListeners) {
			if (l != null) {
				// Each listener gets its own message instance tagged with this controller's code.
				l.onSendMessage(new InAppBillingMessage(mCode, messageLevel, resultCode, message, price));
			}
		}
		// Runs only after every listener has returned; if a listener throws, later listeners are
		// skipped and disposeTask is not called.
		disposeTask();
	}
}
