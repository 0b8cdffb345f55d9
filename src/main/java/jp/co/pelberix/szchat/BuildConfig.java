package jp.co.pelberix.szchat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
