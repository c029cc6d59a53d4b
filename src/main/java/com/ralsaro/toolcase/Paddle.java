/*
 * Models a game paddle rectangle whose size and distance from the bottom come from integer
 * resources, starting horizontally centred. The caller sets mode and touchX, and each
 * updatePosition call moves the paddle horizontally so it is centred under the touch. reset puts
 * it back at its starting place.
 */
package com.ralsaro.toolcase;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;

public class Paddle {
    private RectF bounds;
    private float width;
    private float height;
    private float left;
    private float top;
    private float startX;
    private float startY;
    private int mode = 0;
    private float touchX;
    int screenWidth;

    public Paddle(Context context, int width, int height) {
        Resources r = context.getResources();
        this.width = r.getInteger(R.integer.paddle_width);
        this.height = r.getInteger(R.integer.paddle_height);

        // Example: screen width 1080 and paddle width 200 give left = 540 - 100 = 440. The screen
        // half uses integer division, so a width of 1081 also gives 540.
        this.left = width / 2 - this.width / 2;
        // The top edge sits paddle_offset above the bottom of the area.
        this.top = height - r.getInteger(R.integer.paddle_offset);

        startX = left;
        startY = top;

        screenWidth = width;

        this.bounds = new RectF(this.left, this.top, this.left + this.width, this.top + this.height);
    }

    public RectF getBounds() {
        return this.bounds;
    }

    /**
     * Returns a new rectangle 20 px taller at the bottom and leaves bounds unchanged.
     */
    public RectF getBoundsWithMargin() {
        return new RectF(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom + 20);
    }

    public void reset() {
        bounds = new RectF(startX, startY, startX + width, startY + height);
        left = startX;
        top = startY;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
    public void setTouchX(float xPos) {
        touchX = xPos;
    }

    public void updatePosition(long millis) {
        // Mode 1 clamps only the left edge and mode 2 only the right; other modes keep the paddle
        // still. Example for mode 2 with screen 1080, width 200 and touchX 1050: left becomes 950,
        // and 1150 exceeds 1080, so left becomes 880.
        if (mode == 1) {
            left = touchX - width /2;
            if (left < 0) {
                left = 0;
            }
        }
        if (mode == 2) {
            left = touchX - width /2;
            if (left + width > screenWidth) {
                left = screenWidth - width;
            }
        }
        // Only the horizontal edges change, and top and bottom stay as set.
        bounds.left = left;
        bounds.right = bounds.left + width;
    }
}
