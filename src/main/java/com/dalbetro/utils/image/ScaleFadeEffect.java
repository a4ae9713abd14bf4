/*
 * Plays a two-phase scale and fade effect on a WidgetView as a task. refresh shows the target,
 * brings it to the front and starts the grow-and-fade-in set. AnimationCallbacks relays the set's
 * end to onAnimationEnd. On the first end, onAnimationEnd starts the shrink-and-fade-out set with
 * the same listener; on the second it hides the target and finishes the task. The hiding flag is
 * the only state telling the phases apart.
 */
package com.dalbetro.utils.image;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

final class ScaleFadeEffect extends AnimatedWidget
{	
	private WidgetView target;
	private boolean hiding = false;
	private Animation.AnimationListener listener = null;
	
	private boolean hideOnEnd = true;
	private float showScaleFrom = 1.0f;
	private float showScaleTo = 1.5f;
	private float hideScaleTo = 1.0f;
	private float showAlphaFrom = 0.0f;
	private float showAlphaTo = 1.0f;
	private float hideAlphaTo = 0.0f;
	
	private int showDuration = 2400;
	private int hideDuration = 0;

	public ScaleFadeEffect( WidgetView target ) {
		this.target = target;
		// The 2400 ms starting value is halved to 1200 ms, and the hide phase reuses it, so the
		// whole effect lasts 2400 ms.
		showDuration = showDuration / 2;
		hideDuration = showDuration;
		hideOnEnd = true;
		listener = new AnimationCallbacks( this );
	}

	private ScaleAnimation createScale( float from, float to, int duration ) {
		String log = "Configuring scale:" + from + "->" + to + " with duration msec:" + duration;
		// The pivot is passed as absolute pixels taken from the target's margins, for example left
		// margin 100 and width 40 give pivot x 120.
		ScaleAnimation scale = new ScaleAnimation( from, to, from, to, target.getCenter().getX(), target.getCenter().getY() );
		if ( target.parent != null ) {
			scale.initialize( target.getWidth(), target.getHeight(), target.parent.getWidth(), target.parent.getHeight() );
		}
		scale.setDuration( duration );
		// Fill-after keeps each set's final scale and alpha on screen, so the enlarged, opaque
		// frame holds until the hide phase replaces it.
		scale.setFillAfter( true );
		return scale;
	}

	private static AlphaAnimation createAlpha( float from, float to, int duration ) {
		String log = "Configuring alpha:" + from + "->" + to + " with duration msec:" + duration;
		AlphaAnimation alpha = new AlphaAnimation( from, to );
		alpha.setDuration( duration );
		alpha.setFillAfter( true );
		return alpha;
	}

	/** Starts the show animation; the hide animation follows when it ends */
	@Override
	public final void refresh() {
		// Prepare animation
		AnimationSet set = new AnimationSet( true );
		set.setAnimationListener( listener );
		set.addAnimation( createScale( showScaleFrom, showScaleTo, showDuration ) );
		set.addAnimation( createAlpha( showAlphaFrom, showAlphaTo, showDuration ) );
		// Start
		target.show();
		target.bringToFront();
		target.currentView.startAnimation( set );
	}
	
	/** Runs the hide animation after the show animation, then finishes */
	@Override
	public final void onAnimationEnd() {
		if ( ! hiding ) {
			hiding = true;
			AnimationSet set = new AnimationSet( true );
			set.setAnimationListener( listener );
			// The hide phase starts from the show phase's end values: scale 1.5 back to 1.0 and
			// alpha 1 down to 0.
			set.addAnimation( createScale( showScaleTo, hideScaleTo, hideDuration ) );
			set.addAnimation( createAlpha( showAlphaTo, hideAlphaTo, hideDuration ) );
			target.currentView.startAnimation( set );
		} else {
			if ( hideOnEnd ) {
				target.hide();
			}
			onFinish();
		}
	}
}
