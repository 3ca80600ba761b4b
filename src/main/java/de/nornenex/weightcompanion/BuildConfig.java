package de.nornenex.weightcompanion;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
