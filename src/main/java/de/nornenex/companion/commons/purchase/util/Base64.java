package de.nornenex.companion.commons.purchase.util;

/**
 * Base64 (RFC 4648 alphabet, "=" padding, no line breaks) for the purchase store and the store's
 * keys and signatures.
 */
public class Base64 {

    public static String encode(byte[] source) {
        // NO_WRAP keeps the output on one line.
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) throws Base64DecoderException {
        // getBytes uses the default charset. Base64 text is ASCII, so any ASCII-compatible charset
        // gives the same bytes.
        return decode(s.getBytes());
    }

    public static byte[] decode(byte[] source) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(source, android.util.Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }

}
