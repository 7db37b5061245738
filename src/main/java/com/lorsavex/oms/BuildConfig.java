package com.lorsavex.oms;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
