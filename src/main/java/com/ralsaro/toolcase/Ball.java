package com.ralsaro.toolcase;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;

/**
 utility class for the Ball in game Brik
 */
public class Ball {
    // Ball Size
    float width = 20;
    float height = 20;
    int radius = 5;

    float centerX;
    float centerY;
    /**
     * The pivot is the centre before the latest advance. Edges run from it to a corner, so they
     * span the last move.
     */
    float pivotX;
    float pivotY;

    // Current speed
    float velocityX;
    float velocityY;

    // upper limit of the y velocity
    float maxSpeed;

    // offset of the pad from the bottom of the screen
    private int paddleOffset;

    // Define the rectangle around it is drawned the ball
    RectF bounds;

    // Start speed
    float startVelocityY;

    /**
     * Constructor
     *
     * @param context App context
     * @param width screen width
     * @param height screen height
     */
    public Ball(Context context, int width, int height) {
        // load config values

        Resources res = context.getResources();
        paddleOffset = res.getInteger(R.integer.paddle_offset);
        this.width = res.getInteger(R.integer.ball_size);
        this.height = res.getInteger(R.integer.ball_size);
        radius = res.getInteger(R.integer.ball_radius);
        // set x and y velocities
        velocityX = width / 4;
        // Negative, so the ball starts moving up.
        velocityY = -res.getInteger(R.integer.ball_velocity_y);
        startVelocityY = velocityY;
        // set maximum speed
        maxSpeed = 2 * height / 3; // maximum speed is 2/3rds of the screen height
        // define starting bounds
        bounds = new RectF();
        // Get center
        centerX = Math.round(bounds.centerX());
        centerY = Math.round(bounds.centerY());
        // bounds is still empty, so the centre and pivot are 0 until resetPosition or a setter
        // places the ball.
        pivotX = centerX;
        pivotY = centerY;
    }

    /**
     * top mutator. Sets bottom according to size
     *
     * @param top new top of bounds
     */
    public void setTop(float top) {
        bounds.top = top;
        bounds.bottom = top + height;
        // The pivot moves with the centre, so edges built right after a setter start at the new
        // centre instead of spanning a move.
        pivotX = bounds.centerX();
        pivotY = bounds.centerY();
        centerX = bounds.centerX();
        centerY = bounds.centerY();
    }

    /**
     * right mutator. Sets left according to size
     *
     * @param right new right of bounds
     */
    public void setRight(float right) {
        bounds.left = right - width;
        bounds.right = right;
        pivotX = bounds.centerX();
        pivotY = bounds.centerY();
        centerX = bounds.centerX();
        centerY = bounds.centerY();
    }

    /**
     * left mutator. Sets right according to size
     *
     * @param left the new left of bounds
     */
    public void setLeft(float left) {
        bounds.left = left;
        bounds.right = left + width;
        pivotX = bounds.centerX();
        pivotY = bounds.centerY();
        centerX = bounds.centerX();
        centerY = bounds.centerY();
    }

    /**
     * bottom mutator. Sets top according to size
     *
     * @param bottom the new bottom of bounds
     */
    public void setBottom(float bottom) {
        bounds.bottom = bottom;
        bounds.top = bottom - height;
        pivotX = bounds.centerX();
        pivotY = bounds.centerY();
        centerX = bounds.centerX();
        centerY = bounds.centerY();
    }

    /**
     * Place the left of the ball
     *
     * @param left the new placementleft
     */
    public void placeLeft(float left) {
        bounds.left = left;
        bounds.right = left + width;

        pivotX = bounds.centerX();
        pivotY = bounds.centerY();
        centerX = bounds.centerX();
        centerY = bounds.centerY();
    }

    /***
     *
     * @return the horizontal direction of the ball.
     * -1 for left, 1 for right
     */
    public int getHorizontalDirection() {
        // Zero velocity counts as right. getVerticalDirection likewise counts zero as down.
        return (velocityX < 0) ? -1 : 1;
    }

    /***
     *
     * @return the vertical direction of the ball.
     * -1 for up, 1 for down
     */
    public int getVerticalDirection() {
        return (velocityY < 0) ? -1 : 1;
    }

