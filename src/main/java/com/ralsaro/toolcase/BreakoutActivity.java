/*
 * Runs a single-screen brick-breaking game inside an activity and offers a full-screen video ad
 * between games. The activity owns a SurfaceView subclass with its own thread. On each pass that
 * thread calls updateGame, unless the game is paused, and then drawFrame. onResume starts the
 * thread and onPause joins it, while touch events arrive on the UI thread and change the paddle
 * mode, the paused flag and the end-screen choice, so both threads share score, lives, paused,
 * gameEnded and the brick grid. Restart and quit both go through an ad when one is ready, and
 * pendingAction tells the shared callback which of the two to carry out once the ad is done.
 */
package com.ralsaro.toolcase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.unity3d.ads.UnityAds;

import java.io.IOException;

public class BreakoutActivity extends Activity {

    /**
     * The step to take once an ad finishes: rebuild the level, or go back to AboutActivity.
     */
    enum GameAction {ACTION_RESTART, ACTION_QUIT}

    /**
     * Created in onCreate and handed to UnityAds.initialize; being static, one value is shared by
     * every instance of this activity.
     */
    static UnityAdsHelper adManager;
    static UnityAdsHelper.AdCallback adCallback;
    /**
     * Set just before an ad is shown and read by adCallback when the ad finishes; it defaults to
     * restart.
     */
    private GameAction pendingAction = GameAction.ACTION_RESTART;

    GameView gameView;

    /**
     * When the "video" placement is ready, leaving plays an ad first, with the quit action
     * recorded so the callback opens AboutActivity afterwards; otherwise AboutActivity opens at
     * once. FLAG_ACTIVITY_CLEAR_TOP brings an existing AboutActivity forward and finishes the
     * activities above it in the task, instead of stacking a new copy.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (UnityAds.isReady("video")) {
            pendingAction = GameAction.ACTION_QUIT;
            adManager.showAd(adCallback);
        } else {
            Intent i = new Intent(getApplicationContext(), AboutActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /**
     * The game view is the only child of a vertical LinearLayout; the callback is created last but
     * only runs after an ad ends, when gameView already exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new GameView(this);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        adManager = new UnityAdsHelper(this);
        // The helper is also passed as the SDK's listener, and the last argument takes debug mode
        // from the helper's debugMode flag.
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", adManager, UnityAdsHelper.debugMode);
        mainLayout.addView(gameView);
        setContentView(mainLayout);
        // Whatever the finish state, the pending action is carried out: quit opens AboutActivity,
        // and restart rebuilds the level and clears gameEnded so taps are no longer routed to the
        // end-screen buttons.
        adCallback = new UnityAdsHelper.AdCallback() {
            @Override
            public void onFinished(UnityAds.FinishState finishState) {
                if (pendingAction == GameAction.ACTION_QUIT) {
                    Intent i = new Intent(getApplicationContext(), AboutActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } else {
                    gameView.buildLevel();
                    gameView.gameEnded = false;
                }
            }
        };
    }

    /**
     * Blocks until the game thread has left its loop, so no frame is updated or drawn while the
     * activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        gameView.stopGame();
    }

    /**
     * A new thread is made on every resume, because a Java Thread cannot be started twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        gameView.startGame();
    }

    /**
     * Frees the loaded sounds; onPause has already joined the game thread by this point in the
     * lifecycle.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        gameView.soundPool.release();
    }

    /**
     * Game state, rendering and input for one game: run is the loop body of gameThread, and the
     * constructor measures the screen, creates paddle, ball and sounds, then builds the first
     * level.
     */
    class GameView extends SurfaceView implements Runnable {

