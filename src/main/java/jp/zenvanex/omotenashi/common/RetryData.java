/*
 * Holds a failed POST as a row RetryQueue can store (URL, event date, body, retry count) and
 * rebuilds a request from it. encodeRequest turns a request into this form. restoreHttpRequest
 * reverses it and raises the stored count, the RETRY_COUNT query value and the Retry-count header
 * together. The original event date is carried over so the server still sees when the event first
 * happened.
 */
package jp.zenvanex.omotenashi.common;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 *
 * リトライ用のデータを一時的に格納・保存するためのクラス
 *
 */
public class RetryData {
	/**
	 * The database row id: 0 for objects built by encodeRequest, set from the table by fetchOldest
	 * and used by dequeue to delete the row.
	 */
	public long id;
	public String url;
	public String event_date;
	public String body;
	/**
	 * Retries already made; restoreHttpRequest raises it before each send.
	 */
	public int count;

	public RetryData() {
	}

	/**
	 * データ保存のときに利用するコンストラクタ
	 * @param id 内部処理に使用するレコードIDをセットします。追加するだけならなんでもOK
	 * @param url リトライ時にリクエストを送るURL
	 * @param event_date リクエスト発生時刻をセットする
	 * @param body リクエストのリクエストボディーをセットする
	 * @param count 既にリトライされた回数
	 */
	public RetryData(long id, String url, String event_date, String body, int count) {
		this.id = id;
		this.url = url;
		this.event_date = event_date;
		this.body = body;
		this.count = count;
	}

	/**
	 * インスタンス変数に基づいて、通信 を復元し、返す
	 * 引き数には、CommonHeaderBuilderメソッドに渡すContextが必要
	 * @param context setCommonHeaderするときに、ctxが必要になる
	 * @return 復元したリクエスト(失敗時はnull)
	 */
	public HttpRequestBase restoreHttpRequest(Context context) {
		HttpPost retryRequest = null;
		//まず最初にリトライカウントを+1する
		count++;
		try {
			String retryCountIncrementedUrl = setRetryCountEncodedInUrl(url, count);
			retryRequest = new HttpPost(new URI(retryCountIncrementedUrl));// URLの部分
			retryRequest.setEntity(new StringEntity(body));// ボディの部分
			retryRequest = (HttpPost) CommonHeaderBuilder.setCommonHeaders(context, retryRequest, event_date, count);//リトライヘッダを付加
			// Setting the header explicitly makes the body go out as form-encoded rather than with
			// the entity's own plain-text type.
			retryRequest.setHeader("Content-type", "application/x-www-form-urlencoded"); //これは必要
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// Any failure returns null instead of a request.
			retryRequest = null;
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			retryRequest = null;
		}
		return retryRequest;
	}
	/**
	 * queueに格納するためにリクエストをRetryDataへ変換する(内部処理)
	 * @param retryRequest queueに保存するリクエスト
	 * @return
	 */

	public static RetryData encodeRequest(HttpPost retryRequest) {
		String requestUrl = retryRequest.getURI().toString();
		// Header lookup ignores case, so the "Event-date" header set by CommonHeaderBuilder
		// matches; a request without one throws here.
		String eventDate = retryRequest.getHeaders("Event-Date")[0].getValue();
		String body = "";
		try {
			// If reading the entity fails, the body stays the empty string.
			body = EntityUtils.toString(retryRequest.getEntity());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int retryCount = Integer.valueOf(retryRequest.getHeaders("Retry-Count")[0].getValue());
		return new RetryData(0, requestUrl, eventDate, body, retryCount);
	}

	/**
	 * url内のリトライカウント値を指定した値に更新する
	 * @return
	 */
	private String setRetryCountEncodedInUrl(String url, int c) {
		// Replaces every "RETRY_COUNT=" plus digits in the URL, for example "RETRY_COUNT=0" with
		// c=1 gives "RETRY_COUNT=1"; a URL without one is returned unchanged.
		return url.replaceAll("RETRY_COUNT=\\d+", String.format(Locale.JAPAN, "RETRY_COUNT=%d", c));
	}
}
