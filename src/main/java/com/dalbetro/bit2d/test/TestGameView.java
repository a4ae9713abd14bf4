/*
 * Test view that decodes assets/card.png once and adds a BouncingSprite on every touch down or
 * move. The UI thread adds sprites and the render thread moves and draws them, and both lock on
 * the sprites array. At most 3000 sprites are kept.
 */
package com.dalbetro.bit2d.test;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MotionEvent;

import java.io.BufferedInputStream;
import java.io.IOException;

import com.dalbetro.bit2d.DrawTarget;
import com.dalbetro.bit2d.GameView;

public final class TestGameView extends GameView {

    private Bitmap bitmap;
    private int offsetX;
    private int offsetY;
    private BouncingSprite[] sprites;
    private Context context;
    private int count;
    
    public TestGameView(Context context) {
        super(context);

        // If the asset can't be opened, the stack trace is printed and bitmap stays null.
        AssetManager assets = context.getResources().getAssets();
        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(assets.open("card.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stream != null) {
            bitmap = BitmapFactory.decodeStream(stream);
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        offsetX = 0;
        offsetY = 0;
        
        // Fixed capacity. count tracks how many leading slots are filled.
        this.sprites = new BouncingSprite[3000];
        count = 0;
        this.context = context;
    }

    @Override
    public final void drawFrame(DrawTarget target) {
        // Drawn in insertion order, so newer sprites cover older ones. The touch handler's lock
        // keeps count and the array in step.
        synchronized (sprites) {
            for (int i = 0; i < count; i++) {
                sprites[i].moveAndDraw(target);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Dragging adds a sprite per move event.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            synchronized (sprites) {
                // ignore further touches once the sprite array is full
                if (this.count < this.sprites.length) {
                    BouncingSprite sprite = new BouncingSprite(bitmap);
                    sprite.setPosition(x, y);
                    // Each component falls in 0–10, which becomes 0 to about 0.33 px/ms after
                    // setVelocity's division by 30, so sprites start moving right and down.
                    sprite.setVelocity((float) Math.random() * 10.0f, (float) Math.random() * 10.0f);
                    // Bounds are the view's size at the moment of the touch.
                    sprite.setBounds(getWidth(), getHeight());
                    this.sprites[this.count] = sprite;
                    this.count = (1 + this.count);
                    Log.d("Test2D", "_numOfImages: " + this.count);
                }
            }
        }
        // Returning true for ACTION_DOWN makes Android keep sending the gesture's move events
        // here.
        return true;
    }
}
