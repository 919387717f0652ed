package com.dradatro.android.util;

/**
 * Projects points onto the line through two points and tells where they fall on it: 0 at the first
 * point, 1 at the second.
 */
public final class LineProjection {

    private double x1;
    private double y1;
    private double dx;
    private double dy;

    public void setLine(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.dx = x2 - x1;
        this.dy = y2 - y1;
    }

    /**
     * Fraction of the line at the foot of the perpendicular from (x, y), kept within 0..1. Example:
     * on the line from (0,0) to (10,0), the point (4,3) gives 0.4. A line of no length gives 0.
     */
    public double project(double x, double y) {
        double lengthSquared = dx * dx + dy * dy;
        if (lengthSquared == 0) {
            return 0;
        }
        double fraction = ((x - x1) * dx + (y - y1) * dy) / lengthSquared;
        return Math.max(0, Math.min(1, fraction));
    }
}
