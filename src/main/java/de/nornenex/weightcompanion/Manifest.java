/*
 * Holds the permission-group and permission names as string constants, so code can refer to them
 * without repeating the literal strings.
 */
package de.nornenex.weightcompanion;

public final class Manifest {
  public static final class permission_group {
    public static final String READ_MEASUREMENTS = "de.nornenex.READ_MEASUREMENTS";
  }
  public static final class permission {
    public static final String READ_MEASUREMENTS_WEIGHTCOMPANION = "de.nornenex.READ_MEASUREMENTS_WEIGHTCOMPANION";
  }
}
