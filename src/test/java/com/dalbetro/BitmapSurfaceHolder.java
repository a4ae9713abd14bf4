package com.dalbetro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Plays the device's part for a SurfaceView under Robolectric, which never creates a surface:
 * lockCanvas hands out a Canvas over a Bitmap. A margin around the view's area shows anything
 * drawn outside the view.
 */
public class BitmapSurfaceHolder implements SurfaceHolder {

    public final Bitmap bitmap;
    public final int margin;
    private final Canvas canvas;
    private volatile int frames;

    public BitmapSurfaceHolder(int width, int height, int margin) {
        this.margin = margin;
        bitmap = Bitmap.createBitmap(width + 2 * margin, height + 2 * margin, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.translate(margin, margin);
    }

    /** Called on the render thread with each finished frame. */
    protected void onFrame(Bitmap frame) {}

    public int getFrames() {
        return frames;
    }

    /** Waits until the render thread has posted count more frames. */
    public void awaitFrames(int count) throws InterruptedException {
        int target = frames + count;
        long end = System.currentTimeMillis() + 20000;
        while (frames < target && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    /** A copy of the last finished frame. */
    public Bitmap snapshot() {
        synchronized (this) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    @Override public Canvas lockCanvas() { return lockCanvas(null); }
    @Override public Canvas lockCanvas(Rect dirty) { return canvas; }
    @Override public void unlockCanvasAndPost(Canvas c) {
        synchronized (this) {
            onFrame(bitmap);
            frames++;
        }
    }
    @Override public void addCallback(Callback callback) {}
    @Override public void removeCallback(Callback callback) {}
    @Override public boolean isCreating() { return false; }
    @Override public void setType(int type) {}
    @Override public void setFixedSize(int width, int height) {}
    @Override public void setSizeFromLayout() {}
    @Override public void setFormat(int format) {}
    @Override public void setKeepScreenOn(boolean screenOn) {}
    @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    @Override public Surface getSurface() { return null; }
}
