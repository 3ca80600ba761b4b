package de.nornenex.companion.commons.purchase.util;

/**
 * Thrown when text that should be Base64 can't be decoded.
 */
public class Base64DecoderException extends Exception {

    /**
     * Exception is Serializable. The fixed id keeps serialized forms compatible.
     */
    private static final long serialVersionUID = 1L;

    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String message) {
        super(message);
    }

}
