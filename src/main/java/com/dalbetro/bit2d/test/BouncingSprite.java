/*
 * A Texture that moves by its velocity times the milliseconds elapsed since the last call. It
 * bounces inside the rectangle from (0,0) to the bounds, keeping its whole width and height
 * inside, then draws at the rounded position.
 */
package com.dalbetro.bit2d.test;

import android.graphics.Bitmap;

import com.dalbetro.bit2d.DrawTarget;
import com.dalbetro.bit2d.Texture;

public final class BouncingSprite extends Texture {

	private float x = 0.0F;
	private float y = 0.0F;
	private float velocityX = 0.0F;
	private float velocityY = 0.0F;
	/**
	 * Field initializers run after Texture's constructor, so the bounds start at the bitmap's own
	 * size until setBounds is called.
	 */
	private int boundsWidth = this.width;
	private int boundsHeight = this.height;
	private long lastTime = System.currentTimeMillis();
	
	public BouncingSprite(Bitmap bitmap) {
		super(bitmap);
	}

	public final void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public final void setBounds(int boundsWidth, int boundsHeight) {
		this.boundsWidth = boundsWidth;
		this.boundsHeight = boundsHeight;
	}

	public final void moveAndDraw(DrawTarget target) {

		long delta = System.currentTimeMillis() - this.lastTime;
		this.lastTime += delta;
		// lastTime has already moved forward by the full gap. Only the step is capped, so a pause
		// longer than 100 ms moves the sprite as if 30 ms had passed.
		if (delta > 100L) {
			delta = 30L;
		}
		this.x += this.velocityX * delta;
		// On reaching an edge while heading into it the direction flips and the step is taken back
		// the other way; a sprite that starts past an edge heads back inside.
		if ((this.x >= this.boundsWidth - this.width && this.velocityX > 0.0F) || (this.x <= 0.0F && this.velocityX < 0.0F)) {
			this.velocityX *= -1.0F;
			this.x += this.velocityX * delta;
		}
		this.y += this.velocityY * delta;
		if ((this.y >= this.boundsHeight - this.height && this.velocityY > 0.0F) || (this.y <= 0.0F && this.velocityY < 0.0F)) {
			this.velocityY *= -1.0F;
			this.y += this.velocityY * delta;
		}
		draw(target, Math.round(this.x), Math.round(this.y));
	}

	public final void setVelocity(float velocityX, float velocityY) {
		// Inputs are pixels per 30 ms. setVelocity(6, 0) stores 0.2 px/ms, so a 16 ms frame moves
		// the sprite 3.2 px.
		this.velocityX = (velocityX / 30.0F);
		this.velocityY = (velocityY / 30.0F);
	}
}
