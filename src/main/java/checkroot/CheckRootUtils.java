/*
 * Root-detection helpers used by CheckRootContext. One tries to start the su command. The other
 * asks the package manager which of the packages in Consts.checkRootAppPackageList are installed.
 */
package checkroot;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.IOException;

import org.json.JSONArray;

public class CheckRootUtils {

    public static final String TAG = CheckRootUtils.class.getName();

    public static boolean isRooted() {

        Debug.log(TAG, "isRooted");

        Process process = null;
        boolean result = false;

        try {
            Debug.log(TAG, "isRooted su before");
            // suコマンドを実行
            process = Runtime.getRuntime().exec("su");
            Debug.log(TAG, "isRooted su after");

            // Reaching this point means exec found and started su, so the device counts as rooted;
            // a failure to start throws IOException and leaves the result false.
            result = true;
        } catch (IOException e) {
            // suを実行できない
            Debug.log(TAG, "isRooted su Extension");
        } finally {
            Debug.log(TAG, "isRooted finaly");
            if (process != null) {
                Debug.log(TAG, "isRooted process killer");
                // The started process only serves as evidence that su could run, so it is
                // destroyed at once; doing this in finally covers every path.
                process.destroy();
                Debug.log(TAG, "isRooted process killed");
            }
        }

        Debug.log(TAG, "isRooted: " + result);

        return result;
    }

    public static JSONArray getInstalledRootAppPackageList(Context context) {

        PackageManager pm = context.getPackageManager();
        JSONArray installedRootPackageList = new JSONArray();

        for (String packageName : Consts.checkRootAppPackageList) {
            try {
                // getApplicationInfo throws for a package that is not installed, and any exception
                // skips that package.
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                // Names are added in the order of the constant list, and only installed ones are
                // added.
                installedRootPackageList.put(info.packageName);
            } catch (Exception e) {
                // インストールされていないパッケージ
                Debug.log(TAG, "not installed. package: " + packageName);
            }
        }

        Debug.log(TAG, installedRootPackageList.toString());

        return installedRootPackageList;
    }
}
