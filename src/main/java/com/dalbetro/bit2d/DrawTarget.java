/*
 * Holds the Canvas that GameView's render loop passes to drawFrame on each frame.
 */
package com.dalbetro.bit2d;

import android.graphics.Canvas;

public final class DrawTarget {
    public Canvas canvas = null;
    
}
