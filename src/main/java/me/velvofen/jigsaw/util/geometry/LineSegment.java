/*
 * Stores a segment between two points with its line's slope and intercept precomputed for
 * Polygon's intersection test; vertical segments are flagged instead and keep both values as NaN.
 */
package me.velvofen.jigsaw.util.geometry;

import me.velvofen.jigsaw.bean.PointBean;

/**
 * A representation of a line within the bounds provided.
 */
public class LineSegment {
    private final PointBean start;
    private final PointBean end;
    private float slope = Float.NaN;
    private float intercept = Float.NaN;
    private boolean vertical = false;

    /**
     * For (0,1) to (2,5) the slope is (5-1)/(2-0) = 2 and the intercept 1 - 2*0 = 1; equal x
     * values take the vertical branch and skip the division by zero.
     */
    public LineSegment(PointBean start, PointBean end) {
        this.start= start;
        this.end = end;
        if (this.end.px - this.start.px == 0) {
            this.vertical = true;
        } else {
            this.slope = (this.end.py - this.start.py) / (this.end.px - this.start.px);
            this.intercept = this.start.py - this.slope * this.start.px;
        }
    }

    public boolean isVertical() {
        return this.vertical;
    }

    /**
     * Inclusive test against the segment's axis-aligned box, so a point on the infinite line is
     * accepted only between the endpoints; on ties the end point is picked, which gives the same
     * limits.
     */
    public boolean isWithinBounds(PointBean pt) {
        PointBean ptMaxX = this.start.px > this.end.px ? this.start : this.end;
        PointBean ptMinX = this.start.px < this.end.px ? this.start : this.end;
        PointBean ptMaxY = this.start.py > this.end.py ? this.start : this.end;
        PointBean ptMinY = this.start.py < this.end.py ? this.start : this.end;
        return pt.px >= ptMinX.px && pt.px <= ptMaxX.px &&
                pt.py >= ptMinY.py && pt.py <= ptMaxY.py;
    }

    public float getSlope() {
        return this.slope;
    }

    public float getIntercept() {
        return this.intercept;
    }

    public PointBean getStart() {
        return start;
    }

    @Override
    public String toString() {
        return String.format("%s-%s", start.toString(), end.toString());
    }
}
