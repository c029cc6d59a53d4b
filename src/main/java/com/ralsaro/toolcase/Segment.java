package com.ralsaro.toolcase;

/**
 * Class to represent a segment and some functions utiles
 * to manage segment interaction
 */
public class Segment {
    double x1, y1, x2, y2;

    /**
     * Constructor
     * @param x1 first coordinate
     * @param y1 first coordinate
     * @param x2 last coordinate
     * @param y2 last coordinate
     */
    public Segment(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /***
     * Check if the segments effectively intersect.
     *
     * @param q1x x coordinate of start point of q
     * @param q1y y coordinate of start point of q
     * @param q2x x coordinate of end point of q
     * @param q2y y coordinate of end point of q
     * @param r1x x coordinate of start point of r
     * @param r1y y coordinate of start point of r
     * @param r2x x coordinate of end point of r
     * @param r2y y coordinate of end point of r
     * @return true if they intersect, false if they don't intersect.
     */
    public static boolean segmentsIntersect(double q1x, double q1y, double q2x, double q2y,
                                            double r1x, double r1y, double r2x, double r2y) {
        double p1 = orientation(q1x, q1y, q2x, q2y, r1x, r1y);
        double p2 = orientation(q1x, q1y, q2x, q2y, r2x, r2y);

        // A product of 0, from an endpoint lying on the other segment's line, does not stop the
        // check.
        if (p1 * p2 > 0) return false; // points r1, r2 are both to the left, or both to the right of the segment
        // or, one of the points is on the segment

        p1 = orientation(r1x, r1y, r2x, r2y, q1x, q1y);
        p2 = orientation(r1x, r1y, r2x, r2y, q2x, q2y);

        if (p1 * p2 > 0) return false; // points q1, q2 are both to the left, or both to the right of r

        // Touching or shared endpoints count as an intersection.
        return true;
    }

    /**
     * Find out if the segments intersect.
     *
     * @param q the first Segment
     * @param r the second Segment
     * @return true if they intersect, false if they don't intersect.
     */
    public static boolean intersects(Segment q, Segment r) {
        return segmentsIntersect(q.x1, q.y1, q.x2, q.y2, r.x1, r.y1, r.x2, r.y2);
    }

    /**
     * Return the orientation of the point, X1Y1 to X2Y2
     * @param x1 first point 1 coordinate
     * @param y1 first point 1 coordinate
     * @param x2 first point 2 coordinate
     * @param y2 first point 2 coordinate
     * @param px point coordinate
     * @param py point coordinate
     * @return -1, 0 or 1 depending on the side of the point
     */
    public static int orientation(double x1, double y1, double x2, double y2, double px, double py) {
        // The sign of the cross product gives the side of the line. Example: for segment
        // (0,0)-(10,0) and point (5,-5), 5*0 - (-5)*10 = 50, giving 1.
        double orientation = (px - x1) * (y2 - y1) - (py - y1) * (x2 - x1);

        // This is an exact zero test on doubles, so nearly collinear points still get a side.
        if (orientation == 0) { //co-linear
            // For collinear points, a negative dot product means the point lies before the start
            // (-1). Past the end, the second dot product is positive (1). On the segment, the
            // result is 0.
            orientation = (x2 - x1) * (px - x1) + (y2 - y1) * (py - y1); //dot product
            if (orientation > 0) {
                orientation = (x2 - x1) * (px - x2) + (y2 - y1) * (py - y2); //dot product
                orientation = (orientation < 0) ? 0 : orientation;
            }
        }

        return (orientation < 0) ? -1 : (orientation > 0) ? 1 : 0;
    }
}
