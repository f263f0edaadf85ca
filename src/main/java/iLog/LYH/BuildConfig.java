package iLog.LYH;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
