package jp.zenvanex.omotenashi.image;

import java.io.InputStream;

/**
 * 広告画像のキャッシュ(キーは画像URL)のインターフェイス
 */
public interface ImageCacheManager {

    /**
     * 画像を保存する
     *
     * @param fileName ファイル名(URL)
     * @param is 画像データ
     * @return 成功 true / 失敗 false
     */
    public boolean save(String fileName, InputStream is);

    /**
     * 画像がキャッシュにあるかを返す
     *
     * @param fileName ファイル名(URL)
     * @return 存在 true / 非存在 false
     */
    public boolean exsists(String fileName);

    /**
     * キャッシュをすべて削除する
     */
    public void flush();

    /**
     * 期限切れのキャッシュを削除する
     */
    public void gc();
}
