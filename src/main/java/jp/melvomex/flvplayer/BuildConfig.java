package jp.melvomex.flvplayer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
