// Small stand-in for AChartEngine's BasicStroke, written from this app's calls: solid or dashed line.
package org.achartengine.renderer;

public class BasicStroke {

    public static final BasicStroke SOLID = new BasicStroke(null);
    public static final BasicStroke DASHED = new BasicStroke(new float[]{10, 10});

    private final float[] intervals;

    private BasicStroke(float[] intervals) { this.intervals = intervals; }

    /** Dash on/off lengths, or null for a solid line. */
    public float[] getIntervals() { return intervals; }
}
