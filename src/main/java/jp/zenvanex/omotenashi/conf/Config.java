package jp.zenvanex.omotenashi.conf;

/**
 *
 * コンフィグ設定(key-value形式)のインターフェイス
 *
 */
public interface Config {
    /**
     * Log tag shared by the SDK classes; DefaultConfig logs its manifest lookups under it.
     */
    public static final String TAG = "omote_sdk";

    /**
     * コンフィグ取得
     *
     * @param key コンフィグキー
     * @return 値
     */
    public String get(String key);

    /**
     * コンフィグ登録・上書き
     *
     * @param key コンフィグキー
     * @param val 値
     */
    public void set(String key, String val);
}
