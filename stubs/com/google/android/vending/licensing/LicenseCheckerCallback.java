// Stand-in for the Google Play Licensing library's LicenseCheckerCallback
// (com.google.android.vending.licensing), which is not available as a build dependency.
package com.google.android.vending.licensing;

/**
 * Receives the result of LicenseChecker.checkAccess.
 */
public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
