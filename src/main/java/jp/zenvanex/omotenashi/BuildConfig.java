package jp.zenvanex.omotenashi;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
