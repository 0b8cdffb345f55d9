/*
 * Reads the app's own package information so the library can check that its manifest declares the
 * permissions, activities, services, receivers and meta-data keys it needs. There is one shared
 * instance, built with the context from the first getInstance call. Each kind of list is read once
 * and cached, but only after a successful read that is not empty. checkManifest chooses a list by
 * a PackageManager flag and returns the target names that are missing, or null when none are
 * missing.
 */
package jp.lanroren.inappbilling.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * マニフェストマネージャー
 */
public final class ManifestManager {

    /**
     * クラス名
     */
    private static final String TAG = ManifestManager.class.getSimpleName();

    /**
     * コンテキスト
     */
    private Context mContext;

    /**
     * パーミッションリスト
     */
    private ArrayList<String> mPermissionList;

    /**
     * アクティビティリスト
     */
    private ArrayList<String> mActivityList;

    /**
     * サービスリスト
     */
    private ArrayList<String> mServiceList;

    /**
     * メタリスト
     */
    private ArrayList<String> mMetaList;

    /**
     * レシーバーリスト
     */
    private ArrayList<String> mReceiverList;

    /**
     * シングルトンインスタンス
     */
    private static ManifestManager sManifestManager;

    /**
     * コンストラクタ
     */
    private ManifestManager(Context context) {
        mContext = context;
    }

    /**
     * シングルトン
     */
    public static final ManifestManager getInstance(Context context) {
        // The context is stored only when the instance is first created; contexts passed in later
        // calls are ignored.
        if (sManifestManager == null) {
            sManifestManager = new ManifestManager(context);
        }
        return sManifestManager;
    }

    /**
     * パッケージ情報を取得
     */
    public final PackageInfo getPackageInfo(int flag) {
        Debug.log(TAG, "getPackageInfo");

        PackageInfo info = null;
        PackageManager packageManager = mContext.getPackageManager();

        try {
            // The flag decides which arrays are filled in. For example, GET_ACTIVITIES fills
            // activities and leaves services, receivers and permissions null.
            info = packageManager.getPackageInfo(mContext.getPackageName(), flag);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null if the package cannot be found, and callers treat null as "nothing
            // declared".
            Debug.logError(TAG, BillingUtil.buildString("getPackageInfo ", e.toString()));
            info = null;
        }

        return info;
    }

    /**
     * 要求パーミッションリストを取得する
     *
     * @return パーミッションリスト
     */
    public final ArrayList<String> getPermissionList() {
        Debug.log(TAG, "getPermissionList");
        // A failed or empty read is not cached, so the next call reads the package again.
        if (mPermissionList == null) {
            PackageInfo packageInfo = getPackageInfo(PackageManager.GET_PERMISSIONS);
            if (packageInfo == null || packageInfo.requestedPermissions == null) {
                return null;
            }
            mPermissionList = new ArrayList<String>(Arrays.asList(packageInfo.requestedPermissions));
        }
        // An empty permission array also becomes null, so callers never get an empty list.
        if (mPermissionList.size() <= 0) {
            mPermissionList = null;
        }
        return mPermissionList;
    }

    /**
     * アクティビティリストを取得する
     *
     * @return アクティビティリスト
     */
    public final ArrayList<String> getActivityList() {
        Debug.log(TAG, "getActivityList");
        if (mActivityList == null) {
            PackageInfo packageInfo = getPackageInfo(PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                return null;
            }
            ActivityInfo[] activityInfoList = packageInfo.activities;
            if (activityInfoList == null || activityInfoList.length <= 0) {
                return null;
            }
            mActivityList = new ArrayList<String>();
            // The names are collected in reverse order. This has no effect, because checkManifest
            // only tests whether a name is present.
            for (int i = (activityInfoList.length - 1); i >= 0; i--) {
                String className = activityInfoList[i].name;
                Debug.log(TAG, BillingUtil.buildString("getActivityList ", className));
                mActivityList.add(className);
            }
        }
        if (mActivityList.size() <= 0) {
            mActivityList = null;
        }
        return mActivityList;
    }

    /**
     * サービスリストを取得する
     *
     * @return サービスリスト
     */
    public final ArrayList<String> getServiceList() {
        Debug.log(TAG, "getServiceList");
        if (mServiceList == null) {
            PackageInfo packageInfo = getPackageInfo(PackageManager.GET_SERVICES);
            if (packageInfo == null) {
                return null;
            }
            ServiceInfo[] serviceInfoList = packageInfo.services;
            if (serviceInfoList == null || serviceInfoList.length <= 0) {
                return null;
            }
            mServiceList = new ArrayList<String>();
            for (int i = (serviceInfoList.length - 1); i >= 0; i--) {
                String className = serviceInfoList[i].name;
                Debug.log(TAG, BillingUtil.buildString("getServiceList ", className));
                mServiceList.add(className);
            }
        }
        if (mServiceList.size() <= 0) {
            mServiceList = null;
        }
        return mServiceList;
    }

