/*
 * Tests the breakout game's paddle, ball, brick and lives rules on a fixed 360x640 dp screen at
 * xxhdpi density. This gives screen sizes and brick positions that are the same on every run.
 * setUp only creates the activity, starts the game unpaused and gives the view a holder backed by
 * a texture surface, so drawFrame has a real canvas to lock. Each test places the ball or finger,
 * runs one frame with updateGame, then checks bounds, velocity, score or lives.
 */
package com.ralsaro.toolcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BreakoutActivityTest {

    BreakoutActivity activity;
    BreakoutActivity.GameView game;

    @Before
    public void setUp() {
        // Only create runs, so no further lifecycle step touches the game before the test drives
        // it frame by frame.
        activity = Robolectric.buildActivity(BreakoutActivity.class).create().get();
        game = activity.gameView;
        // Each test starts unpaused. Losing a ball pauses the game again, as the lives test
        // checks.
        game.paused = false;
        // The host has no display surface: frames are drawn to one made from a texture.
        Surface surface = new Surface(new SurfaceTexture(0));
        game.holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }

            @Override
            public Canvas lockCanvas() {
                return surface.lockCanvas(null);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                surface.unlockCanvasAndPost(canvas);
            }
        };
    }

    void touch(int action, float x, float y) {
        // Down time, event time and meta state are all zero. Only the action and the position
        // matter here.
        game.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Puts the ball with its left edge at x and its top at y, moving by (dx, dy) in the next frame of 15 ms. */
    void ball(float x, float y, float dx, float dy) {
        game.ball.setLeft(x);
        game.ball.setTop(y);
        game.ball.velocityX = dx * 15;
        game.ball.velocityY = dy * 15;
    }

    @Test
    public void paddleFollowsTheFingerWithinTheScreen() {
        float width = game.paddle.getBounds().width();
        touch(MotionEvent.ACTION_MOVE, game.screenWidth, 300);
        game.updateGame();
        // A finger at the right edge clamps the paddle so its right side meets the screen edge. A
        // finger at 0 puts its left side at 0. In between, the paddle centres under the finger to
        // within a pixel.
        assertEquals(game.screenWidth - width, game.paddle.getBounds().left, 0);
        touch(MotionEvent.ACTION_MOVE, 0, 300);
        game.updateGame();
        assertEquals(0, game.paddle.getBounds().left, 0);
        touch(MotionEvent.ACTION_MOVE, game.screenWidth / 2f, 300);
        game.updateGame();
        assertEquals(game.screenWidth / 2f, game.paddle.getBounds().centerX(), 1);
    }

    @Test
    public void ballMovedByAdvanceKeepsItsSizeAndBouncesOffThePaddle() {
        RectF paddle = game.paddle.getBounds();
        float size = game.ball.getBounds().height();
        // The ball's bottom starts 1 px above the paddle and it moves 10 px down in one frame. The
        // test expects it to end 2 px above the paddle with an upward velocity and its size
        // unchanged.
        ball(paddle.centerX(), paddle.top - size - 1, 2, 10);
        game.updateGame();
        assertEquals(size, game.ball.getBounds().height(), 0);
        assertTrue(game.ball.velocityY < 0);
        assertEquals(paddle.top - 2, game.ball.getBounds().bottom, 0);
    }

    @Test
    public void ballGoingUpBreaksTheBrickAboveAndScoresTen() {
        // The ball starts 5 px under the brick's bottom and moves 10 px up, so it crosses into the
        // brick during the frame. It should come to rest 2 px below the brick and turn downward.
        Brick brick = game.bricks[21][2];
        ball(brick.getBounds().left, brick.getBounds().bottom + 5, 2, -10);
        game.updateGame();
        assertFalse(brick.isAlive());
        assertEquals(10, game.score);
        assertEquals(game.brickCount - 1, game.bricksLeft);
        assertEquals(brick.getBounds().bottom + 2, game.ball.getBounds().top, 0);
        assertTrue(game.ball.velocityY > 0);
    }

    @Test
    public void ballComingDownLeftOntoABrickBouncesUpOffItsTop() {
        Brick brick = game.bricks[0][2];
        float size = game.ball.getBounds().height();
        // Coming down and to the left, 3 px inside the brick's left edge, the ball hits the top
        // rather than the side. It ends 2 px above the brick and turns up.
        ball(brick.getBounds().left + 3, brick.getBounds().top - size - 5, -2, 10);
        game.updateGame();
        assertFalse(brick.isAlive());
        assertEquals(brick.getBounds().top - 2, game.ball.getBounds().bottom, 0);
        assertTrue(game.ball.velocityY < 0);
    }

    @Test
    public void threeLostBallsEndTheGameWithRestartAndQuit() {
        for (int life = 2; life >= 0; life--) {
            // Starting 5 px above the bottom and moving 10 px down, the ball leaves the screen
            // within one frame. Each loss drops lives by one and pauses.
            ball(10, game.screenHeight - 5, 0, 10);
            game.updateGame();
            assertEquals(life, game.lives);
            assertTrue(game.paused);
        }
        // A frame is drawn before touching, and the test asserts gameEnded only after it. The
        // restart and quit rectangles are then read at their centres.
        game.drawFrame();
        assertTrue(game.gameEnded);

        touch(MotionEvent.ACTION_DOWN, game.restartRect.centerX(), game.restartRect.centerY());
        assertEquals(3, game.lives);
        assertFalse(game.gameEnded);

        // Lives and pause are forced so the next frame shows the end screen again. The quit button
        // is then checked there.
        game.lives = 0;
        game.paused = true;
        game.drawFrame();
        touch(MotionEvent.ACTION_DOWN, game.quitRect.centerX(), game.quitRect.centerY());
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