        Thread gameThread = null;
        SurfaceHolder holder;
        /**
         * volatile because the UI thread clears it in stopGame, and the game thread must see that
         * change to leave run's loop.
         */
        volatile boolean running;
        Canvas canvas;
        Paint paint;
        /**
         * Frames per second, measured by run from the previous pass and passed to paddle and ball
         * on each update; it stays 0 until a pass takes at least 1 ms.
         */
        long fps;
        private long timeThisFrame;
        /**
         * The drawable area; screenHeight is the display height less 50 dp, and a ball below it
         * costs a life.
         */
        int screenWidth;
        int screenHeight;
        /**
         * Starts true, so the ball waits for a first touch; it is set again after each lost life
         * and on a win.
         */
        boolean paused = true;
        Paddle paddle;
        Ball ball;
        /**
         * One array per level row, 22 rows in all; each row holds one Brick per token, so rows
         * differ in length even though every row spans 22 columns.
         */
        Brick[][] bricks = new Brick[22][];
        /**
         * The number of real bricks in the level, used by the win check and by the half-way
         * speed-up; X gaps are not counted.
         */
        int brickCount = 0;
        int bricksLeft = 0;
        int brickHits = 0;
        SoundPool soundPool;
        /**
         * Each sound id stays -1 when loading stops before that sound.
         */
        int paddleSoundId = -1;
        int wallSoundId = -1;
        int sideWallSoundId = -1;
        int loseLifeSoundId = -1;
        int explodeSoundId = -1;
        int score = 0;
        int lives = 3;
        /**
         * Starting values; the constructor replaces the three text sizes from integer resources,
         * while the corner radii keep these values.
         */
        int scoreTextSize = 40;
        int headerTextSize = 80;
        int buttonTextSize = 50;
        int buttonCornerRadius = 25;
        int brickCornerRadius = 5;
        /**
         * Set by drawFrame when it draws the win or game-over screen; while it is set, a tap is
         * tested against restartRect and quitRect.
         */
        boolean gameEnded = false;
        /**
         * Button hit areas, replaced on each frame that draws the end screen, so they match the
         * last buttons drawn.
         */
        RectF restartRect;
        RectF quitRect;


        public GameView(Context context) {
            super(context);
            holder = getHolder();
            paint = new Paint();
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
            // Keeps 50 dp clear at the bottom, for example 100 px on a screen with an xdpi of 320
            // (see dpToPx).
            screenHeight -= dpToPx(50);
            paddle = new Paddle(context, screenWidth, screenHeight);
            ball = new Ball(context, screenWidth, screenHeight);
            // Up to 10 sounds can play at once on the music stream; the last argument is the
            // sample-rate quality.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            // One IOException stops the loading, so that sound and every later one keep the id -1.
            // SoundPool loads from its own duplicate of a descriptor, so each is closed once loaded.
            try {
                AssetManager assetManager = context.getAssets();
                AssetFileDescriptor descriptor;
                descriptor = assetManager.openFd("beep1.ogg");
                paddleSoundId = soundPool.load(descriptor, 0);
                descriptor.close();
                descriptor = assetManager.openFd("beep2.ogg");
                wallSoundId = soundPool.load(descriptor, 0);
                descriptor.close();
                descriptor = assetManager.openFd("beep3.ogg");
                sideWallSoundId = soundPool.load(descriptor, 0);
                descriptor.close();
                descriptor = assetManager.openFd("loseLife.ogg");
                loseLifeSoundId = soundPool.load(descriptor, 0);
                descriptor.close();
                descriptor = assetManager.openFd("explode.ogg");
                explodeSoundId = soundPool.load(descriptor, 0);
                descriptor.close();
            } catch (IOException e) {
                Log.e("error", "failed to load sound files");
            }
            // Text sizes come from resources, so they can differ per screen configuration.
            scoreTextSize = context.getResources().getInteger(R.integer.textsize_score);
            headerTextSize = context.getResources().getInteger(R.integer.textsize_header);
            buttonTextSize = context.getResources().getInteger(R.integer.textsize_button);
            // buildLevel places the ball and sizes bricks from the screen width, so it has to run
            // after both are set.
            buildLevel();
        }

        // Convert density-independent pixel unit to pixel.
        private int dpToPx(int dp) {
            // Scales by the screen's measured horizontal dpi over 160, the baseline density: at an
            // xdpi of 320, 50 dp gives 50 × 2 = 100 px.
            float px = dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
            return Math.round(px);
        }

