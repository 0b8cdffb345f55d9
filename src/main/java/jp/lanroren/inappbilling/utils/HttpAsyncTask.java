/*
 * Runs one HTTP call to an Api endpoint on a background thread and delivers the result on the main
 * thread. doInBackground builds a GET or POST request that carries fixed device and user
 * parameters plus the caller's parameters. It returns the response body only for status 200.
 * onPostExecute parses that body as JSON and calls the listener's onComplete; on any failure it
 * calls onError. In both cases the listener receives the callback params stored before execute.
 * Config's context, hsk, viewer id and domain must already be set when the task runs.
 */
package jp.lanroren.inappbilling.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http API通信用共通クラス
 */
public class HttpAsyncTask extends AsyncTask<NameValuePair, Void, String> {

    /**
     * クラス名
     */
    private static final String TAG = HttpAsyncTask.class.getSimpleName();

    /**
     * 端末
     */
    private static final String DEVICE_NAME = "Android";

    /**
     * APIデータ
     */
    private Api mApi;

    /**
     * Httpタスクのコールバックリスナ
     */
    private OnHttpAsyncTaskListener mListener;

    /**
     * httpアクセス完了後に呼び出すメソッドへの引数
     */
    private Object[] mCallbackParams;

    /**
     * コンストラクタ
     */
    public HttpAsyncTask(Api api, OnHttpAsyncTaskListener listener) {
        Debug.log(TAG, "Constructor");
        mApi = api;
        mListener = listener;
    }

    /**
     * HttpコネクションのURLを取得
     */
    public String getUrl() {
        Debug.log(Consts.TAG, BillingUtil.buildString(TAG, " getURL : ", mApi.getUrl()));
        return mApi.getUrl();
    }

    /**
     * Httpアクセス完了後に呼び出すメソッドの引数をセットする
     *
     * @param params 引数
     */
    public void setCallbackParams(Object... params) {
        // Must be called before execute. Both listener callbacks receive this array as it is, or
        // null if it was never set.
        mCallbackParams = params;
    }

