/*
 * Sends one HTTP request off the main thread with common headers added, then, if it succeeds,
 * drains a stored retry queue on a separate single thread. doInBackground sends the first request
 * through the task's client. On success it starts the retry drain and returns the response body.
 * On a timeout it passes the request to processTimedOutRequest, which stores it in RetryQueue
 * while its Retry-Count header is below MAX_RETRY_COUNT. The String or Exception result reaches
 * onPostExecute, which hands it to the ResponseCallback; a result is delivered only if the
 * callback was set before the task finished.
 */
package jp.zenvanex.omotenashi.common;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.zenvanex.omotenashi.conf.Config;
import jp.zenvanex.omotenashi.conf.ConfigManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 汎用通信クラス
 *
 */
public class ApiTask extends AsyncTask<HttpRequestBase, Void, Object> {
	private AbstractHttpClient mClient;
	private ResponseCallback mCallback;
	private Context context;
	private Config config;
	/**
	 * Checked only by handleTimeoutException for the first request; requests that time out during
	 * the retry drain go through processTimedOutRequest whatever this flag says.
	 */
	private boolean retryFlg = true; //リトライするときはtrue, リトライしない場合はfalse

	/**
	 * @param context アプリのコンテキスト
	 * @param httpClient DefaultHttpClient
	 */
	public ApiTask(Context context, AbstractHttpClient httpClient) {
		this.context = context;
		mClient = httpClient;
		config = ConfigManager.getDefaultConfig(context);
	}
	/**
	 * @param context アプリのコンテキスト
	 */
	public ApiTask(Context context) {
		// Each task built this way gets its own client, so the timeouts set in
		// sendRequestWithClient do not leak into other tasks.
		this(context, new DefaultHttpClient());
	}
	/**
	 * @param context アプリのコンテキスト
	 * @param retryFlg リトライの場合はtrue, リトライしない場合はfalse
	 */
	public ApiTask(Context context, boolean retryFlg) {
		this(context, new DefaultHttpClient());
		this.retryFlg = retryFlg; //リトライ設定
	}
	/**
	 * レスポンスコールバック
	 */

	public interface ResponseCallback {
		public void onRequestSuccess(String result);

		public void onRequestError(Exception ex);
	}
	/**
	 * @param callback コールバッククラス
	 */
	public void setResponseCallback(ResponseCallback callback) {
		mCallback = callback;
	}
	/**
	 * メイン処理
	 * @param params 引数を1つ以上
	 * @return 通信結果(String) 通信エラー(Exception)
	 */
	@Override
	protected Object doInBackground(HttpRequestBase... params) {
		Object returnData;
		HttpRequestBase httpRequest = null;

		try {
			// Only params[0] is used; an empty array throws ArrayIndexOutOfBoundsException, which
			// the general catch returns as the result.
			httpRequest = params[0]; // 最初の1っ個のみを取り出す
			// The two-argument form stamps the current time and a retry count of 0, marking this
			// as a first attempt.
			httpRequest = CommonHeaderBuilder.setCommonHeaders(context, httpRequest); // 共通Headerを登録
			String responseString = sendPriorRequest(httpRequest); // 1度目のリクエストを送る

			// Reached only when the first request succeeded. The drain runs on another thread, so
			// the response is returned without waiting for the retries.
			sendRetryRequest(); // リトライするぜ
			returnData = responseString;
		} catch (SocketTimeoutException eSocketTimeout) { // ソケットコネクションタイムアウト
			handleTimeoutException(httpRequest);
			returnData = eSocketTimeout;
		} catch (ConnectTimeoutException eConnectTimeout) { //コネクションタイムアウト
			handleTimeoutException(httpRequest);
			returnData = eConnectTimeout;
		} catch (Exception e) { // その他の例外
			// Other failures are returned but never queued for retry, including the
			// HttpResponseException that BasicResponseHandler throws for a status of 300 or
			// higher.
			OmoteLog.w("omote_sdk", e.toString());
			returnData = e;
		}

		return returnData;
	}

	private void handleTimeoutException(HttpRequestBase httpRequest) {
		OmoteLog.w("omote_sdk" , "API\u554f\u3044\u5408\u308f\u305b\u304c\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u3057\u307e\u3057\u305f\u3002");
		if (retryFlg) {
			processTimedOutRequest(httpRequest);
		}else {
			OmoteLog.w("omote_sdk" , "\u30ea\u30c8\u30e9\u30a4\u30d5\u30e9\u30b0\u304cOFF\u306a\u306e\u3067\u30ea\u30c8\u30e9\u30a4\u3057\u307e\u305b\u3093\u3002");
		}
	}


	/**
	 * 通常リクエスト送信メソッド
	 * @param httpRequest 送信するHttpRequest
	 * @return 実行結果
	 * @throws ConnectTimeoutException
	 * @throws IOException
	 */
	private String sendPriorRequest(HttpRequestBase httpRequest) throws ConnectTimeoutException, IOException
	{
		return sendRequestWithClient(mClient, httpRequest);
	}

