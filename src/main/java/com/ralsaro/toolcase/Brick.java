package com.ralsaro.toolcase;

import android.graphics.RectF;

/**
 * Represents a brick
 */
public class Brick {
    /**
     * Colour of the brick
     */
    private int color;

    /**
     * Bounds of the brick
     */
    private RectF bounds;

    /**
     * True if the brick is on the table
     */
    private boolean alive = true;

    /**
     * Initialise the brick
     *
     * @param rowNumber        Row number
     * @param columnNumber     Number of the column
     * @param columnWidth      Width of columns
     * @param columnSpan       Number of column the brick touches
     * @param rowHeight        Height of rows
     * @param color            Colour of the brick
     */
    public Brick(int rowNumber, int columnNumber, int columnWidth, int columnSpan, int rowHeight, int color) {
        int marginGap = 1;
        int controlsGap = 70;
        // Bricks start at least 70 px down, or one row height down if that is taller.
        int padding = Math.max(rowHeight, controlsGap);

        this.color = color;

        // Example: columnWidth 100, rowHeight 40, column 2, row 0 and span 1 give left 201, top
        // 71, right 299, bottom 109. A span of 2 gives right 400, covering the inner gap.
        bounds = new RectF(
                columnNumber * columnWidth + marginGap,
                padding + rowNumber * rowHeight + marginGap,
                columnNumber * columnWidth + columnSpan * columnWidth + (columnSpan - 1) * marginGap - marginGap,
                padding + rowNumber * rowHeight + rowHeight - marginGap
        );
    }

    /**
     * Default Constructor
     */
    public Brick() {
        // bounds stays null and color stays 0.
        alive = false;
    }

    /**
     * @return colour of the brick
     */
    public int getColor() {
        return color;
    }

    /**
     * @return Bounds of the brick
     */
    public RectF getBounds() {
        return bounds;
    }

    /**
     * @return True if the brick is alive
     */
    public boolean isAlive() {
        return alive;
    }

    /**
     * Call it to kill the brick
     */
    public void kill() {
        alive = false;
    }
}