        // Draw the quit button, sized like the restart button
        private void drawFixedButton(String text, int initialX, int initialY, int textSize) {
            paint.setColor(Color.argb(255, 0, 0, 0));
            paint.setTextSize(textSize);
            // The width comes from "Restart" rather than from text: both buttons are that label's
            // width plus 50 at the same text size.
            float bWidth = paint.measureText("Restart") + 50;
            float left = initialX - bWidth / 2;
            float right = initialX + bWidth / 2;
            // The box runs from one text size above the baseline to 20 px below it; with 50 px
            // text that is y - 50 to y + 20, or 70 px tall.
            int top = initialY - textSize;
            int bottom = initialY + 20;
            // Stored on each draw so that onTouchEvent tests taps against the button's current
            // position.
            quitRect = new RectF(left, top, right, bottom);
            // A black fill, then a 2 px cyan outline on the same rect; the style is then set back
            // to FILL because paint is shared by every draw call.
            canvas.drawRoundRect(quitRect, buttonCornerRadius, buttonCornerRadius, paint);
            paint.setColor(Color.argb(255, 0, 221, 255));
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(quitRect, buttonCornerRadius, buttonCornerRadius, paint);
            paint.setStyle(Paint.Style.FILL);
            // The label is centred on initialX by measuring it, with its baseline at initialY.
            float tWidth = paint.measureText(text);
            float x = initialX - tWidth / 2;
            int y = initialY;
            paint.setColor(Color.argb(255, 255, 255, 255));
            canvas.drawText(text, x, y, paint);
        }

        // Draw the restart button, sized to fit its text
        private void drawButton(String text, int initialX, int initialY, int textSize) {
            paint.setColor(Color.argb(255, 0, 0, 0));
            paint.setTextSize(textSize);
            // The box is 50 px wider than the text, 25 px on each side.
            float tWidth = paint.measureText(text);
            float bWidth = tWidth + 50;
            float left = (initialX - bWidth / 2);
            float right = (initialX + bWidth / 2);
            float top = initialY - textSize;
            float bottom = initialY + 20;
            // Saved for hit-testing in onTouchEvent.
            restartRect = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(restartRect, buttonCornerRadius, buttonCornerRadius, paint);
            paint.setColor(Color.argb(255, 0, 221, 255));
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(restartRect, buttonCornerRadius, buttonCornerRadius, paint);
            paint.setStyle(Paint.Style.FILL);
            float x = (initialX - tWidth / 2);
            float y = initialY;
            paint.setColor(Color.argb(255, 255, 255, 255));
            canvas.drawText(text, x, y, paint);
        }

        // Draw a banner with the given text, with room for the buttons below it
        private void drawBanner(String text, int initialX, int initialY, int textSize) {
            paint.setColor(Color.argb(255, 0, 0, 0));
            paint.setTextSize(textSize);
            float tWidth = paint.measureText(text);
            float bWidth = tWidth + 70;
            float left = (initialX - bWidth / 2);
            float right = (initialX + bWidth / 2);
            // The box starts 1.5 text sizes above the baseline and ends 5 below it, leaving room
            // for the buttons that drawFrame places 1.5 and 3 header sizes lower. With the
            // starting header size of 80 and button size of 50, the banner runs from y - 120 to y
            // + 400, the restart box from y + 70 to y + 140, and the quit box from y + 190 to y +
            // 260.
            float top = initialY - textSize * 1.5f;
            float bottom = initialY + textSize * 5;
            RectF banner = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(banner, buttonCornerRadius, buttonCornerRadius, paint);
            paint.setColor(Color.argb(255, 0, 221, 255));
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(banner, buttonCornerRadius, buttonCornerRadius, paint);
            paint.setStyle(Paint.Style.FILL);
            float x = (initialX - tWidth / 2);
            float y = initialY;
            paint.setColor(Color.argb(255, 255, 255, 255));
            canvas.drawText(text, x, y, paint);
        }

