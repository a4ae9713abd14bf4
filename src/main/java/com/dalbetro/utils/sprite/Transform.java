package com.dalbetro.utils.sprite;

import android.graphics.Camera;
import android.graphics.Matrix;

import com.dalbetro.utils.core.Item;

/**
 * Holder for the members involved in controling the position and rotation
 * of a Sprite when drawing it's bitmap on the screen.
 * 
 *
 */
public final class Transform extends Item {
	/**
	 * x and y are the translation. rotation is in degrees about the Y axis and goes to
	 * Camera.rotateY.
	 */
	public float x;
	public float y;
	public float rotation;
	
	/**
	 * Used for its width and flipped flag when computing the flip pivot.
	 */
	private Sprite sprite;
	
	/*Camera object to be used while rotating a sprite*/
	private Camera camera;
	
	/*Offset where flipping should happen*/
	private float flipOffset;

	/**
	 * Instantiate a new Transform and set all it's memebers to the initial values
	 * - no transformation.
	 * 
	 * @param sprite Sprite this transform belongs to.
	 */
	public Transform(Sprite sprite) {
		camera = new Camera();
		x = 0;
		y = 0;
		rotation = 0;
		this.sprite = sprite;
	}

	/**
	 * Builds rotate-about-pivot followed by translate into dstMatrix. A zero rotation yields a
	 * pure translation.
	 */
	public final void computeMatrix(Matrix dstMatrix) {
		/*reset the matrix to zero - we use the same instance*/
		dstMatrix.reset();
		
		/*if we have a rotation save the camera and set the rotation angle*/
		if(rotation != 0.0f) {
			camera.save();
			/*rotate y - to flip*/
			camera.rotateY(rotation);
			/*output the transform to the temporary matrix*/
			camera.getMatrix(dstMatrix);
			// The pre and post translations make flipOffset the horizontal pivot of the Y
			// rotation. It is only set by interpolate and starts at 0.
			dstMatrix.preTranslate(-flipOffset, 0);
			dstMatrix.postTranslate(flipOffset, 0);
			camera.restore();
		}
		// Applied last, so the translation is not rotated.
		dstMatrix.postTranslate(x, y);
	}

	/**
	 * Animate the current Transform so that it represents the animation state between
	 * srcTransform and destTransform at time delta.
	 * When delta equals duration or duration is zero, destTransform is assigned to the current transform.
	 * 
	 * @param srcTransform Transform representing the start transformation state
	 * @param destTransform Transform representing the ending transformation state to be assigned
	 * @param delta Float representing the delta time (in milliseconds) since the start of animation.
	 * @param duration Float representing the duration (in milliseconds) of the animation.
	 */
	public final void interpolate(Transform srcTransform, Transform destTransform, float delta, float duration) {
		/*test if we have come to the end of animation*/
		if((delta==duration) || (duration==0)) {
			/*assign the current transform to represent the destination (end of animation)*/
			assign(destTransform);
		}
		else {
			/*calculate the ratio range: [0,1] so easily transform to the current animated state*/
			float ratio = delta/duration;
			
			/*multiply & add to the current values of the transformation*/
			x = srcTransform.x + (destTransform.x - srcTransform.x)*ratio;
			// For example, src x 0, dest x 100, delta 250, duration 500 gives ratio 0.5 and x 50.
			y = srcTransform.y + (destTransform.y - srcTransform.y)*ratio;
			// On the final frame assign() copies only x, y and rotation, so flipOffset keeps the
			// value from the last interpolated frame.
			rotation = srcTransform.rotation + (destTransform.rotation - srcTransform.rotation)*ratio;
			
			/*get half the width to calculate the offset correctly*/
			float halfWidth = sprite.getWidth()/2.0f;
			
			/*only compute the offset if a rotation is set*/
			if(rotation != 0) {
				/*if it had to rotate from the right*/
				if((rotation > 0 && sprite.flipped) ||
				   (rotation <= 0 && !sprite.flipped)) {
					// The pivot moves from half width to 0. With width 80 and ratio 0.25 it is 40
					// - 10 = 30.
					flipOffset = halfWidth - ratio*halfWidth; 
					
					String message = "Interpolating rotation " + rotation + " with flipFromRight = " + (sprite.flipped?"YES":"NO") + "; if entered; _xTranslation = " + flipOffset + " final positioin = (" + sprite.getAbsoluteX() + ", " + sprite.getAbsoluteY() + ")";

				}
				else {
					// The pivot moves from 0 to half width. With width 80 and ratio 0.25 it is 10.
					flipOffset = ratio*halfWidth;

					String message = "Interpolating rotation " + rotation + " with flipFromRight = " + (sprite.flipped?"YES":"NO") + "; else entered; _xTranslation = " + flipOffset + " final positioin = (" + sprite.getAbsoluteX() + ", " + sprite.getAbsoluteY() + ")";
				}
			}
		}
	}


	/**
	 * Assign all of the Transformation members to all the corresponding members
	 * in the Transform passed as the argument.
	 * 
	 * @param transform Transform to take all the Transformation members from.
	 */
	@Override
	public final void assign(Item transform) {
		// Throws ClassCastException for any Item that is not a Transform. The camera, sprite and
		// flipOffset stay this object's own.
		Transform srcTransform = (Transform)transform;
		/*assign all the transformation members*/
		x = srcTransform.x;
		y = srcTransform.y;
		rotation = srcTransform.rotation;
	}
	
	@Override
	public final boolean matches(Item compItem) {
		Transform compTransform = (Transform)compItem;
		
		// Exact float equality, so poses that differ by rounding do not match.
		return (x == compTransform.x && y == compTransform.y && rotation == compTransform.rotation);
	}
}
