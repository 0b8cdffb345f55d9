/*
 * Stamps outgoing requests with shared headers taken from config, the install id, the app version,
 * an event time and a retry count. The four-argument form does the work. The two-argument form
 * covers a first send, using the current time and count 0. RetryData calls the four-argument form
 * to keep the original event time and pass the incremented count. Headers are set on the given
 * object in place, and the same object is returned.
 */
package jp.zenvanex.omotenashi.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.zenvanex.omotenashi.api.InstallIdApi;
import jp.zenvanex.omotenashi.conf.Config;
import jp.zenvanex.omotenashi.conf.ConfigManager;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * すべてのAPI通信に付加されるHTTPヘッダを付加したHttpRequestBaseを作成するクラス
 */
public class CommonHeaderBuilder {
	public static final String APP_ID_KEY = "App-id"; // ユニークなアプリID
	public static final String SERVER_URL_KEY = "Server-url"; // リクエスト先サーバURL
	public static final String APP_SALT_KEY = "App-salt"; // アプリで使用するSalt
	public static final String ENVIRONMENT_MODE_KEY = "Environment-mode"; // 実行環境
	public static final String INSTALL_ID_KEY = "Install-id"; // アプリごとのID(インストール単位のID)
	public static final String APP_VERSION_KEY = "App-version"; // アプリのバージョン情報
	public static final String EVENT_DATE_KEY = "Event-date"; // イベント発生日時
	/**
	 * Apache getHeaders compares names ignoring case, so lookups of "Retry-Count" and "Event-Date"
	 * elsewhere find these headers.
	 */
	public static final String RETRY_COUNT_KEY = "Retry-count"; // リトライ回数
	public static final String APP_OPTIONS_KEY = "App-options";

	/**
	 * 共通HTTPヘッダを付加したHttpRequestBaseオブジェクトを生成して返すメソッド
	 * @param context 設定を取得するためのContextのインスタンス
	 * @param httpMethod 使用するHTTPメソッドのオブジェクト(HttpPostまたはHttpGetのインスタンス)
	 * @param event_date 最初のリクエスト発行時刻(yyyy-MM-dd HH:mm:ssの形式) nullの場合は現在時刻が使われる
	 * @param retryCount リトライ数(0から5)
	 * @return 共通ヘッダを付与されたHttpRequestBaseオブジェクト
	 */
	public static HttpRequestBase setCommonHeaders(Context context, HttpRequestBase httpMethod, String event_date, int retryCount)
	{
		// httpMethodがnullの場合nullを返す
		if (httpMethod == null) return null;
		//event_date がnullの場合は自分で現時刻をフォーマットして作成
		if (event_date == null) {
			 Date date = new Date(System.currentTimeMillis());
			 // The pattern gives zero-padded 24-hour fields in the device's default time zone; the
			 // same string is kept across retries as the original event time.
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
			 event_date= sdf.format(date);
		}

		Config config = ConfigManager.getDefaultConfig(context);

		//APPオプションをチェック
		String app_options=config.get("OMOTENASHI_SDK_APP_OPTIONS");
		// Every "opt_" occurrence is removed, so for example "opt_x" becomes "x"; a missing option
		// leaves the header value null.
		if(app_options!=null)
			app_options=app_options.replace("opt_", "");

		//ユニークアプリIDを識別しやすいようにフォーマット
		String app_id=config.get("OMOTENASHI_SDK_APP_ID");
		// For example, "appid_abc" is sent as "abc".
		if (app_id!=null)
			app_id=app_id.replace("appid_","");

		// 共通ヘッダを設定
		httpMethod.setHeader(APP_ID_KEY, app_id );
		httpMethod.setHeader(SERVER_URL_KEY, config.get("OMOTENASHI_SDK_SERVER_URL"));
		httpMethod.setHeader(APP_SALT_KEY, config.get("OMOTENASHI_SDK_APP_SALT"));
		httpMethod.setHeader(ENVIRONMENT_MODE_KEY, app_options);
		httpMethod.setHeader(INSTALL_ID_KEY,  InstallIdApi.getInstallId(context));
		httpMethod.setHeader(APP_VERSION_KEY,getAppVersion(context));
		httpMethod.setHeader(EVENT_DATE_KEY, event_date);
		// setHeader replaces any existing header with the same name, so rebuilding a restored
		// request does not duplicate headers.
		httpMethod.setHeader(RETRY_COUNT_KEY, String.valueOf(retryCount));
		return httpMethod;
	}

	/**
	 * 指定されたコンテキストからアプリのバージョンを取得するメソッド。
	 * @param context 使用するコンテキストインスタンス
	 * @return 取得したバージョン(取得失敗時は空文字)
	 */
	private static String getAppVersion(Context context){
		// Stays empty if the package lookup throws NameNotFoundException.
		String version="";
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 共通HTTPヘッダを付加したHttpRequestBaseオブジェクトを生成して返すメソッド
	 * @param context 設定を取得するためのContextのインスタンス
	 * @param httpMethod 使用するHTTPメソッドのオブジェクト(HttpPostまたはHttpGetのインスタンス)
	 * @return 共通ヘッダを付与されたHttpRequestBaseオブジェクト
	 */
	public static HttpRequestBase setCommonHeaders(Context context, HttpRequestBase httpMethod){
		return setCommonHeaders(context, httpMethod, null, 0);
	}
}
