package com.es.jupiter.ibabyview;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
