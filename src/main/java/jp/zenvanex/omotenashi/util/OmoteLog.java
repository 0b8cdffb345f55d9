/*
 * Wraps android.util.Log so each level writes only when sDebugFlg is true, which init sets when
 * the host app is marked debuggable. Before init is called, or in a non-debuggable build, every
 * call is dropped.
 */
package jp.zenvanex.omotenashi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class OmoteLog {

    /**
     * Set only by init, which uses it for its own message.
     */
    private static String sTag = "";
    public static Context sContext = null;
    public static boolean sDebugFlg = false;

    /**
     * ログデバッグ初期化
     */
    public static void init(Context context) {
        sContext = context;
        sTag = "omote_sdk";
        PackageManager manager = sContext.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = manager.getApplicationInfo(sContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Goes through v while the flag is still false, so this message is never written.
            OmoteLog.v(sTag, "sDebugFlg can’t get application infomation");
        }
        // Tests the FLAG_DEBUGGABLE bit of the application flags; the flag is only ever set to
        // true here and never cleared.
        if ( (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE ) {
            sDebugFlg = true;
        }
    }

    public static void v(String tag, String msg) {
        if (sDebugFlg) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sDebugFlg) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sDebugFlg) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sDebugFlg) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sDebugFlg) {
            Log.e(tag, msg);
        }
    }
}
