/*
 * Downloads one ad image over HTTP on the calling thread, then stores the response body in
 * ImageFileCacheManager under the image URL. The connect and read timeouts come from the default
 * Config. A status other than 200 and any IOException are logged as warnings rather than thrown,
 * and the connection is disconnected on every path through the try.
 */
package jp.zenvanex.omotenashi.image;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.zenvanex.omotenashi.api.AdInfo;
import jp.zenvanex.omotenashi.conf.Config;
import jp.zenvanex.omotenashi.conf.ConfigManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

/**
 * 広告画像をダウンロードして ImageFileCacheManager に保存する
 */
public class ImageDownloader {

    private final Context context;
    private final AdInfo info;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param info ダウンロードする画像の広告情報
     */
    public ImageDownloader(Context context, AdInfo info) {
        this.context = context;
        this.info = info;
    }

    /**
     * 画像をダウンロードしてキャッシュに保存する(呼び出し元のスレッドで完了まで実行)
     */
    public void startDownload() {
        Config config = ConfigManager.getDefaultConfig(context);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(info.URL).openConnection();
            // Both config values are strings parsed as milliseconds. A missing or non-numeric
            // value throws NumberFormatException, which the IOException catch does not handle.
            conn.setConnectTimeout(Integer.valueOf(config.get("HTTP_CONNECTION_TIMEOUT")));
            conn.setReadTimeout(Integer.valueOf(config.get("HTTP_SO_TIMEOUT")));
            // Any status other than 200 returns without reading the body, and the outer finally
            // still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                OmoteLog.w("omote_sdk", "画像のダウンロードに失敗しました：" + conn.getResponseCode() + " " + info.URL);
                return;
            }
            InputStream is = conn.getInputStream();
            try {
                ImageFileCacheManager.getInstance(context).save(info.URL, is);
            } finally {
                // The stream is closed here even if save throws. The connection itself is
                // disconnected by the outer finally.
                is.close();
            }
        } catch (IOException e) {
            OmoteLog.w("omote_sdk", "画像のダウンロードに失敗しました：" + e + " " + info.URL);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
