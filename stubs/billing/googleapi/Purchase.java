// Stand-in for the store's in-app billing library (billing.googleapi, not that library): a
// purchase, read from the purchase's JSON (productId is its sku) and its signature.
package billing.googleapi;

import android.util.Base64;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String mOriginalJson;
	private final String mSku;
	private final String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSku = new JSONObject(jsonPurchaseInfo).optString("productId");
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getSignature() {
		return mSignature;
	}

	/** The purchase's JSON (UTF-8) in Base64, on one line. */
	public String getOriginalJsonBase64() {
		return Base64.encodeToString(mOriginalJson.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
