package com.dalbetro.utils.sprite;

/**
 * Allows to be notified when the speified animation is done for a particular sprite.
 * 
 *
 */
public interface AnimationListener {
	/**
	 * Called from Sprite.draw on the render pass, one frame after the end pose is applied. The
	 * sprite has already stopped animating by then.
	 */
	abstract public void onAnimationFinished(); 
}
