/*
 * Mutable integer x and y pair; matching and comparison fall back to Item's identity check and
 * zero.
 */
package com.dalbetro.utils.core;

public final class Point extends Item{
	private int x;
	private int y;
	
	public Point(int x, int y){
		this.x = x;
		this.y = y;
	}
	
	public final int getX() {		
		return x;
	}

	public final void setX(int value) {
		this.x = value;
	}

	public final void setY(int value) {
		this.y = value;
	}

	public final int getY() {
		return y;
	}
}
