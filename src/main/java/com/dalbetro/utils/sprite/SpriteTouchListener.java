package com.dalbetro.utils.sprite;

/**
 * Allows to process touch events that are happening on a particular sprite.
 * 
 *
 */
public interface SpriteTouchListener {
	/**
	 * Unlike the other three callbacks it receives no Sprite. Returning true from any of them
	 * stops the event reaching sprites underneath.
	 */
	public boolean onTouchDown(float iX, float iY);
	public boolean onTouchUp(Sprite iSprite, float iX, float iY);
	public boolean onTouchMove(Sprite iSprite, float iX, float iY);
	public boolean onTouchCancel(Sprite iSprite, float iX, float iY);	
}
