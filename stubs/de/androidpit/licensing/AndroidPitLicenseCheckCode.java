// Stand-in for the AndroidPIT licensing library's AndroidPitLicenseCheckCode (de.androidpit.licensing),
// which is not available as a build dependency. It holds only the code the app compares against.
package de.androidpit.licensing;

/**
 * Error codes passed to IAndroidPitLicenseCheckerCallback.applicationError.
 */
public enum AndroidPitLicenseCheckCode {

    /** The app is not managed by the AndroidPIT App Center. */
    ERROR_NOT_APP_CENTER_MANAGED
}
