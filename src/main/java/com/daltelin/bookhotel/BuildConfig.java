package com.daltelin.bookhotel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