    /**
     * Httpアクセス
     *
     * @param params 追加するパラメータ
     * @return httpアクセスのレスポンス
     */
    @Override
    protected String doInBackground(NameValuePair... params) {
        Debug.log(TAG, "doInBackground");

        // A new client is made for every request, and the finally block shuts it down on success
        // and on failure alike.
        HttpClient httpClient = new DefaultHttpClient();
        String result = null;
        HttpUriRequest httpRequest;

        //　GETとPOST以外の場合はPOSTで通信
        String method = mApi.getMethod();
        // The method string is compared by reference against the same Consts constants that each
        // Api entry is built with, so each current entry goes to the POST branch.
        if (method == Consts.METHOD_GET) {
            httpRequest = createGetRequest(params);
        } else if (method == Consts.METHOD_POST) {
            httpRequest = createPostRequest(params);
        } else {
            Debug.log(TAG, "unknown method. will connect with POST.");
            httpRequest = createPostRequest(params);
        }

        String userAgent = Config.getUserAgent();
        // Only null skips the header; Config's default "" is still sent as an empty User-Agent.
        if (userAgent != null) {
            Debug.log(TAG, BillingUtil.buildString("useragent : ", userAgent));
            httpRequest.setHeader("User-Agent", userAgent);
        }

        try {
            HttpResponse response = httpClient.execute(httpRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            Debug.log(TAG, BillingUtil.buildString("doInBackground http statusCode: ", statusCode));
            // Any status other than 200, even another 2xx, leaves result null, and onPostExecute
            // then reports an error.
            if (statusCode == 200) {
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    result = EntityUtils.toString(httpEntity, "utf-8");
                }
            }
        } catch (IOException e) {
            Debug.logError(TAG, BillingUtil.buildString("doInBackground ", e.toString()));
            // A network failure also returns null, so the listener cannot tell it apart from a bad
            // status or an empty body.
            result = null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * httpアクセス完了後に呼び出される
     */
    @Override
    protected void onPostExecute(String result) {
        Debug.log(TAG, "onPostExecute");

        // A null result covers a non-200 status, a missing body and an IOException; each one goes
        // to onError.
        if (result == null) {
            dispatchError();
            return;
        }

        try {
            Debug.log(TAG, BillingUtil.buildString("onPostExecute json: ", result));
            if (mListener != null) {
                // A body that is not a JSON object, for example plain text, raises JSONException
                // and goes to onError instead. With no listener, nothing is called.
                mListener.onComplete(new JSONObject(result), mCallbackParams);
            }
        } catch (JSONException e) {
            Debug.logError(TAG, BillingUtil.buildString("onPostExecute ", e.toString()));
            dispatchError();
        }
    }

    /**
     * httpリクエストに常に追加するパラメータを取得する
     *
     * @return パラメータのリスト
     */
    private ArrayList<NameValuePair> getAlwaysParamList() {
        // パッケージ情報を取得
        PackageInfo packageInfo = ManifestManager.getInstance(Config.getContext()).getPackageInfo(PackageManager.GET_ACTIVITIES);

        // 常に送信する情報を追加
        ArrayList<NameValuePair> listNameValue = new ArrayList<NameValuePair>();
        // Five fixed parameters go with every request. "ver" is the app's versionName and
        // "android_version" is the app's versionCode, not the OS version.
        listNameValue.add(new BasicNameValuePair("hsk", Config.getHsk()));
        listNameValue.add(new BasicNameValuePair("ver", packageInfo.versionName));
        listNameValue.add(new BasicNameValuePair("dsc_id", Config.getViewerId()));
        listNameValue.add(new BasicNameValuePair("device", DEVICE_NAME));
        listNameValue.add(new BasicNameValuePair("android_version", String.valueOf(packageInfo.versionCode)));

        return listNameValue;
    }

    /**
     * HttpのGETを行うための情報を出力する
     *
     * @param params 追加するパラメータ
     * @return HttpのGETを行うためのクラス
     */
    private HttpGet createGetRequest(NameValuePair[] params) {
        Debug.log(TAG, "createGetRequest");

        ArrayList<NameValuePair> listNameValue = getAlwaysParamList();
        HttpGet httpRequest;

        // For GET, the caller's parameters come first and the fixed ones follow. All of them go
        // into the query string.
        if (params != null && params.length > 0) {
            // 追加のパラメータがある場合は、そのパラメータを含めてHttpGetを生成
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(Arrays.asList(params));
            list.addAll(listNameValue);
            httpRequest = new HttpGet(createGetUrl(list));
        } else {
            httpRequest = new HttpGet(createGetUrl(listNameValue));
        }
        Debug.log(TAG, BillingUtil.buildString("HttpGetUrl : ", httpRequest.getURI().getPath()));
        return httpRequest;
    }

    /**
     * HttpのPOSTを行うための情報を出力する
     *
     * @param params 追加するパラメータ
     * @return HttpのPOSTを行うためのクラス
     */
    private HttpPost createPostRequest(NameValuePair[] params) {
        Debug.log(TAG, "createPostRequest");

        ArrayList<NameValuePair> listNameValue = getAlwaysParamList();
        // For POST, the fixed parameters go in the URL's query string and the caller's parameters
        // go in a form-encoded body.
        HttpPost httpRequest = new HttpPost(createGetUrl(listNameValue));

        if (params != null && params.length > 0) {
            // 追加のパラメータがある場合は、そのパラメータをボディにセット
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(Arrays.asList(params));
            Debug.log(TAG, BillingUtil.buildString("HttpPostParams : ", URLEncodedUtils.format(list, "utf-8")));
            try {
                // If utf-8 is rejected, the error is logged and the request is sent with no body.
                httpRequest.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                Debug.logError(TAG, BillingUtil.buildString("createPostRequest : ", e.getMessage()));
            }
        }
        return httpRequest;
    }

    /**
     * GET用のURLを作成（Uri.Builderを使用してエンコードさせるようにする）
     *
     * @param list ＵＲＬにセットするパラメータ
     * @return エンコードされたURL
     */
    private String createGetUrl(ArrayList<NameValuePair> list) {
        // Uri.Builder percent-encodes each name and value and adds them after any query the API
        // URL already has.
        Uri.Builder builder = Uri.parse(this.getUrl()).buildUpon();
        for (NameValuePair nvp : list) {
            builder.appendQueryParameter(nvp.getName(), nvp.getValue());
        }
        return builder.build().toString();
    }

    /**
     * httpアクセス後のコールバックリスナ
     */
    public interface OnHttpAsyncTaskListener {

        /**
         * 正常終了時のコールバックメソッド
         *
         * @param json   JSONオブジェクト
         * @param params 変数
         */
        public void onComplete(JSONObject json, Object... params);

        /**
         * エラー時のコールバックリスナ
         *
         * @param params 変数
         */
        public void onError(Object... params);
    }

    /**
     * エラー時のリスナを通知する
     */
    private void dispatchError() {
        if (mListener != null) {
            // Passes the same callback params as onComplete would, so callers can match an error
            // to its request.
            mListener.onError(mCallbackParams);
        }
    }
}
