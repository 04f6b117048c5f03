package com.daldaren.gp.cakestory;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
