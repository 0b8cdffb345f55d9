/*
 * Builds request URIs from server plus endpoint and a URL-encoded query. The query holds the
 * caller's pairs followed by APP_ID, INSTALL_ID, EVENT_DATE and RETRY_COUNT=0. RetryData later
 * rewrites that RETRY_COUNT pair on each retry, so the count in the URL and the count in the
 * header move together only for URIs built here. Both overloads log the error and return null when
 * the resulting string is not a valid URI.
 */
package jp.zenvanex.omotenashi.common;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.zenvanex.omotenashi.api.InstallIdApi;
import jp.zenvanex.omotenashi.conf.Config;
import jp.zenvanex.omotenashi.conf.ConfigManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * すべてのリクエストへ付加される共通クエリ文字列を生成するクラス
 *
 */
public class CommonQueryStringBuilder {
	public static final String APP_ID_KEY = "APP_ID";			// ユニークアプリID
	public static final String INSTALL_ID_KEY = "INSTALL_ID"; 		// アプリに割り振られたユニークID
	public static final String EVENT_DATE_KEY = "EVENT_DATE";		// イベント発生日時(yyyy-MM-dd HH:mm:ssの形式)
	public static final String RETRY_COUNT_KEY = "RETRY_COUNT";		// リトライ回数(0から5)

	/**
	 * クエリ文字列を組み立てる共通メソッド
	 * @param context 取得元となるContextのインスタンス
	 * @param additionalParams 追加したいパラメータ 追加がない場合はnull
	 * @return 作成したクエリ文字列
	 */
	private static String build(Context context, List<NameValuePair> additionalParams){
		Config config = ConfigManager.getDefaultConfig(context);
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
		//ユニークアプリIDを識別しやすいようにフォーマット
		String app_id=config.get("OMOTENASHI_SDK_APP_ID");
		if(app_id!=null)
			app_id=app_id.replace("appid_", "");
		// A caller's list is changed in place by having four pairs appended, so reusing the same
		// list for a second call repeats them.
		List<NameValuePair> query =  (additionalParams == null)? new ArrayList<NameValuePair>() : additionalParams;
		query.add(new BasicNameValuePair(APP_ID_KEY, app_id));
		query.add(new BasicNameValuePair(INSTALL_ID_KEY, InstallIdApi.getInstallId(context)));
		// This timestamp is taken separately from the Event-date header, so the two can differ by
		// a second.
		query.add(new BasicNameValuePair(EVENT_DATE_KEY, sdf.format(date)));
		query.add(new BasicNameValuePair(RETRY_COUNT_KEY, "0"));
		// Names and values are form-encoded as UTF-8, so for example the space and colons in the
		// date become "+" and "%3A".
		return URLEncodedUtils.format(query, "UTF-8");
	}
	/**
	 * 共通プロパティ＋追加パラメーターを付加した完全なURIを作成する
	 * @param context Contextのインスタンス
	 * @param server サーバ名
	 * @param endpoint エンドポイントへのアクセスURL
	 * @param additionalParams クエリ文字列に付加したいパラメータのリスト Keyの値が重複するものは含めないこと
	 * @return 作成したURIオブジェクト
	 */
	public static URI buildFullURI(Context context, String server, String endpoint, List<NameValuePair> additionalParams){
		URI uri=null;
		try {
			// server and endpoint are joined with no separator added, so one of them must carry
			// the slash.
			uri = new URI(server+endpoint+"?"+build(context,additionalParams));
		} catch (URISyntaxException e) {
			OmoteLog.e("omote_sdk", "URL\u306e\u30d5\u30a9\u30fc\u30de\u30c3\u30c8\u304c\u4e0d\u6b63\u3067\u3059\u3002");
			e.printStackTrace();
		}
		return uri;
	}
	/**
	 * 共通プロパティだけを付加した完全なURIを作成する
	 * @param context Contextのインスタンス
	 * @param server サーバ名
	 * @param endpoint エンドポイントへのアクセスURL
	 * @return 作成したURIオブジェクト
	 */
	public static URI buildFullURI(Context context, String server, String endpoint){
		URI uri=null;
		try {
			uri = new URI(server+endpoint+"?"+build(context,null));
		} catch (URISyntaxException e) {
			OmoteLog.e("omote_sdk", "URL\u306e\u30d5\u30a9\u30fc\u30de\u30c3\u30c8\u304c\u4e0d\u6b63\u3067\u3059\u3002");
			e.printStackTrace();
		}
		return uri;
	}


}
