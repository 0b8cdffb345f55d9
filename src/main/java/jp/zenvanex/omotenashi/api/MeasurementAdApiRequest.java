/*
 * Reports an ad id to the /MeasurementAd endpoint as a form-encoded POST carrying the common
 * parameters. When the success callback gets the reply, it opens the URI from the reply's
 * "redirect" field with an ACTION_VIEW intent. sendMeasurementAd creates one instance per call,
 * stores the id, builds the request and then sends it.
 */
package jp.zenvanex.omotenashi.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.zenvanex.omotenashi.common.CommonQueryStringBuilder;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementAdApiRequest extends AbstractApiRequest
{
	private final static String ENDPOINT = "/MeasurementAd";
	private int adId;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public MeasurementAdApiRequest(Context context) {
		super(context);
	}

	public static void sendMeasurementAd(Activity context, int adId)
	{
		MeasurementAdApiRequest instance = new MeasurementAdApiRequest(context);
		// adId must be set before buildRequest, which writes it into the AD_ID parameter; left
		// unset it would go out as 0.
		instance.adId = adId;
		instance.buildRequest();
		instance.doSend();
	}

	/**
	 * リクエストを構成する
	 */
	@Override
	protected void buildRequest() {
		request = new HttpPost(CommonQueryStringBuilder.buildFullURI(context, SERVER_URL, MeasurementAdApiRequest.ENDPOINT));

		// 共通パラメータをセット
		List<NameValuePair> params = buildBasicParams();

		// パラメータを追加
		params.add(new BasicNameValuePair("AD_ID", String.valueOf(adId)));

		// リクエストにセット
		try {
			((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// If the UTF-8 encoding is rejected, the request is left without a body.
			e.printStackTrace();
		}
	}

	/**
	 * リクエスト成功時のリスナー
	 */
	@Override
	public void onRequestSuccess(String response_body) {
		try {
			JSONObject rescponse = new JSONObject(response_body);
			// getString throws JSONException when "redirect" is missing, so the catch below ends
			// the callback without opening anything.
			String redirectUri = rescponse.getString("redirect");
			OmoteLog.i("omote_sdk", "リダイレクトURI：" + redirectUri);

			// インテントを作成（ブラウザからリダイレクトURIを開く）
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(redirectUri));

			// アクティビティを開始
			context.startActivity(intent);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
