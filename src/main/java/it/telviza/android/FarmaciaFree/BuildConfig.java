package it.telviza.android.FarmaciaFree;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
