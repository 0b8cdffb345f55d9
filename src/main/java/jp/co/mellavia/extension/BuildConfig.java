package jp.co.mellavia.extension;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
