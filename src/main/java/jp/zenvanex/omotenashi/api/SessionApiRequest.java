/*
 * Sends a session request: a form-encoded POST to the /Session endpoint carrying only the common
 * parameters. sendSession creates a fresh instance per call, builds the request and then hands it
 * to doSend.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import java.util.List;

import jp.zenvanex.omotenashi.common.CommonQueryStringBuilder;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;

/**
 * セッションリクエスト
 */
public class SessionApiRequest extends AbstractApiRequest {

	// パスの設定
	private final static String ENDPOINT = "/Session";

	/**
	 * コンストラクタ
	 */
	public SessionApiRequest(Context context) {
		super(context);
	}

	/**
	 * セッションを送信
	 * @param context
	 */
	public static void sendSession(Context context) {

		SessionApiRequest instance = new SessionApiRequest(context);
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
			request = new HttpPost(CommonQueryStringBuilder.buildFullURI(context, SERVER_URL, SessionApiRequest.ENDPOINT));
			
			// 共通パラメータをセット
			List<NameValuePair> params = buildBasicParams();

			// リクエストにセット
			((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return;

		} catch (Exception e) {
			// A failure while building is only logged; no exception reaches sendSession, which
			// still goes on to call doSend.
			OmoteLog.e("omote_sdk", e.getMessage());
			return;
		}
	}

}
