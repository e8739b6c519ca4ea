package com.a13939751111096022036;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