        /**
         * Builds the brick grid from a text layout, re-places the ball and resets score, lives and
         * counters. Each row is a comma-separated list of tokens: X is an empty one-column gap, B,
         * W and C are one-column bricks in blue, white and cyan, and BB, WW and CC are the same
         * two columns wide. The columns of each row add up to 22.
         */
        public void buildLevel() {
            String[] level = {
                    "X, X, BB, BB, BB, BB, BB, BB, BB, BB, BB, X, X",
                    "X, B, BB, BB, BB, BB, BB, BB, BB, BB, BB, B, X",
                    "BB, BB, BB, BB, BB, BB, B, W, W, W, BB, BB, BB",
                    "BB, BB, BB, BB, BB, BB, W, W, W, B, BB, BB, BB",
                    "BB, BB, BB, BB, BB, B, W, W, W, BB, BB, BB, BB",
                    "BB, BB, BB, BB, BB, W, W, W, BB, BB, BB, W, BB",
                    "BB, BB, BB, BB, BB, W, W, W, BB, BB, B, W, W, BB",
                    "BB, BB, BB, BB, BB, W, W, W, BB, BB, W, W, W, BB",
                    "BB, BB, BB, BB, BB, B, W, W, W, BB, W, W, W, B, BB",
                    "BB, BB, BB, BB, BB, W, W, W, W, W, W, W, W, W, B, BB",
                    "BB, BB, BB, BB, B, W, W, W, W, W, W, W, W, W, BB, BB",
                    "BB, BB, BB, BB, W, W, W, W, W, B, W, W, BB, BB, BB",
                    "BB, BB, BB, B, W, W, W, W, W, BB, BB, BB, BB, BB",
                    "BB, BB, BB, W, W, W, W, W, B, BB, BB, BB, BB, BB",
                    "BB, BB, B, W, W, W, W, W, BB, BB, BB, BB, BB, BB",
                    "BB, BB, W, W, W, W, W, B, BB, BB, BB, C, B, C, B, BB",
                    "BB, B, W, W, W, W, W, BB, BB, BB, B, C, C, C, C, C, BB",
                    "BB, W, W, W, W, W, B, BB, BB, BB, BB, C, B, C, B, BB",
                    "BB, B, W, W, W, BB, BB, BB, BB, B, C, C, C, C, C, BB",
                    "BB, BB, W, B, BB, BB, BB, BB, BB, C, B, C, B, BB",
                    "X, B, BB, BB, BB, BB, BB, BB, BB, BB, BB, B, X",
                    "X, X, BB, BB, BB, BB, BB, BB, BB, BB, BB, X, X"};
            // The ball is placed again before the bricks are laid out; the third argument is true
            // here and false after a lost life.
            ball.resetPosition(screenWidth, screenHeight, true);
            // One column is a 22nd of the screen width in whole pixels, e.g. 1080 / 22 = 49, so
            // the grid spans 1078 px and leaves 2 px on the right.
            int w = screenWidth / 22;
            int row = 0;
            brickCount = 0;
            for (String s : level) {
                // Spaces are removed so that splitting on bare commas gives tokens that match the
                // case labels.
                s = s.replace(" ", "");
                String[] tokens = s.split(",");
                // The row array is sized by token count, not by columns: row 0 has 13 tokens
                // covering 2 + 9 × 2 + 2 = 22 columns.
                bricks[row] = new Brick[tokens.length];
                // Horizontal position of the next brick, in columns
                int column = 0;
                for (int i = 0; i < tokens.length; i++) {
                    switch (tokens[i]) {
                        // An X gets a Brick built with no arguments, so the slot is filled; it is
                        // left out of brickCount.
                        case "X":
                            bricks[row][i] = new Brick();
                            column++;
                            break;
                        case "B":
                            // Each brick gets its row, its starting column and the column width w;
                            // the fourth argument is 1 or 2, matching how far column advances.
                            bricks[row][i] = new Brick(row, column, w, 1, w, Color.argb(255, 7, 55, 99));
                            // A two-column brick still adds only one to brickCount, since it dies
                            // on one hit and scores 10 like any other brick.
                            brickCount++;
                            column++;
                            break;
                        case "BB":
                            bricks[row][i] = new Brick(row, column, w, 2, w, Color.argb(255, 7, 55, 99));
                            brickCount++;
                            column += 2;
                            break;
                        case "W":
                            bricks[row][i] = new Brick(row, column, w, 1, w, Color.argb(255, 255, 255, 255));
                            brickCount++;
                            column++;
                            break;
                        case "WW":
                            bricks[row][i] = new Brick(row, column, w, 2, w, Color.argb(255, 255, 255, 255));
                            brickCount++;
                            column += 2;
                            break;
                        case "C":
                            bricks[row][i] = new Brick(row, column, w, 1, w, Color.argb(255, 0, 221, 255));
                            brickCount++;
                            column++;
                            break;
                        case "CC":
                            bricks[row][i] = new Brick(row, column, w, 2, w, Color.argb(255, 0, 221, 255));
                            brickCount++;
                            column += 2;
                            break;
                        default:
                            break;
                    }
                }
                row++;
            }
            // bricksLeft, the hit count, score and lives all restart with the level, so buildLevel
            // alone also serves as a full restart.
            bricksLeft = brickCount;
            brickHits = 0;
            score = 0;
            lives = 3;
        }

