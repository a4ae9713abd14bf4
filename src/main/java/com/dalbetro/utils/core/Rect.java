package com.dalbetro.utils.core;

/**
 * A position and size: x, y of the top-left corner, width and height.
 */
public final class Rect extends Item{
	private int x;
	private int y;
	private int width;
	private int height;
	
	public Rect(int x, int y, int width, int height){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}
