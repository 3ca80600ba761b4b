// Stand-in for the Google Play Licensing library's Policy (com.google.android.vending.licensing),
// which is not available as a build dependency. It holds only the reason code the stand-in
// LicenseChecker reports.
package com.google.android.vending.licensing;

/**
 * Licence policy. The stand-ins never grant access.
 */
public interface Policy {

    /** Reason code passed to LicenseCheckerCallback.dontAllow when the app is not licensed. */
    int NOT_LICENSED = 0x0231;
}
