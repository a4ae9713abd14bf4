/*
 * Adapts the Android animation listener to an AnimatedWidget: start and end events go to the
 * owner's matching methods, and repeat events are ignored.
 */
package com.dalbetro.utils.image;

import android.view.animation.Animation;

public final class AnimationCallbacks implements Animation.AnimationListener {
	
	private AnimatedWidget owner;
	
	protected AnimationCallbacks( AnimatedWidget owner ) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd( Animation animation ) { 
		owner.onAnimationEnd();
	}
	
	@Override
	public final void onAnimationRepeat( Animation animation ) {
	}
	
	@Override
	public final void onAnimationStart( Animation animation ) {
		owner.onAnimationStart();
	}
}
