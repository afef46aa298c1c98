package com.torrerix.friends.qihoo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
