// Stand-in for the AndroidPIT licensing library's IAndroidPitLicenseCheckerCallback
// (de.androidpit.licensing), which is not available as a build dependency.
package de.androidpit.licensing;

/**
 * Receives the result of AndroidPitLicenseChecker.checkAccess.
 */
public interface IAndroidPitLicenseCheckerCallback {

    void allow();

    void dontAllow();

    void applicationError(AndroidPitLicenseCheckCode errorCode);
}
