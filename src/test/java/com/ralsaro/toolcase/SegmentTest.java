/*
 * Checks Segment.intersects against the edge from (0,0) to (10,0) with six cases.
 */
package com.ralsaro.toolcase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SegmentTest {

    @Test
    public void crossingTouchingAndOverlappingSegmentsIntersectButApartOnesDoNot() {
        Segment edge = new Segment(0, 0, 10, 0);
        assertTrue(Segment.intersects(edge, new Segment(5, -5, 5, 5)));
        // This one shares only the endpoint (10,0), and it still counts.
        assertTrue(Segment.intersects(edge, new Segment(10, 0, 12, 7)));
        assertTrue(Segment.intersects(edge, new Segment(8, 0, 14, 0)));
        // This one is on the same line but starts 1 past the edge's end, so it does not count.
        // Neither does the parallel segment at y=1, nor the vertical one that stops at y=1.
        assertFalse(Segment.intersects(edge, new Segment(11, 0, 14, 0)));
        assertFalse(Segment.intersects(edge, new Segment(0, 1, 10, 1)));
        assertFalse(Segment.intersects(edge, new Segment(5, 1, 5, 5)));
    }
}