        /**
         * Renders one frame and, when reached, the win or game-over screen; it is called on every
         * loop pass, even while paused, so the end screen and the waiting ball stay visible.
         */
        public void drawFrame() {
            // No canvas can be locked before the surface exists or after it is destroyed, so such
            // passes draw nothing.
            if (holder.getSurface().isValid()) {
                canvas = holder.lockCanvas();
                canvas.drawColor(Color.argb(255, 0, 0, 0));
                paint.setColor(Color.argb(255, 255, 255, 255));
                canvas.drawRoundRect(paddle.getBounds(), brickCornerRadius, brickCornerRadius, paint);
                canvas.drawCircle(ball.getBounds().centerX(), ball.getBounds().centerY(), ball.getRadius(), paint);
                paint.setColor(Color.argb(255, 7, 55, 99));
                // Only bricks that report alive are drawn, each in its own colour.
                for (int i = 0; i < 22; i++) {
                    for (int j = 0; j < bricks[i].length; j++) {
                        try {
                            if (bricks[i][j].isAlive()) {
                                paint.setColor(bricks[i][j].getColor());
                                canvas.drawRoundRect(bricks[i][j].getBounds(), brickCornerRadius, brickCornerRadius, paint);
                            }
                        } catch (Exception ignored) {

                        }
                    }
                }
                paint.setColor(Color.argb(255, 255, 255, 255));
                paint.setColor(Color.argb(255, 255, 255, 255));

                paint.setTextSize(scoreTextSize);
                // Score and lives sit at the top left, with the baseline 50 px down.
                canvas.drawText("Score: " + score + "   Lives: " + lives, 10, 50, paint);
                // The win test: score only grows in onBrickHit, by 10 for each alive brick killed,
                // so it reaches brickCount × 10 once every counted brick is gone.
                if (score == brickCount * 10) {
                    gameEnded = true;
                    // Pausing stops updateGame while the end screen is up; the buttons are drawn
                    // after the banner so they lie on top of it.
                    paused = true;
                    drawBanner("YOU HAVE WON!", screenWidth / 2, screenHeight / 2, headerTextSize);
                    drawButton("Restart", screenWidth / 2, screenHeight / 2 + Math.round(1.5f * headerTextSize), buttonTextSize);
                    drawFixedButton("Quit", screenWidth / 2, screenHeight / 2 + Math.round(3f * headerTextSize), buttonTextSize);
                }
                // Game over uses the same layout; paused was already set in updateGame when the
                // last life was lost.
                if (lives <= 0) {
                    gameEnded = true;
                    drawBanner("GAME OVER!", screenWidth / 2, screenHeight / 2, headerTextSize);
                    drawButton("Restart", screenWidth / 2, screenHeight / 2 + Math.round(1.5f * headerTextSize), buttonTextSize);
                    drawFixedButton("Quit", screenWidth / 2, screenHeight / 2 + Math.round(3f * headerTextSize), buttonTextSize);
                }
                // Hands the canvas back for display, which is paired with the lockCanvas above.
                holder.unlockCanvasAndPost(canvas);
            }
        }

        /**
         * Must follow startGame, since it joins gameThread; run checks running once per pass, so
         * join returns after the current frame ends.
         */
        public void stopGame() {
            running = false;
            try {
                gameThread.join();
            } catch (InterruptedException e) {
                Log.e("Error:", "joining thread");
            }
        }

        public void startGame() {
            running = true;
            gameThread = new Thread(this);
            gameThread.start();
        }

