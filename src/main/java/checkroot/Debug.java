/*
 * Static logging switch shared by the whole extension. log writes to the Android debug log only
 * while the flag is on, whereas logError always writes. Both put the caller's tag before the
 * message under one fixed log tag.
 */
package checkroot;

import android.util.Log;

public final class Debug {

    /**
     * Starts off, so debug output stays silent until setDebugMode(true) is called.
     */
    private static boolean isDebugMode = false;

    public static final String TAG = "CheckRoot";

    public static void log(String tag, String msg) {
        if (getDebugMode()) {
            Log.d(TAG, new StringBuilder(tag).append(" ").append(msg).toString());
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(TAG, new StringBuilder(tag).append(" ").append(msg).toString());
    }

    public static void setDebugMode(boolean param) {
        isDebugMode = param;
    }

    public static boolean getDebugMode() {
        return isDebugMode;
    }

}
