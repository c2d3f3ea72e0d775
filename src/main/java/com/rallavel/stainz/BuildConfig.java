package com.rallavel.stainz;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
