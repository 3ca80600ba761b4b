/*
 * Defaults plus lower and upper bounds for weight, waist and hip; each default lies between its
 * bounds, e.g. weight 75 within 60 to 90.
 */
package de.nornenex.weightcompanion.activities;

/**
 * Constants used in several activities.
 */
public final class Constants {

  /**
   * Forbid instantiation.
   */
  private Constants() {
  }

  public static final int DEFAULT_WEIGHT = 75;
  public static final int DEFAULT_MIN_WEIGHT = 60;
  public static final int DEFAULT_MAX_WEIGHT = 90;

  public static final int DEFAULT_WAIST = 85;
  public static final int DEFAULT_MIN_WAIST = 75;
  public static final int DEFAULT_MAX_WAIST = 105;

  public static final int DEFAULT_HIP = 105;
  public static final int DEFAULT_MIN_HIP = 90;
  public static final int DEFAULT_MAX_HIP = 120;

}
