/*
 * Carries one billing result from a controller to ActionScript. The code, level and message go to
 * the Message base class, while the result code and price are kept here. The nested listener
 * interface is how controllers hand these messages to InAppBillingController.
 */
package jp.lanroren.inappbilling;

import jp.lanroren.inappbilling.utils.BillingUtil;
import jp.lanroren.inappbilling.utils.Debug;
import jp.lanroren.inappbilling.utils.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * InAppBillingControllerから発行されるメッセージ用クラス.<br>
 * jsonAs3形式に変換しActionScriptへ送信する.
 */
public class InAppBillingMessage extends Message {
	
	private static final String TAG = InAppBillingMessage.class.getSimpleName();
	
	private final int mResultCode;
	private final String mPrice;
	
	public InAppBillingMessage(String code, String level, int resultCode, String message) {
		// Defaults price to an empty string, so the JSON still has a price key.
		this(code, level, resultCode, message, "");
	}

	public InAppBillingMessage(String code, String level, int resultCode, String message, String price) {
		super(code, level, message);
		Debug.log(TAG, "Constructor");
		mResultCode = resultCode;
		mPrice = price;
	}

	@Override
	protected String createJsonString() {
		Debug.log(TAG, "createLevel");
		
		// Only resultCode, level, message and price are written; the code passed to super is not
		// part of this JSON.
		JSONObject json = new JSONObject();
		
		try {
			json.put("resultCode", getResultCode());
			json.put("level", getLevel());
			json.put("message", getMessage());
			json.put("price", getPrice());
		} catch (JSONException e) {
			Debug.logError(TAG, BillingUtil.buildString("createLevel ", e.toString()));
		}
		
		return json.toString();
	}
	
	public final int getResultCode() {
		Debug.log(TAG, "getResultCode");
		return mResultCode;
	}

	public final String getPrice() {
		Debug.log(TAG, "getPrice");
		return mPrice;
	}
	
	public interface InAppBillingMessageListener {
		void onSendMessage(InAppBillingMessage message);
	}
}
