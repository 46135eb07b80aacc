package com.fensara.sdtpuzzle;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
