package de.nornenex.companion.commons;

/**
 * Just a class with global constants
 */
public final class Constants {

    /**
     * The class holds only constants and is never instantiated.
     */
    private Constants() {}

    /** Key for the variable which stores whether the licensing check was successful stored in Android's shared preferences */
    public static final String PREFS_KEY_LICENSINGCHECK_SUCCESSFUL = "de.nornenex.prefs.licensingchecksuccessful";

    /** Key for the variable which stores whether the disclaimer was already accepted stored in Android's shared preferences */
    public static final String PREFS_KEY_DISCLAIMER_ACCEPTED = "de.nornenex.prefs.disclaimeraccepted";
    
    /** Key for the suffix which is used to as suffoix preference for minimum values */
    public final static String  PREFS_KEY_SUFFIX_MIN = ".min";
    
    /** Key for the suffix which is used to as suffoix preference for maximum values */
    public final static String  PREFS_KEY_SUFFIX_MAX = ".max";
    
    /** The key used to store name of files which could not immediately be deleted and have to be deleted at a later step */
    public final static String  PREFS_KEY_TEMPFILES_TO_DELETE = "de.nornenex.prefs.filestodelete";
    
    /** The delimiter used in Android prefs strings to separate entries */
    public final static String  PREFS_KEY_TEMPFILES_TO_DELETE_DELIMITER = ",";

    /** Key for the variable that defines whether the purchase has been checked for restoration */
    public static final String PREFS_KEY_PURCHASE_RESTORED = "de.nornenex.prefs.pruchaserestored";

    // AndroidPIT public key, split into parts
    public static final String PUBLIC_KEY_ANDROIDPIT_1 = "rO0ABXNyABRqYXZhLm1hdGguQmlnSW50ZWdlcoz8nx+pO/sdAwAGSQAIYml0Q291bnRJAAliaXRMZW5ndGhJABNmaXJzd";
    /**
     * The five parts are joined in order 1 to 5 by Utils.getAndroidPitsPublicKey.
     */
    public static final String PUBLIC_KEY_ANDROIDPIT_2 = "E5vbnplcm9CeXRlTnVtSQAMbG93ZXN0U2V0Qml0SQAGc2lnbnVtWwAJbWFnbml0dWRldAACW0J4cgAQamF2YS5sYW5";
    public static final String PUBLIC_KEY_ANDROIDPIT_3 = "nLk51bWJlcoaslR0LlOCLAgAAeHD///////////////7////+AAAAAXVyAAJbQqzzF/gGCFTgAgAAeHAAAACAkgkupP";
    public static final String PUBLIC_KEY_ANDROIDPIT_4 = "5JWJJ7HL6c/+mXf80wq9p13UWnp6A8c6JY6xQaoTs63IiTPFaUhQZbp/gxPbBY9udroxAsr349fHTh64TMl3y12AF5UHk7wL4ucao8qzVYE";
    public static final String PUBLIC_KEY_ANDROIDPIT_5 = "+PfRNa9ssQc44RK2iW3dQrvhspYolLGPPCnTWr7eUtAVaNEO3aqWIuydId4c3EAfgAA///////////////+/////gAAAAF1cQB+AAQAAAADAQABeA==";

    // Google Play public keys, split into parts; one entry per package name in APPS_PACKAGE_NAMES
    public static final String[] PUBLIC_KEY_1 = {"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmW8D0p4x7f7XkDFg6oXwovp",
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmW8D0p4x7f7XkDFg6oXwovp",
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiTG7k/eZ6UBXBJ7YOpHzUejJiUJazm2Aal"  };

    /**
     * Index i in each of PUBLIC_KEY_1 to PUBLIC_KEY_5 belongs to APPS_PACKAGE_NAMES[i].
     * Utils.getGooglePlaysPublicKey joins the five parts at that index, so all arrays must keep
     * the same length and order.
     */
    public static final String[] PUBLIC_KEY_2 = {"iqoCZcipa6li8dCUKlfsTA9/Da6UIoEtocgi3NeO1cMbxgDyU4Z9EoryAwG5dJLpnSx6mHqtb0QxM",
        "iqoCZcipa6li8dCUKlfsTA9/Da6UIoEtocgi3NeO1cMbxgDyU4Z9EoryAwG5dJLpnSx6mHqtb0QxM",
        "V6YAbIHVPD4RYx+TH1+COOm9qjTLP3sedSWHtUfK+q396fN6ACUWp9s9iNcaJ5sb2Zfwh6agm/Bd0P"  };

    public static final String[] PUBLIC_KEY_3 = {"riYn78HL07Rrs19uPpu37VnQOFN4ENzIeWrpBwpC/yKS+pZmmbimbMxGQpoZaaNWfbBuhmQ2TuqIoGAfw",
        "riYn78HL07Rrs19uPpu37VnQOFN4ENzIeWrpBwpC/yKS+pZmmbimbMxGQpoZaaNWfbBuhmQ2TuqIoGAfw",
        "4AaTpug1gaJlSkH5YyE3MhTPQTWZRCXJqOh8zzFu3z6uFf23Aica/REoo+BMeE15LWEt3sL1x7LdHG"  };

    public static final String[] PUBLIC_KEY_4 = {"5gFtKdcgM53m6v9e95OQ/x1ZmF7/vJzdgWhK37tdioTHx8aYzJkHs2cluJR0ThUsN2blzY5z/gi+ml2jnZOuHK",
        "5gFtKdcgM53m6v9e95OQ/x1ZmF7/vJzdgWhK37tdioTHx8aYzJkHs2cluJR0ThUsN2blzY5z/gi+ml2jnZOuHK",
        "EyoykeNmWbhotQMqZy/G26Q9PaXzLuhHdzS9SlN02pOe2N5NLjiZlN9dCkLisUm2Or44kD9MIl3m/Y82P4"  };

    public static final String[] PUBLIC_KEY_5 = {"Prq9Kq1o0EZsBUvgMvxhosKBWsWFaBtj7BR8jF+czXhc4d9JDnBeVgzX/+h4Pp0pqdKrp7cGKkwIDAQAB",
        "Prq9Kq1o0EZsBUvgMvxhosKBWsWFaBtj7BR8jF+czXhc4d9JDnBeVgzX/+h4Pp0pqdKrp7cGKkwIDAQAB",
        "yiHpcJEG2c8Z3H4uOlRkoclzhhbdnv+0IYlbqpdaZF0HpZCi5RjSuMA8wWCSuaygrGAIUQIDAQAB"  };

    /**
     * The position of a name here selects the key parts used for that app; adding an app needs a
     * matching entry in every PUBLIC_KEY array.
     */
    public static final String[] APPS_PACKAGE_NAMES = {"com.nornenex.speechcompanion",
        "de.nornenex.bloodpressurecompanion",
        "de.nornenex.weightcompanion"
    };

    public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

}
