/*
 * Runs the bouncing-sprite demo's GameView under Robolectric's native graphics and checks how its
 * sprites are drawn and how they move. Each test builds the activity, takes the GameView as the
 * first child of the content view, and adds sprites by sending touches through dispatchTouchEvent.
 * It then calls surfaceCreated with a BitmapSurfaceHolder, so the render thread draws into a
 * bitmap, and it ends the run with surfaceDestroyed. Results come either from the frames handed to
 * onFrame on the render thread, or by reflection through SolitaireHost.field from TestGameView's
 * sprites array and BouncingSprite's x and y fields.
 */
package com.dalbetro.bit2d.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dalbetro.BitmapSurfaceHolder;
import com.dalbetro.bit2d.GameView;
import com.dalbetro.solitaire.SolitaireHost;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Bit2DActivityTest {

    /**
     * The border, in pixels, that the holder adds around the view's area. Any non-black pixel
     * inside it means something was drawn past the view's edge, and isDrawnNear adds it to turn
     * view coordinates into bitmap coordinates.
     */
    private static final int MARGIN = 40;

    @Test
    public void touchesAddBouncingSpritesThatStayInsideTheView() throws Exception {
        Bit2DActivity activity = Robolectric.buildActivity(Bit2DActivity.class).setup().get();
        GameView view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int width = view.getWidth();
        int height = view.getHeight();
        // The touch points below sit up to 80 px in from an edge, and isDrawnNear looks 40 px
        // further, so the view must be bigger than this for those boxes to stay inside it.
        assertTrue(width > 100 && height > 100);

        AtomicInteger drawnOutside = new AtomicInteger();
        AtomicReference<Bitmap> firstFrame = new AtomicReference<>();
        // onFrame runs on the render thread, so it reports to the test thread only through the
        // atomic fields.
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(width, height, MARGIN) {
            @Override
            protected void onFrame(Bitmap frame) {
                // Only the first frame is kept. It is copied because the holder draws every frame
                // into the same bitmap.
                firstFrame.compareAndSet(null, frame.copy(Bitmap.Config.ARGB_8888, false));
                // Scans the whole bitmap, which is the view plus MARGIN on every side. With MARGIN
                // 40, the pixel (39, 100) lies outside the view. The frame counts once, at its
                // first stray pixel, and the return ends the scan.
                for (int x = 0; x < frame.getWidth(); x++) {
                    for (int y = 0; y < frame.getHeight(); y++) {
                        boolean inside = x >= MARGIN && y >= MARGIN && x < MARGIN + width && y < MARGIN + height;
                        if (!inside && frame.getPixel(x, y) != Color.BLACK) {
                            drawnOutside.incrementAndGet();
                            return;
                        }
                    }
                }
            }
        };

        // One touch down and two moves add three sprites where they touch.
        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        touch(view, MotionEvent.ACTION_MOVE, width - 60, 30);
        touch(view, MotionEvent.ACTION_MOVE, 30, height - 80);
        touch(view, MotionEvent.ACTION_UP, 30, height - 80);
        // The touches were sent before the surface exists, so the first frame already holds all
        // three sprites.
        view.surfaceCreated(holder);
        // awaitFrames also returns after about 20 s, even if no frame came. A stuck renderer then
        // shows up as failed asserts rather than a hang.
        holder.awaitFrames(1);
        Bitmap first = firstFrame.get();
        assertTrue(isDrawnNear(first, 20, 20));
        assertTrue(isDrawnNear(first, width - 60, 30));
        assertTrue(isDrawnNear(first, 30, height - 80));
        assertEquals(0, drawnOutside.get());

        // Later frames move them, bouncing off the edges, never past them.
        holder.awaitFrames(150);
        // snapshot copies under the holder's lock, which unlockCanvasAndPost also takes, so the
        // copy is never made while a frame is being posted.
        Bitmap later = holder.snapshot();
        view.surfaceDestroyed(holder);
        // The coarse pixel patterns of the first and the later frame must differ, so the sprites
        // have moved.
        assertNotEquals(drawnPixels(first), drawnPixels(later));
        assertEquals(0, drawnOutside.get());
    }

    @Test
    public void spritesMoveAsFastOnSlowFramesAsOnFastOnes() throws Exception {
        Bit2DActivity activity = Robolectric.buildActivity(Bit2DActivity.class).setup().get();
        GameView view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // The single touch has put one sprite first in the array. Its position is then read by
        // reflection on every frame.
        Object sprite = ((Object[]) SolitaireHost.field(view, TestGameView.class, "sprites"))[0];
        // Per phase, the path the sprite went and the time it took, frame by frame.
        float[] path = new float[2];
        long[] time = new long[2];
        AtomicInteger phase = new AtomicInteger();
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(view.getWidth(), view.getHeight(), 0) {
            // x starts at -1 so that the first frame only records a starting position and adds
            // nothing to a phase.
            private float x = -1, y;
            private long at;

            @Override
            public Canvas lockCanvas(Rect dirty) {
                // Only phase 1 sleeps, so every frame in it takes at least 50 ms.
                if (phase.get() == 1) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return super.lockCanvas(dirty);
            }

            @Override
            protected void onFrame(Bitmap frame) {
                float nowX = (float) SolitaireHost.field(sprite, BouncingSprite.class, "x");
                float nowY = (float) SolitaireHost.field(sprite, BouncingSprite.class, "y");
                long now = System.currentTimeMillis();
                if (x >= 0) {
                    // Adds the Manhattan distance moved since the last frame, and the milliseconds
                    // taken, to the current phase. A frame that spans the switch is counted in
                    // phase 1.
                    path[phase.get()] += Math.abs(nowX - x) + Math.abs(nowY - y);
                    time[phase.get()] += now - at;
                }
                x = nowX;
                y = nowY;
                at = now;
            }
        };
        view.surfaceCreated(holder);
        Thread.sleep(1500);
        phase.set(1);
        Thread.sleep(1500);
        view.surfaceDestroyed(holder);
        // For example, 300 px in 1500 ms in phase 0 is 0.2 px/ms, and 290 px in 1500 ms in phase 1
        // is about 0.193 px/ms. That gives a ratio of about 0.97, which passes. The bounds 0.75
        // and 1.33 are roughly reciprocal.
        float speedRatio = (path[1] / time[1]) / (path[0] / time[0]);
        assertTrue("speed on 50 ms frames over full speed: " + speedRatio, speedRatio > 0.75f && speedRatio < 1.33f);
    }

    @Test
    public void aSpriteTouchedAtTheEdgeHeadsBackInside() throws Exception {
        Bit2DActivity activity = Robolectric.buildActivity(Bit2DActivity.class).setup().get();
        GameView view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() - 10, view.getHeight() - 10);
        BouncingSprite sprite = (BouncingSprite) ((Object[]) SolitaireHost.field(view, TestGameView.class, "sprites"))[0];
        // A positive velocity on both axes points it at the right and bottom edges it already
        // touches.
        sprite.setVelocity(9, 9);
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(view.getWidth(), view.getHeight(), 0);
        view.surfaceCreated(holder);
        holder.awaitFrames(60);
        view.surfaceDestroyed(holder);
        // x below width minus the sprite's width means its left edge has come back from the
        // farthest spot that keeps it inside. The same holds for y.
        assertTrue((float) SolitaireHost.field(sprite, BouncingSprite.class, "x") < view.getWidth() - sprite.getWidth());
        assertTrue((float) SolitaireHost.field(sprite, BouncingSprite.class, "y") < view.getHeight() - sprite.getHeight());
    }

    private static void touch(GameView view, int action, float x, float y) {
        // Down time and event time are both 0 and there is no meta state. The event is recycled
        // back to the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A new sprite has moved less than 40 px right and down from its touch by the first frame. */
    private static boolean isDrawnNear(Bitmap frame, int x, int y) {
        // Searches the 40 × 40 box that runs right and down from the touch point, shifted by
        // MARGIN into bitmap coordinates, and stops at the first non-black pixel. The caller must
        // keep x + 39 and y + 39 inside the view.
        for (int dx = 0; dx < 40; dx++) {
            for (int dy = 0; dy < 40; dy++) {
                if (frame.getPixel(MARGIN + x + dx, MARGIN + y + dy) != Color.BLACK) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String drawnPixels(Bitmap frame) {
        StringBuilder drawn = new StringBuilder();
        // Samples every fourth pixel in each direction, column by column, writing '#' for a drawn
        // pixel and '.' for black. Equal strings mean that nothing visible moved at this
        // resolution.
        for (int x = 0; x < frame.getWidth(); x += 4) {
            for (int y = 0; y < frame.getHeight(); y += 4) {
                drawn.append(frame.getPixel(x, y) != Color.BLACK ? '#' : '.');
            }
        }
        return drawn.toString();
    }
}
