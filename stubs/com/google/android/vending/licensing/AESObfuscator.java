// Stand-in for the Google Play Licensing library's AESObfuscator (com.google.android.vending.licensing),
// which is not available as a build dependency. It obfuscates nothing; only its constructor is used.
package com.google.android.vending.licensing;

/**
 * Obfuscator built from a salt, the package name and the device id. The stand-in keeps nothing.
 */
public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
