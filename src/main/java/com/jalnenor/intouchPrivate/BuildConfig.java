package com.jalnenor.intouchPrivate;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
