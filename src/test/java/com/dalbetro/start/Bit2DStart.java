/*
 * Runs the Bit2D demo activity through setup, gives its GameView a bitmap-backed surface holder,
 * sends five touch-downs, waits for three drawn frames, then tears everything down. The snapshot
 * taken before teardown is written as a PNG, and its pixels that are not black are counted for the
 * printed summary. The steps must run in this order: surface before frames, frames before the
 * snapshot, and the snapshot before surfaceDestroyed and the activity's destroy.
 */
package com.dalbetro.start;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dalbetro.BitmapSurfaceHolder;
import com.dalbetro.bit2d.GameView;
import com.dalbetro.bit2d.test.Bit2DActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start of the Bit2D demo (not part of the test run): runs Bit2DActivity through its
 * life cycle, gives its GameView a surface as a device would, touches it, lets the render thread
 * draw, saves target/bit2d.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Bit2DStart {

    @Test
    public void start() throws Exception {
        ActivityController<Bit2DActivity> controller = Robolectric.buildActivity(Bit2DActivity.class).setup();
        // The view is taken as the first child of the content frame, so the cast holds only while
        // the activity's content view is a GameView.
        GameView view = (GameView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(view.getWidth(), view.getHeight(), 0);
        view.surfaceCreated(holder);
        float[][] touches = {{40, 60}, {160, 200}, {250, 350}, {100, 400}, {280, 80}};
        for (float[] t : touches) {
            // Each touch is a lone ACTION_DOWN with zero times and meta state, and no ACTION_UP
            // follows.
            MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, t[0], t[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        holder.awaitFrames(3);
        // The snapshot is read after three frames, while the view still holds its surface.
        Bitmap frame = holder.snapshot();
        view.surfaceDestroyed(holder);
        controller.pause().stop().destroy();

        File file = new File("target/bit2d.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int drawn = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                // Only exact opaque black counts as background, so any other colour adds to the
                // count.
                if (frame.getPixel(x, y) != Color.BLACK) {
                    drawn++;
                }
            }
        }
        System.out.println("Bit2D demo: a " + frame.getWidth() + "x" + frame.getHeight() + " view, "
                + holder.getFrames() + " frames drawn, " + touches.length + " touches gave bouncing cards covering "
                + drawn + " pixels on black; screenshot " + file.getAbsolutePath());
    }
}