	/**
	 * 指定したクライアントでリクエストを送信する。
	 * 送信したリクエストの応答は返り値として返す。
	 * @param client 使いたいHttpClient
	 * @param request 送信したいリクエスト
	 * @return responseString 通信結果
	 * @throws ConnectTimeoutException
	 * @throws IOException
	 */
	private String sendRequestWithClient(AbstractHttpClient client, HttpRequestBase request) throws ConnectTimeoutException, IOException
	{
		HttpParams httpParameters = client.getParams();
		// Both timeouts are read from config on every send, in milliseconds; a missing or
		// non-numeric value makes Integer.valueOf throw.
		int timeoutConnection = Integer.valueOf(config.get("HTTP_CONNECTION_TIMEOUT"));
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); // コネクションタイムアウト(ミリ秒)
		int timeoutSocket = Integer.valueOf(config.get("HTTP_SO_TIMEOUT"));
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); // ソケットタイムアウト(ミリ秒)

		HttpResponse response = client.execute(request);
		BasicResponseHandler responseHandler = new BasicResponseHandler();
		// BasicResponseHandler returns the body as a String when the status is below 300; a
		// response without an entity gives null.
		String responseString = responseHandler.handleResponse(response);

		return responseString;
	}
	/**
	 * リトライを発行するメソッド
	 */
	private void sendRetryRequest() {
		// A new executor is made per call; shutdown below lets the submitted drain finish and then
		// ends its thread.
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.execute(
				new Runnable() {

					@Override
					public void run() {
						int i = 0;
						RetryQueue queue = RetryQueue.getInstance(context);
						//５回ループする / キューが空になるまでループする
						while (i < 5 && queue.count() != 0L) {
							// The row is deleted before it is sent, so a timed-out retry is
							// re-inserted as a new row at the tail with its incremented count.
							RetryData d = queue.dequeue();
							HttpRequestBase retryRequest = d.restoreHttpRequest(context);
							try {
								sendRequestWithClient(new DefaultHttpClient(), retryRequest);
							} catch (SocketTimeoutException eSocketTimeout) { // ソケットコネクションタイムアウト
								OmoteLog.w("omote_sdk", "API\u554f\u3044\u5408\u308f\u305b(\u30ea\u30c8\u30e9\u30a4\u5206)\u304c\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u3057\u307e\u3057\u305f\u3002");
								processTimedOutRequest(retryRequest);
								eSocketTimeout.printStackTrace();
								// One timeout ends the whole drain and leaves the remaining rows
								// for a later task.
								break;
							} catch (ConnectTimeoutException econnectTimeout) {
								OmoteLog.w("omote_sdk", "API\u554f\u3044\u5408\u308f\u305b(\u30ea\u30c8\u30e9\u30a4\u5206)\u304c\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u3057\u307e\u3057\u305f\u3002");
								processTimedOutRequest(retryRequest);
								econnectTimeout.printStackTrace();
								break;
							} catch (IOException e) {
								// On other I/O errors the dequeued request has already been
								// removed and is not put back.
								e.printStackTrace();
								break;
							}
							i++;
							OmoteLog.d("omote_sdk", "\u30ea\u30c8\u30e9\u30a4\u30c7\u30fc\u30bf\u3092" + i + "\u500b\u9001\u4fe1\u3057\u307e\u3057\u305f\u3002");
						}
					}
				}
		);
		es.shutdown();

	}
/**
 * コールバックメソッド実行するためにオーバーライド
 * @param result
 */
	@Override
	protected void onPostExecute(Object result) {
		// With no callback set, the result is discarded.
		if (mCallback != null) {
			if (result instanceof String) {
				mCallback.onRequestSuccess((String) result);
			} else if (result instanceof Exception) {
				mCallback.onRequestError((Exception) result);
			} else {
				// Reached when result is null, for example a response with no entity, which is
				// reported as an error.
				mCallback.onRequestError(new IOException("Unknown Error Contacting Host"));
			}
		}
	}

	/**
	 * リトライリクエストの処理を行う
	 * リトライカウントを調べて、5回未満の場合にはqueueにぶっこみに行く
	 * 制限以上にリトライされたリクエストは破棄される
	 * @param request リトライするリクエスト
	 */
	private void processTimedOutRequest(HttpRequestBase request) {
		if (request != null) {
			Header[] retryHeader = request.getHeaders("Retry-Count");
			// Requests with no Retry-Count header, or with more than one, are dropped without
			// logging; getHeaders matches names ignoring case, so the "Retry-count" header set by
			// CommonHeaderBuilder is found.
			if (retryHeader.length == 1) {
				int retryCount = Integer.parseInt(retryHeader[0].getValue());
				// For example, a count of 4 is queued again and a count of 5 is discarded.
				if (retryCount < RetryQueue.MAX_RETRY_COUNT) {
					RetryQueue queue = RetryQueue.getInstance(context);
					queue.enqueue(RetryData.encodeRequest((HttpPost) request));
				} else {
					OmoteLog.w("omote_sdk", "\u30ea\u30c8\u30e9\u30a4\u4e0a\u9650\u306b\u9054\u3057\u305f\u306e\u3067\u3053\u306e\u30ea\u30af\u30a8\u30b9\u30c8\u306f\u7834\u68c4\u3057\u307e\u3059\u3002");
					OmoteLog.w("omote_sdk", request.toString());
				}
			}
		}
	}
}
