package com.pribenix.player;

public final class BuildConfig {

	public static final boolean DEBUG = true;
}
