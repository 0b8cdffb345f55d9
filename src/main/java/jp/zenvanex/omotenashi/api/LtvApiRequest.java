/*
 * Collects LTV key/value pairs in a static map shared by every caller, then sends them with an LTV
 * id to the /MeasurementLTV endpoint as a form-encoded POST. addParam may be called any number of
 * times before sendLtv. sendLtv adds the id, builds the body from the common parameters plus every
 * pending pair, and hands the request to doSend. After the body is built the map is swapped for an
 * empty one, so each pending pair goes out with one send.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.zenvanex.omotenashi.common.CommonQueryStringBuilder;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * LTVリクエスト
 */
public class LtvApiRequest extends AbstractApiRequest
{

	// 送信待ちのLTVパラメータ
	static Map<String, String>	map;
	private final static String ENDPOINT = "/MeasurementLTV";

	public static final String	LTV_PARAM_ID			= "LTV_PARAM_ID";
	public static final String	LTV_PARAM_CURRENCTY		= "LTV_PARAM_CURRENCY";
	public static final String	LTV_PARAM_SKU			= "LTV_PARAM_SKU";
	public static final String	LTV_PARAM_PRICE			= "LTV_PARAM_PRICE";
	public static final String	LTV_PARAM_QUANTITY		= "LTV_PARAM_QUANTITY";

	/**
	 * コンストラクタ
	 */
	private LtvApiRequest(Context context) {
		super(context);
	}


	/**
	 * LTVのパラメータを追加
	 * @param key
	 * @param value
	 */
	public static synchronized void addParam(String key, String value) {

		// Null or empty keys are rejected with a warning and nothing is stored.
		if (key == null || key.equals("")) {
			OmoteLog.w("omote_sdk", "パラメータのキーが null または空文字です。");
			return;
		}

		// マップが未生成なら生成しとく
		if (map == null) {
			map = new ConcurrentHashMap<String, String>();
		}

		// A null value is stored as an empty string and a repeated key replaces the earlier value,
		// so addParam("a","1") then addParam("a",null) sends a with an empty value.
		map.put(key, (value != null) ? value : "");
	}
	
	/**
	 * LTVを送信
	 * @param context
	 * @param ltv_id
	 */
	public static synchronized void sendLtv(Context context, int ltv_id) {

		// Going through addParam guarantees the map exists before buildRequest iterates it. Both
		// static methods lock the class, so no addParam can run between building the body and
		// clearing the map.
		LtvApiRequest.addParam(LTV_PARAM_ID, String.valueOf(ltv_id));
		LtvApiRequest instance = new LtvApiRequest(context);
		instance.buildRequest();
		instance.doSend();

	}

	/**
	 * リクエストを構成する
	 */
	@Override
	protected void buildRequest() {

		try {
			// リクエストの生成
			request = new HttpPost(CommonQueryStringBuilder.buildFullURI(context, SERVER_URL, LtvApiRequest.ENDPOINT));

			// 共通パラメータをセット
			List<NameValuePair> params = buildBasicParams();

			// パラメータを追加
			for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();
				String value = map.get(key);
				params.add(new BasicNameValuePair(key, value));
			}

			// リクエストにセット
			((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			//	パラメータマップをクリアする
			map = new ConcurrentHashMap<String, String>();

		} catch (Exception e) {
			// If anything before the map reset throws, the map is not cleared and its pairs stay
			// pending for the next sendLtv.
			OmoteLog.e("omote_sdk", e.getMessage());
		}
	}

}