    /**
     * レシーバーリストを取得する
     *
     * @return レシーバーリスト
     */
    public final ArrayList<String> getReceiverList() {
        Debug.log(TAG, "getReceiverList");
        if (mReceiverList == null) {
            PackageInfo packageInfo = getPackageInfo(PackageManager.GET_RECEIVERS);
            if (packageInfo == null) {
                return null;
            }
            ActivityInfo[] receiverInfoList = packageInfo.receivers;
            if (receiverInfoList == null || receiverInfoList.length <= 0) {
                return null;
            }
            mReceiverList = new ArrayList<String>();
            for (int i = (receiverInfoList.length - 1); i >= 0; i--) {
                String className = receiverInfoList[i].name;
                Debug.log(TAG, BillingUtil.buildString("getServiceList ", className));
                mReceiverList.add(className);
            }
        }
        if (mReceiverList.size() <= 0) {
            mReceiverList = null;
        }
        return mReceiverList;
    }

    /**
     * メタデータに存在しない名前のリストを取得する
     *
     * @param metaNameList 確認するメタデータ名のリスト
     * @return 欠如しているメタデータ名のリスト
     */
    public final ArrayList<String> getMetaList(String[] metaNameList) {
        Debug.log(TAG, "getMetaList");
        // Once a non-empty missing list has been built, it is returned on every later call.
        if (mMetaList != null) {
            return mMetaList;
        }
        if (metaNameList == null) {
            return null;
        }
        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Debug.logError(TAG, BillingUtil.buildString("getMetaList ", e.toString()));
            return null;
        }
        if (appInfo == null) {
            return null;
        }
        // Unlike the other lists, this one holds the missing names, not the names present. With no
        // meta-data at all, every name is missing.
        mMetaList = new ArrayList<String>();
        for (String metaName : metaNameList) {
            // If the manifest has no meta-data at all, metaData is null and every requested name
            // counts as missing.
            if (appInfo.metaData == null || !appInfo.metaData.containsKey(metaName)) {
                Debug.logError(TAG, BillingUtil.buildString("getMetaList ", metaName));
                mMetaList.add(metaName);
            }
        }
        // If nothing is missing, the result is null and is not cached, so the next call checks the
        // manifest again.
        if (mMetaList.size() <= 0) {
            mMetaList = null;
        }
        return mMetaList;
    }

    /**
     * パーミッション・アクティビティ・サービス・レシーバー・メタデータの存在を確認する
     *
     * @param checkTargetList 存在を確認する対象リスト
     * @param checkNo         確認するもの
     * @return ｎｕｌｌまたは欠如しているリストを返す
     */
    public final String[] checkManifest(String[] checkTargetList, int checkNo) {
        if (checkTargetList == null || checkTargetList.length <= 0) {
            return null;
        }
        ArrayList<String> compList = null;
        switch (checkNo) {
            // PackageManager's flag constants are used only to choose which declared list to
            // compare against.
            case PackageManager.GET_PERMISSIONS:
                compList = getPermissionList();
                break;
            case PackageManager.GET_ACTIVITIES:
                compList = getActivityList();
                break;
            case PackageManager.GET_SERVICES:
                compList = getServiceList();
                break;
            case PackageManager.GET_META_DATA:
                compList = getMetaList(checkTargetList);
                // The meta-data helper already returns the missing names, so its result is
                // returned directly and skips the comparison below.
                return (compList != null) ? compList.toArray(new String[compList.size()]) : null;
            case PackageManager.GET_RECEIVERS:
                compList = getReceiverList();
                break;
            default:
                // An unknown flag returns null, which callers cannot tell apart from "nothing
                // missing".
                Debug.logError(TAG, BillingUtil.buildString("checkManafest flag: ", checkNo));
                return null;
        }
        // The lists are null when the manifest has none of that kind (or can't be read): then
        // every target is missing.
        if (compList == null) {
            compList = new ArrayList<String>();
        }
        ArrayList<String> list = new ArrayList<String>();
        boolean isFound;
        // Names must match exactly. For example, targets {A, B} checked against declared {A} give
        // {B}.
        for (String checkTarget : checkTargetList) {
            isFound = false;
            for (String comp : compList) {
                if (checkTarget.equals(comp)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                Debug.logError(TAG, checkTarget);
                list.add(checkTarget);
            }
        }
        // Returns null rather than an empty array when every target is found.
        if (list.size() <= 0) {
            return null;
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * アプリケーションコンテキストのゲッターメソッド
     *
     * @return アプリケーションコンテキスト
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 文字列配列を改行区切りの文字列に変換する
     *
     * @param strList 文字列配列
     * @return 改行区切りの文字列
     */
    public static final String toString(String[] strList) {
        Debug.log(TAG, "toString");
        StringBuilder builder = new StringBuilder();
        if (strList != null) {
            for (String str : strList) {
                // Each entry, including the last, is followed by a newline. A null array gives "".
                builder.append(str).append("\n");
            }
        }
        return builder.toString();
    }
}
