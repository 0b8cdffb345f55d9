/*
 * Resolves a configuration value for a key from the application's manifest meta-data, falling back
 * to a static table of defaults that set() can add to. Manifest lookups keep the ApplicationInfo
 * and each found value in static fields, so the context of the first instance to succeed serves
 * every later instance. A value found once keeps being returned for the life of the process.
 */
package jp.zenvanex.omotenashi.conf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.zenvanex.omotenashi.util.OmoteLog;

/**
 * コンフィグ設定
 *
 * jp.zenvanex.omotenashi.conf.Config のデフォルト実装
 * Manifestファイルの設定値をキャッシュ。
 */
public class DefaultConfig implements Config {

    private Context context;
    /**
     * Shared by all instances and holds only non-null manifest values, so a key absent from
     * meta-data is looked up in the Bundle again on every call.
     */
    private static Map<String, String> cachedPair = new ConcurrentHashMap<String, String>();
    private static ApplicationInfo cachedInfo;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public DefaultConfig(Context context) {
        this.context = context;
    }

    /**
     * デフォルトのコンフィグ設定値
     */
    public static final Map<String, String> m = new ConcurrentHashMap<String, String>(){
        private static final long serialVersionUID = 6137533681099709619L;

        {
            put("HTTP_CONNECTION_TIMEOUT", "5000");
            put("HTTP_SO_TIMEOUT",         "1000");
        }
    };

    /*
     * (非 Javadoc)
     * @see jp.zenvanex.omotenashi.conf.Config#get(java.lang.String)
     */
    public String get(String key) {
        String val = getFromManifest(key);
        // A key present in meta-data always wins, so neither the defaults nor a value given to
        // set() is seen for it.
        return (val != null) ? val : m.get(key);
    }

    /*
     * (非 Javadoc)
     * @see jp.zenvanex.omotenashi.conf.Config#set(java.lang.String, java.lang.String)
     */
    public void set(String key, String val) {
        // Writes to the shared defaults table, not the manifest cache, so it has no effect on a
        // key the manifest defines; ConcurrentHashMap throws NullPointerException for a null key
        // or value.
        DefaultConfig.m.put(key, val);
    }

    /**
     * Manifestファイルの内容を読み込む
     */
    private String getFromManifest(String key) {
        try {
            if (cachedInfo == null) {
                cachedInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
        }
        catch (PackageManager.NameNotFoundException e1) {
            // cachedInfo stays null, so the next call retries the lookup, and this call falls
            // through to the defaults.
            OmoteLog.e(TAG, e1.getMessage());
        }

        String val;
        if (cachedPair != null) {
            val = cachedPair.get(key);
            if (val != null) {
                return val;
            }
        }

        // meta-dataが無い場合はデフォルト値にフォールバックさせる
        val = (cachedInfo != null && cachedInfo.metaData != null) ? cachedInfo.metaData.getString(key) : null;
        // Bundle.getString returns null when the key is missing or its value is not a String, such
        // as a meta-data value the platform stores as a number, and the default is then used.
        if ( val != null ) {
            OmoteLog.d(TAG, "getFromManifest(" + key + ") -> " + val);
            cachedPair.put(key, val);
        }

        return val;
    }
}
