/*
 * Shared constants for the root checks: the package names whose presence marks a rooted device,
 * the code attached to status events that carry asynchronous results, and a separator string.
 */
package checkroot;

public final class Consts {

    /***
     * root権限チェック対象のpackageリスト
     */
    public static final String[] checkRootAppPackageList = {
        "com.noshufou.android.su",
        "com.noshufou.android.su.fixer",
        "com.koushikdutta.superuser",
        "eu.chainfire.supersu",
        "eu.chainfire.supersu.pro",
        "nl.boris.macchanger",
        "com.wireless.macchanger",
    };

    /*** 非同期の結果を返すときに使用するtag */
    public static final String RESULT_TAG = "async";

    /*** 区切り文字列 */
    public static final String SEPARATE_STR = "///";

}
