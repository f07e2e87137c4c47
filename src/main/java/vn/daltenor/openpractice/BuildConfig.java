package vn.daltenor.openpractice;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
