/*
 * Stores an install ID and a status flag in the app's own SharedPreferences file, named after its
 * package. read() checks a static cache, then the app's own file. If that file holds no ID, it
 * scans every installed package, opening each one's same-named preferences file through a package
 * context, and takes the first non-empty ID it finds. write and delete clear the cache so the next
 * read goes back to storage. An empty string stands for "no ID" throughout.
 */
package jp.zenvanex.omotenashi.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

import jp.zenvanex.omotenashi.util.OmoteLog;

/**
 * SharedPreferences を使用してのIDの読み出し・書き込み・破棄
 *
 * "jp.zenvanex.omotenashi.id.InstallIdManger"のデフォルト実装
 *
 */
public class SharedPreferencesInstallIdManager implements InstallIdManger {
    // Keyは適当
    private static final String SHARED_PREFERENCES_KEY = "54a63ed7235fda1de41eb23aeb03eae6";
    private Context context;

    // キャッシュ変数として保持
    private static String _cachedId = null;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public SharedPreferencesInstallIdManager(Context context) {
        this.context = context;
    }

    /*
     * (非 Javadoc)
     * @see jp.zenvanex.omotenashi.id.InstallIdManger#read()
     */
    @Override
    public String read() {
        String myId = "";

        if (_cachedId != null) {
            myId = _cachedId;

        }else{
            // 自身が持ってる
            SharedPreferences pref =
                    context.getSharedPreferences(
                            context.getPackageName(),
                            Context.MODE_PRIVATE);
            // The empty default makes a missing key look the same as the empty string that delete
            // stores.
            myId = pref.getString("OMOTENASHI_INSTALL_ID", "");

            //持っていない場合
            if (myId.equals("")) {
                // Reached only when this app's own file has no ID; the list includes this app
                // itself, and the platform's order decides which ID wins when several packages
                // hold different ones.
                List<ApplicationInfo> appInfoList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                for(ApplicationInfo info: appInfoList){
                    try {
                        // Throws NameNotFoundException if a package was removed after the list was
                        // fetched; it is caught below and the scan moves on.
                        Context ctxt = context.createPackageContext(info.packageName, Context.CONTEXT_IGNORE_SECURITY);
                        SharedPreferences pref2 = ctxt.getSharedPreferences(
                                info.packageName, //貰ったパッケージ名
                                Context.MODE_PRIVATE);
                        String str = pref2.getString("OMOTENASHI_INSTALL_ID", "");
                        if (!str.equals("")) {
                            // Only IDs found during the scan are cached; an ID from the app's own
                            // file is returned without caching, so those reads hit
                            // SharedPreferences each time.
                            _cachedId = str;
                            myId = _cachedId;
                            break;
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        OmoteLog.e("SharedPref", e.getLocalizedMessage());
                    }
                }
            }else{
                return myId;
            }
        }

        // Converts the empty marker to null, so callers see null when no package held an ID.
        return (myId.equals("")) ? null : myId;
    }

    /*
     * (非 Javadoc)
     * @see jp.zenvanex.omotenashi.id.InstallIdManger#write(java.lang.String)
     */
    @Override
    public void write(String id) {
        // キャッシュ変数の破棄
        _cachedId = null;

        SharedPreferences pref =
                context.getSharedPreferences(
                        context.getPackageName(),
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("OMOTENASHI_INSTALL_ID", id);
        // commit writes synchronously; the new ID is not cached, so the next read loads it from
        // this file.
        editor.commit();
    }

    /*
     * (非 Javadoc)
     * @see jp.zenvanex.omotenashi.id.InstallIdManger#writeStatus()
     */
    @Override
    public void writeStatus() {
        SharedPreferences pref =
                context.getSharedPreferences(
                        context.getPackageName(),
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Only ever set to true; nothing here resets it, and delete leaves it untouched.
        editor.putBoolean("OMOTENASHI_STATUS_FLG", true);
        editor.commit();

    }

    /*
     * (非 Javadoc)
     * @see jp.zenvanex.omotenashi.id.InstallIdManger#getStatus()
     */
    @Override
    public boolean getStatus() {
        SharedPreferences pref =
                context.getSharedPreferences(
                        context.getPackageName(),
                        Context.MODE_PRIVATE);
        return pref.getBoolean("OMOTENASHI_STATUS_FLG", false);
    }

    /**
     * 保存されたIDを破棄する
     */
    public void delete() {
        SharedPreferences pref =
                context.getSharedPreferences(
                        context.getPackageName(),
                        Context.MODE_PRIVATE);
        // Stores an empty string rather than removing the key, which read treats as absent before
        // falling back to scanning other packages.
        pref.edit().putString("OMOTENASHI_INSTALL_ID", "").commit();

        // キャッシュ変数も破棄
        _cachedId = null;
    }
}
