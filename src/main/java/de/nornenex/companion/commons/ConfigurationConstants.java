package de.nornenex.companion.commons;

/**
 * This class holds constants that determine the configuration of the application.
 */
public final class ConfigurationConstants {

    /** private constructor */
    private ConfigurationConstants() {
    }

    /** Development mode flag */
    public static final boolean DEV = false;

    /** Whether the extension apps feature is available */
    public static final boolean EXTENSIONS = true;

    /** No license check */
    public static final int LICENSE_CHECK_NONE = 0;

    /** License check for Google Play */
    public static final int LICENSE_CHECK_GOOGLE_PLAY = 1;

    /** License check for AndroidPIT */
    public static final int LICENSE_CHECK_ANDROIDPIT = 2;

    /** Determines whether a licencing check should be done connected to one store, or whether there should be no licence check. */
    public static final int LICENSE_CHECK = LICENSE_CHECK_ANDROIDPIT;

    /** Prefix for the link to the application in the app store - without the application id (but including the slash at the end) */
    public static final String STORE_LINK_PREFIX = "http://www.androidpit.de/de/android/market/apps/app/";

}
