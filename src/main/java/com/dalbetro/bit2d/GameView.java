/*
 * Runs a dedicated render thread behind a SurfaceView. surfaceCreated starts the thread, and
 * surfaceDestroyed sets state to 2 and joins it. On each pass, run locks the surface canvas,
 * clears it to opaque black, hands it to the subclass's drawFrame through one shared DrawTarget,
 * and posts it. Between frames the loop sleeps for whatever is left of the frame budget and nudges
 * the target frame rate by one depending on how much time was left.
 */
package com.dalbetro.bit2d;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private SurfaceHolder holder = null;
    private Thread thread = null;
    /**
     * Target frame rate. run lowers it by one when a frame leaves under 10 ms of slack and raises
     * it by one, up to 60, when more than 10 ms is left.
     */
    private float fps = 60.0f;

    /**
     * 0 before the first surface, 1 while the render thread runs, 2 once stop is asked; run()
     * exits on 2. Volatile, so the render thread sees the stop that the UI thread sets.
     */
    private volatile int state = 0;
    /**
     * Reused on every frame, with its canvas swapped for the freshly locked one, so the canvas is
     * only good for drawing during drawFrame.
     */
    private DrawTarget target;
    
    public GameView(Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
        
        target = new DrawTarget();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        // A thread is created only when none exists or the last one was told to stop, so a
        // repeated create while running doesn't start a second loop.
        if (thread == null || state == 2) {
            thread = new Thread(this);
            state = 1;
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (this.thread != null) {
            // Tells run to leave its loop. The join then waits for the current frame to finish,
            // and an interrupt just retries it, so this callback never returns while the thread is
            // still alive.
            state = 2;
            boolean retry = true;
            while (retry) {
                try {
                    this.thread.join();
                    this.thread = null;
                    retry = false;
                } catch (InterruptedException e) {
                    // try again shutting down the thread
                }
            }
        }
    }

    @Override
    public void run() {
        while (state != 2 && holder != null) {
            long frameStart = System.nanoTime();
            Canvas canvas = null;
            try {
                // When lockCanvas returns null the frame is skipped, though it is still timed and
                // followed by a sleep.
                canvas = holder.lockCanvas(null);
                synchronized (holder) {
                    if (canvas != null) {
                        target.canvas = canvas;
                        canvas.drawARGB(255, 0, 0, 0);
                        drawFrame(target);
                    }
                }
            } finally {
                // Posting inside finally releases the surface lock even if drawFrame throws.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            
            long frameMs = (System.nanoTime() - frameStart) / 1000000;
            // At 60 fps the budget is (long)16.67 = 16 ms. A 4 ms frame leaves 12 ms of slack, so
            // the rate stays at its cap of 60 and the thread sleeps 12 ms. An 8 ms frame leaves 8
            // ms, so fps drops to 59 and the thread sleeps 8 ms.
            long slackMs = (long) (1000.0f / fps) - frameMs;
            if (slackMs < 10) {
                fps -= 1;
            } else if (slackMs > 10) {
                if (fps < 60) {
                    fps += 1; 
                }
            } else if (slackMs < 0) {
                slackMs = 0;
            }
            if (slackMs > 0) {
                try {
                    Thread.sleep(slackMs);
                } catch (InterruptedException e) {}
            }
        }
    }

    public abstract void drawFrame(DrawTarget target);
}