    /**
     * Edge facing the direction of travel
     *
     * @return segment representing the leading edge
     */
    public Segment getLeadingEdge() {
        if (getVerticalDirection() == -1) { // UP
            if (getHorizontalDirection() == -1) { // LEFT
                return new Segment(pivotX, pivotY, bounds.left, bounds.top); //top left
            } else { // RIGHT
                return new Segment(pivotX, pivotY, bounds.right, bounds.top); //top right
            }
        } else { // DOWN
            if (getHorizontalDirection() == -1) { // LEFT
                return new Segment(pivotX, pivotY, bounds.left, bounds.bottom); //bottom left
            } else { //RIGHT
                return new Segment(pivotX, pivotY, bounds.right, bounds.bottom); //bottom right
            }
        }
    }

    /**
     * @return top-left edge of ball
     */
    public Segment getTopLeftEdge() {
        return new Segment(pivotX, pivotY, bounds.left, bounds.top);
    }

    /**
     * @return bottom-left edge of ball
     */
    public Segment getBottomLeftEdge() {
        return new Segment(pivotX, pivotY, bounds.left, bounds.bottom);
    }

    /**
     * @return top-right edge of ball
     */
    public Segment getTopRightEdge() {
        return new Segment(pivotX, pivotY, bounds.right, bounds.top);
    }

    /**
     * @return bottom-right edge of ball
     */
    public Segment getBottomRightEdge() {
        return new Segment(pivotX, pivotY, bounds.right, bounds.bottom);
    }

    /**
     * @return radius of the ball
     */
    public int getRadius() {
        return radius;
    }

    /**
     * @return rectangle bounding the ball
     */
    public RectF getBounds() {
        return bounds;
    }

    /**
     * Increase horizontal velocity by 20%
     */
    public void speedUpX() {
        // No upper limit, unlike speedUpY.
        velocityX *= 1.2f;
    }

    /**
     * Increase vertical velocity by 10%, limited to maxSpeed
     */
    public void speedUpY() {
        // Example: with maxSpeed 1280, -1200 would become -1320, so it is clamped to -1280 and
        // keeps its sign.
        if (Math.abs(velocityY * 1.1f) < maxSpeed) {
            velocityY *= 1.1f;
        } else {
            velocityY = maxSpeed * Math.signum(velocityY);
        }
    }

    /**
     * Reset position to centre
     *
     * @param width screen width
     * @param height screen height
     * @param velY reset velY to default start value
     */
    public void resetPosition(int width, int height, boolean velY) {
        // Centres the ball horizontally and rests its bottom paddleOffset above the screen bottom.
        // Example: width 1080 with ball size 20 gives left 530 and right 550. width / 2 uses
        // integer division.
        bounds.left = width / 2 - this.width / 2;
        bounds.top = height - paddleOffset - this.height;
        bounds.right = width / 2 + this.width / 2;
        bounds.bottom = height - paddleOffset;

        // With false, the current vertical speed and direction are kept. velocityX is never reset
        // here.
        if (velY) {
            velocityY = startVelocityY;
        }

        pivotX = bounds.centerX();
        pivotY = bounds.centerY();
        centerX = bounds.centerX();
        centerY = bounds.centerY();
    }

    /**
     * Reverse horizontal direction
     */
    public void reverseX() {
        velocityX = -velocityX;
    }

    /**
     * Reverse vertical direction
     */
    public void reverseY() {
        velocityY = -velocityY;
    }

    /**
     * Set the ball to move to the left or the right
     *
     * @param dir true to move to the right, false to the left
     */
    public void setDirectionX(boolean dir) {
        if (dir) {
            // Only the sign changes; the magnitude is kept.
            velocityX = Math.abs(velocityX);
        } else {
            velocityX = -Math.abs(velocityX);
        }
    }

    /**
     * Advance the ball
     *
     * @param millis time in milliseconds since last advancement
     */
    public void advance(long millis) {
        // Use at least 15 ms as elapsed time to limit the step size
        millis = Math.max(millis, 15);
        // move
        pivotX = centerX;
        // Saves the centre from before this move as the start point that getLeadingEdge uses.
        pivotY = centerY;
        // Velocity is divided by the elapsed milliseconds. Example: velocityX 270 over 15 ms moves
        // the ball 18 px.
        bounds.left += velocityX / millis;
        bounds.top += velocityY / millis;
        bounds.right = bounds.left + width;
        bounds.bottom = bounds.top + height;


        // The centre is rounded to whole pixels.
        centerX = Math.round(bounds.centerX());
        centerY = Math.round(bounds.centerY());

    }
}
