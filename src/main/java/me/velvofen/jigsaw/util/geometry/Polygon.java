/*
 * Decides whether a point lies inside a polygon by ray casting. PolygonBuilder collects points,
 * links consecutive ones into edges and tracks the bounding box, and build() adds the closing
 * edge. contains() first rejects points outside the box, then casts a segment from just left of
 * the box to the point and counts the edges it crosses, an odd count meaning inside.
 */
package me.velvofen.jigsaw.util.geometry;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.jigsaw.bean.PointBean;

/**
 * Represents a polygon.
 */
public class Polygon {
    private final List<LineSegment> edges;
    private final Bounds bounds;

    private Polygon(List<LineSegment> edges, Bounds bounds) {
        this.edges = edges;
        this.bounds = bounds;
    }

    public static PolygonBuilder builder() {
        return new PolygonBuilder();
    }

    /**
     * Intersects the two infinite lines, then requires the point to lie within both segments'
     * boxes; equal slopes and two vertical segments return false, so overlapping collinear
     * segments count as no crossing.
     */
    private boolean intersects(LineSegment a, LineSegment b) {
        PointBean pt = null;
        if (a.isVertical() && !b.isVertical()) {
            float x = a.getStart().px;
            float y = b.getSlope() * x + b.getIntercept();
            pt = new PointBean(x, y);
        } else if (!a.isVertical() && b.isVertical()) {
            float x = b.getStart().px;
            float y = a.getSlope() * x + a.getIntercept();
            pt = new PointBean(x, y);
        } else if (!a.isVertical() && !b.isVertical()) {
            if (a.getSlope() - b.getSlope() == 0) {
                return false;
            } else {
                // e.g. for y = x and y = -x + 4, x = (4 - 0) / (1 - (-1)) = 2 and y = 2.
                float x = (b.getIntercept() - a.getIntercept()) / (a.getSlope() - b.getSlope());
                float y = b.getSlope() * x + b.getIntercept();
                pt = new PointBean(x, y);
            }
        } else {
            return false;
        }
        return b.isWithinBounds(pt) && a.isWithinBounds(pt);
    }

    private LineSegment createRay(PointBean pt) {
        // The start sits left of the box by 1% of its width, at minY; for x from 0 to 100 and y
        // from 0 to 50 it is (-1, 0).
        float offset = (bounds.maxX - bounds.minX) / 100;
        PointBean offsetPt = new PointBean(bounds.minX - offset, bounds.minY);
        return new LineSegment(offsetPt, pt);
    }

    private boolean isInBoundingBox(PointBean pt) {
        return !(pt.px < bounds.minX || pt.px > bounds.maxX || pt.py < bounds.minY || pt.py > bounds.maxY);
    }

    public boolean contains(PointBean pt) {
        if (isInBoundingBox(pt)) {
            int numCrossings = 0;
            LineSegment ray = createRay(pt);
            // Every edge is tested, including the closing edge added by build().
            for (LineSegment edge : edges) {
                if (intersects(ray, edge)) {
                    numCrossings++;
                }
            }
            if (numCrossings % 2 == 1) {
                return true;
            }
        }
        return false;
    }

    public static class PolygonBuilder {
        private List<PointBean> points;
        private List<LineSegment> edges;
        private Bounds bounds;
        private boolean first;
        private boolean closed;

        public PolygonBuilder() {
            points = new ArrayList<>();
            edges = new ArrayList<>();
            bounds = null;
            first = true;
            closed = false;
        }

        private void validate() {
            if (points.size() < 3) {
                throw new RuntimeException("Polygon must have at least 3 points");
            }
        }

        private void updateBounds(PointBean pt) {
            // The first point sets all four limits, replacing Bounds' infinite defaults, and later
            // points only widen them; else-if is enough because after the first point max is never
            // below min.
            if (first) {
                this.bounds = new Bounds();
                this.bounds.maxX = pt.px;
                this.bounds.minX = pt.px;
                this.bounds.maxY = pt.py;
                this.bounds.minY = pt.py;
                first = false;
            } else {
                if (pt.px > this.bounds.maxX) {
                    this.bounds.maxX = pt.px;
                } else if (pt.px < this.bounds.minX) {
                    this.bounds.minX = pt.px;
                }
                if (pt.py > this.bounds.maxY) {
                    this.bounds.maxY = pt.py;
                } else if (pt.py < this.bounds.minY) {
                    this.bounds.minY = pt.py;
                }
            }
        }

        /**
         * Adding after build() starts a fresh polygon, with points, edges and bounds reset, so one
         * builder can be reused.
         */
        public PolygonBuilder addPoint(PointBean p) {
            if (closed) {
                points = new ArrayList<>();
                edges = new ArrayList<>();
                first = true;
                closed = false;
            }
            this.updateBounds(p);
            points.add(p);
            if (points.size() > 1) {
                LineSegment edge = new LineSegment(points.get(points.size() - 2), p);
                edges.add(edge);
            }
            return this;
        }

        /**
         * Throws RuntimeException for fewer than 3 points; the closed flag stops a second build()
         * from adding the closing edge again.
         */
        public Polygon build() {
            this.validate();
            if (!closed) {
                PointBean start = points.get(points.size() - 1);
                PointBean end = points.get(0);
                LineSegment edge = new LineSegment(start, end);
                edges.add(edge);
                closed = true;
            }
            return new Polygon(edges, bounds);
        }
    }

    private static class Bounds {
        public float maxX = Float.NEGATIVE_INFINITY;
        public float minX = Float.NEGATIVE_INFINITY;
        public float maxY = Float.NEGATIVE_INFINITY;
        public float minY = Float.NEGATIVE_INFINITY;
    }
}
