package jp.zenvanex.omotenashi.conf;

import android.content.Context;

/**
 * コンフィグの取得元
 */
public class ConfigManager {

    /**
     * デフォルトのコンフィグ(Manifestのmeta-data、無ければ DefaultConfig の既定値)を返す
     *
     * @param context コンテキスト
     * @return コンフィグ
     */
    public static Config getDefaultConfig(Context context) {
        // Builds a new DefaultConfig on every call; nothing is cached here.
        return new DefaultConfig(context);
    }
}
