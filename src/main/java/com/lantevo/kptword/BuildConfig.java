package com.lantevo.kptword;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
