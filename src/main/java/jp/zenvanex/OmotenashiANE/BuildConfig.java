package jp.zenvanex.OmotenashiANE;

/**
 * 各環境のBuild設定を保持するクラス
 */
public final class BuildConfig {

    public final static boolean DEBUG = true;

}
