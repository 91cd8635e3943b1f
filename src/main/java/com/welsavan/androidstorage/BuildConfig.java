package com.welsavan.androidstorage;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
