package com.dalbetro.utils.image;

import com.dalbetro.utils.core.Task;

/**
 * Task driven by view animations. Start calls onStart, and end finishes the task unless overridden.
 */
public abstract class AnimatedWidget extends Task {

	public void onAnimationEnd( ) {
		onFinish();
	}
	
	public final void onAnimationStart( ) {
		onStart();
	}
}
