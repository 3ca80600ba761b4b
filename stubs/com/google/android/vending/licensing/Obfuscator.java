// Stand-in for the Google Play Licensing library's Obfuscator (com.google.android.vending.licensing),
// which is not available as a build dependency. The app only passes instances around.
package com.google.android.vending.licensing;

/**
 * Obfuscator for stored licence responses; nothing is stored by the stand-ins.
 */
public interface Obfuscator {
}
