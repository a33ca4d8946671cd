package com.dorvalor.linesrider;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
