/*
 * Sends one ad request as a background POST and reports the outcome to AdResultHandler. The caller
 * passes the form parameters and the failure URL list to the constructor, and the target URL as
 * the first execute argument. doInBackground posts the form and returns a Response. onPostExecute
 * then calls handleSuccess for status 200, or handleFailure with the failure URLs for any other
 * code. A null Response, which comes from missing inputs, produces no callback at all.
 */
package jp.co.dalrizo.fox.ad.http;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * 広告リクエストを送信します.
 *
 */
public final class AdRequestTask extends AsyncTask {

    /*** 表示失敗時のURLリスト */
    public List failureUrls = null;

    /*** リクエストで送信するPOSTパラメータ */
    public List postParams = null;

    /***
     * コンストラクタ
     *
     * @param _failureUrls 表示失敗時のURLリスト
     * @param _postParams リクエストで送信するPOSTパラメータ
     */
    public AdRequestTask(List _failureUrls, List _postParams) {
        if (_failureUrls != null) {
            failureUrls = _failureUrls;
            postParams = _postParams;
        } else {
            // A null failure list is replaced by an empty one.
            failureUrls = new ArrayList();
        }
    }

    /***
     * リクエストを送信し、レスポンスを取得します.
     *
     * @param _url 送信先URL
     * @return Response リクエストの結果を返します.
     */
    private Response sendRequest(String... _url) {

        Response result = null;

        // With no URL, no failure list or no POST parameters, nothing is sent and null is
        // returned, which onPostExecute ignores.
        if (_url == null || _url.length == 0 || failureUrls == null || postParams == null
                || postParams.size() == 0) {
            return result;
        }

        result = new Response();

        HttpPost request = new HttpPost(_url[0]);
        // A new client is created for each request and shut down in finally.
        HttpClient client = new DefaultHttpClient();

        try {
            // Parameters are sent form-encoded as UTF-8.
            request.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
            // The 5000 ms limit applies to establishing the connection.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
            String UA_SDK = "ADMAGESMPHSDK/Android/v2.15.2g/CZ/{0}/{1}/{2}/GL";
            client.getParams().setParameter("http.useragent", UA_SDK);
            HttpResponse response = client.execute(request);
            StatusLine status = response.getStatusLine();
            // Any status code is recorded; a code other than 200 later takes the failure path.
            result.statusCode = status.getStatusCode();

            if (HttpStatus.SC_OK != result.statusCode) {
                // Returning here still runs the finally block, so the connection manager is shut
                // down on this path too.
                return result;
            }

        } catch (Exception e) {
            // 例外発生時はステータスコード503とする
            result.markUnavailable();
        } finally {
            // Shutting down the connection manager releases this client's connections on every
            // path, including after an exception.
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    /***
     * 結果を通知.
     *
     * @param _response リクエストの結果
     */
    private void notifyResult(Response _response) {

        // Makes the same decision as onPostExecute: 200 reports success, any other code reports
        // failure with the stored URLs, and null does nothing.
        if (_response == null) {
            return;
        }

        if (HttpStatus.SC_OK != _response.getStatusCode()) {
            AdResultHandler.handleFailure(failureUrls);
        } else {
            AdResultHandler.handleSuccess();
        }
    }

    private void updateProgress(String... values) {

        super.onProgressUpdate(values);
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected final Object doInBackground(Object... params) {

        // Only the first execute argument is used, as the target URL.
        return sendRequest((String[]) params);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPostExecute(Object _result) {

        // Runs on the UI thread with the value doInBackground returned.
        Response result = (Response) _result;
        if (result == null) {
            return;
        }

        // For example, 404, or 503 after an exception, both lead to handleFailure.
        if (HttpStatus.SC_OK != result.getStatusCode()) {
            // 表示失敗とする
            AdResultHandler.handleFailure(failureUrls);
        } else {
            AdResultHandler.handleSuccess();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPreExecute() {

        super.onPreExecute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onCancelled() {

        super.onCancelled();
    }

    /***
     * 広告リクエスト送信処理の結果
     *
     */
    final class Response {

        /*** レスポンスコード */
        private int statusCode;

        /***
         * コンストラクタ.
         *
         */
        public Response() {

        }

        /***
         * 例外発生時に使用します.
         *
         */
        public final void markUnavailable() {
            // Exceptions are mapped to 503 so that they take the failure path like any reply that
            // is not 200.
            this.statusCode = HttpStatus.SC_SERVICE_UNAVAILABLE;
        }

        /***
         * レスポンスコードを返します.
         *
         * @return レスポンスコード
         */
        public final int getStatusCode() {

            return this.statusCode;
        }

    }

}
