package com.garretix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
