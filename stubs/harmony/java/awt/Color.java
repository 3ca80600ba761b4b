// Stand-in for the Apache Harmony AWT port's harmony.java.awt.Color, which is not available as a
// build dependency. It is a java.awt.Color, so iText 2.1.7 (com.lowagie) accepts it.
package harmony.java.awt;

/**
 * An sRGB colour.
 */
public class Color extends java.awt.Color {

    private static final long serialVersionUID = 1L;

    public Color(int rgb) {
        super(rgb);
    }

    public Color(int r, int g, int b) {
        super(r, g, b);
    }
}