        /**
         * Bookkeeping for a brick destroyed in updateGame. The vertical speed rises on every 20th
         * hit (20, 40, 60 ...). The horizontal speed rises once, on the hit that reaches half the
         * bricks, rounded: with 301 bricks that is round(150.5) = 151.
         */
        void onBrickHit() {
            bricksLeft--;
            brickHits++;
            if (brickHits % 20 == 0) {
                ball.speedUpY();
            }
            if (brickHits == Math.round(brickCount / 2f)) {
                ball.speedUpX();
            }
            score += 10;
            soundPool.play(explodeSoundId, 1, 1, 0, 0, 1);
        }

        /**
         * Moves paddle and ball, then handles in order at most one brick collision, the paddle
         * bounce, a lost life and the three walls. The brick tests compare the ball's four edge
         * segments with brick faces, only in rows near the ball's leading edge.
         */
        public void updateGame() {
            paddle.updatePosition(fps);
            ball.advance(fps);
            Segment topLeft = ball.getTopLeftEdge();
            Segment bottomLeft = ball.getBottomLeftEdge();
            Segment topRight = ball.getTopRightEdge();
            Segment bottomRight = ball.getBottomRightEdge();
            // A direction of -1 takes the branch that tests the bricks' lower faces and pushes the
            // ball below them.
            if (ball.getVerticalDirection() == -1) {
                // Skips the search until the ball's top is within 10 px of the bottom of row 21;
                // the brick at index 5 serves as each row's reference, and every row has one,
                // since the shortest row holds 13 tokens.
                if (ball.getBounds().top <= bricks[21][5].getBounds().bottom + 10) {
                    brickLoop:
                    for (int i = 21; i >= 0; i--) {
                        if (ball.getLeadingEdge().y1 >= bricks[i][5].getBounds().top) {
                            // Moving left, the row is scanned from its right end, and only the
                            // ball's two left-hand edges are tested.
                            if (ball.getHorizontalDirection() == -1) {
                                for (int j = bricks[i].length - 1; j >= 0; j--) {
                                    if (bricks[i][j].isAlive()) {
                                        // "top" is the brick's lower face, which a rising ball
                                        // meets, and "right" is its right face.
                                        Segment top = new Segment(bricks[i][j].getBounds().left, bricks[i][j].getBounds().bottom, bricks[i][j].getBounds().right, bricks[i][j].getBounds().bottom);
                                        Segment right = new Segment(bricks[i][j].getBounds().right, bricks[i][j].getBounds().top, bricks[i][j].getBounds().right, bricks[i][j].getBounds().bottom);
                                        // On a face hit the brick dies, the ball is placed 2 px
                                        // below it so the next frame does not meet it again, one
                                        // velocity component flips, and break brickLoop leaves
                                        // both loops so only one brick goes per frame.
                                        if (Segment.intersects(top, topLeft) || Segment.intersects(top, bottomLeft)) {
                                            bricks[i][j].kill();
                                            ball.setTop(bricks[i][j].getBounds().bottom + 2);
                                            ball.reverseY();
                                            onBrickHit();
                                            break brickLoop;
                                        } else if (Segment.intersects(right, topLeft) || Segment.intersects(right, bottomLeft)) {
                                            bricks[i][j].kill();
                                            ball.setLeft(bricks[i][j].getBounds().right + 2);
                                            ball.reverseX();
                                            onBrickHit();
                                            break brickLoop;
                                        }
                                    }
                                }
                            } else {
                                // Moving right mirrors this: the scan runs from the left end and
                                // tests the brick's left face against the ball's right-hand edges.
                                for (int j = 0; j < bricks[i].length; j++) {
                                    if (bricks[i][j].isAlive()) {
                                        Segment top = new Segment(bricks[i][j].getBounds().left, bricks[i][j].getBounds().bottom, bricks[i][j].getBounds().right, bricks[i][j].getBounds().bottom);
                                        Segment left = new Segment(bricks[i][j].getBounds().left, bricks[i][j].getBounds().top, bricks[i][j].getBounds().left, bricks[i][j].getBounds().bottom);
                                        if (Segment.intersects(top, topRight) || Segment.intersects(top, bottomRight)) {
                                            bricks[i][j].kill();
                                            ball.setTop(bricks[i][j].getBounds().bottom + 2);
                                            ball.reverseY();
                                            onBrickHit();
                                            break brickLoop;
                                        } else if (Segment.intersects(left, topRight) || Segment.intersects(left, bottomRight)) {
                                            bricks[i][j].kill();
                                            ball.setRight(bricks[i][j].getBounds().left - 2);
                                            ball.reverseX();
                                            onBrickHit();
                                            break brickLoop;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Moving down, the search starts once the ball's bottom is within 10 px of row 0's
                // top, and it scans from row 0 onward, through rows whose bottom is greater than
                // the leading edge's y1.
                if (ball.getBounds().bottom >= bricks[0][5].getBounds().top - 10) {
                    brickLoop:
                    for (int i = 0; i < 22; i++) {
                        if (ball.getLeadingEdge().y1 < bricks[i][5].getBounds().bottom) {
                            if (ball.getHorizontalDirection() == -1) {
                                for (int j = bricks[i].length - 1; j >= 0; j--) {
                                    if (bricks[i][j].isAlive()) {
                                        // Here "bottom" is the brick's upper face, which a falling
                                        // ball meets; after a hit the ball is placed 2 px above
                                        // it.
                                        Segment bottom = new Segment(bricks[i][j].getBounds().left, bricks[i][j].getBounds().top, bricks[i][j].getBounds().right, bricks[i][j].getBounds().top);
                                        Segment right = new Segment(bricks[i][j].getBounds().right, bricks[i][j].getBounds().top, bricks[i][j].getBounds().right, bricks[i][j].getBounds().bottom);
                                        if (Segment.intersects(bottom, topLeft) || Segment.intersects(bottom, bottomLeft)) {
                                            bricks[i][j].kill();
                                            ball.setBottom(bricks[i][j].getBounds().top - 2);
                                            ball.reverseY();
                                            onBrickHit();
                                            break brickLoop;
                                        } else if (Segment.intersects(right, topLeft) || Segment.intersects(right, bottomLeft)) {
                                            bricks[i][j].kill();
                                            ball.setLeft(bricks[i][j].getBounds().right + 2);
                                            ball.reverseX();
                                            onBrickHit();
                                            break brickLoop;
                                        }
                                    }
                                }
                            } else {
                                for (int j = 0; j < bricks[i].length; j++) {
                                    if (bricks[i][j].isAlive()) {
                                        Segment bottom = new Segment(bricks[i][j].getBounds().left, bricks[i][j].getBounds().top, bricks[i][j].getBounds().right, bricks[i][j].getBounds().top);
                                        Segment left = new Segment(bricks[i][j].getBounds().left, bricks[i][j].getBounds().top, bricks[i][j].getBounds().left, bricks[i][j].getBounds().bottom);
                                        if (Segment.intersects(bottom, topRight) || Segment.intersects(bottom, bottomRight)) {
                                            bricks[i][j].kill();
                                            ball.setBottom(bricks[i][j].getBounds().top - 2);
                                            ball.reverseY();
                                            onBrickHit();
                                            break brickLoop;
                                        } else if (Segment.intersects(left, topRight) || Segment.intersects(left, bottomRight)) {
                                            bricks[i][j].kill();
                                            ball.setRight(bricks[i][j].getBounds().left - 2);
                                            ball.reverseX();
                                            onBrickHit();
                                            break brickLoop;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The catch test uses the paddle's bounds with their margin. Which side of the
            // paddle's centre the ball's centre lies on sets the horizontal direction, and the
            // ball is lifted 2 px above the paddle so the overlap does not repeat next frame.
            if (RectF.intersects(paddle.getBoundsWithMargin(), ball.getBounds())) {
                ball.setDirectionX(ball.getBounds().centerX() >= paddle.getBounds().centerX());
                ball.reverseY();
                ball.setBottom(paddle.getBounds().top - 2);
                soundPool.play(paddleSoundId, 1, 1, 0, 0, 1);
            }
            // Passing the bottom costs a life, pauses until the next touch and puts ball and
            // paddle back; the ball is turned and moved inside the screen before resetPosition
            // places it again.
            if (ball.getBounds().bottom > screenHeight) {
                ball.reverseY();
                ball.setBottom(screenHeight - 2);
                lives--;
                paused = true;
                ball.resetPosition(screenWidth, screenHeight, false);
                paddle.reset();
                soundPool.play(loseLifeSoundId, 1, 1, 0, 0, 1);
                if (lives == 0) {
                    paused = true;
                }
            }
            // At the top wall the ball's vertical direction flips and its top is set to 22.
            if (ball.getBounds().top < 0) {
                ball.reverseY();
                ball.setTop(22);
                soundPool.play(wallSoundId, 1, 1, 0, 0, 1);
            }
            if (ball.getBounds().left < 0) {
                ball.reverseX();
                ball.placeLeft(2);
                soundPool.play(sideWallSoundId, 1, 1, 0, 0, 1);
            }
            // The right wall test uses a 20 px inset; the ball's left side is then put at
            // screenWidth - 42, e.g. 1038 on a 1080 px screen.
            if (ball.getBounds().right > screenWidth - 20) {
                ball.reverseX();
                ball.placeLeft(screenWidth - 42);
                soundPool.play(sideWallSoundId, 1, 1, 0, 0, 1);
            }
        }

        /**
         * Runs on the UI thread. Masking removes the pointer index bits, so only the first finger
         * down and the last finger up match these cases.
         */
        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // On the end screen a tap is tested against the two button rects saved by the
                    // last drawn frame; any other tap unpauses, which starts play at launch and
                    // after a lost life.
                    if (paused && (lives == 0 || gameEnded)) {
                        if (gameEnded) {
                            if (restartRect.contains(motionEvent.getX(), motionEvent.getY())) {
                                // The action is recorded before showAd so adCallback can act on
                                // it; when no ad is ready, the restart happens at once.
                                pendingAction = GameAction.ACTION_RESTART;
                                if (UnityAds.isReady("video")) {
                                    adManager.showAd(adCallback);
                                } else {
                                    buildLevel();
                                    gameEnded = false;
                                }
                            }
                            if (quitRect.contains(motionEvent.getX(), motionEvent.getY())) {
                                pendingAction = GameAction.ACTION_QUIT;
                                if (UnityAds.isReady("video")) {
                                    adManager.showAd(adCallback);
                                } else {
                                    Intent i = new Intent(getApplicationContext(), AboutActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                }
                            }
                        }
                    } else {
                        paused = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // stop the paddle
                    paddle.setMode(0);
                    break;
                // Mode 2 applies while the finger is more than 10 px right of the paddle's centre,
                // mode 1 while it is more than 10 px left, and mode 0 inside that band; at exactly
                // 10 px the mode stays as it was.
                case MotionEvent.ACTION_MOVE:
                    if (motionEvent.getX() > paddle.getBounds().centerX() + 10) {
                        // move the paddle right
                        paddle.setMode(2);
                    }
                    if (motionEvent.getX() < paddle.getBounds().centerX() - 10) {
                        // move the paddle left
                        paddle.setMode(1);
                    }
                    // The finger's x is passed to the paddle on every move, whatever mode was
                    // chosen.
                    paddle.setTouchX(motionEvent.getX());
                    // Finger is close to the paddle's centre
                    if (motionEvent.getX() > paddle.getBounds().centerX() - 10 && motionEvent.getX() < paddle.getBounds().centerX() + 10) {
                        paddle.setMode(0);
                    }
                    break;
            }
            return true;
        }

        /**
         * The loop body of gameThread: it updates only when not paused and draws on every pass.
         * Frame time is measured in whole milliseconds and fps = 1000 / ms, so 16 ms gives 62. A
         * pass under 1 ms keeps the previous fps and avoids a division by zero.
         */
        @Override
        public void run() {
            while (running) {
                long startFrameTime = System.currentTimeMillis();
                if (!paused) {
                    updateGame();
                }
                drawFrame();
                timeThisFrame = System.currentTimeMillis() - startFrameTime;
                if (timeThisFrame >= 1) {
                    fps = 1000 / timeThisFrame;
                }
            }
        }
    }
}
