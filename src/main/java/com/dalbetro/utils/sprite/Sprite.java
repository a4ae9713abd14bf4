package com.dalbetro.utils.sprite;

import android.graphics.Matrix;

import com.dalbetro.bit2d.DrawTarget;
import com.dalbetro.bit2d.Texture;
import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.NodeList;

/**
 * Encapsulates a Bitmap and a Transform class into a behaviorial entity, 
 * providing an animation API through setting an end Transformation and 
 * couning down the animation.
 * 
 *
 */
public class Sprite extends Item{
	/*Image of the sprite*/
	private Texture image;
	
	/*touch listener to be notified when a touch event happens*/
	private SpriteTouchListener listener;

	/*concatenating matrix used to draw the sprite*/
	private Matrix tempMatrix;
	/**
	 * Reused for every rotated draw. tempMatrix only holds this sprite's own matrix while
	 * buildMatrix runs.
	 */
	private Matrix drawMatrix;
	
	/*Holder of all transformation variables for the sprite*/
	private Transform transform;
	private Transform startTransform;
	private Transform endTransform;
	/**
	 * setPosition and setRotation write here. It is the live transform normally, and endTransform
	 * from saveEndState until animate.
	 */
	private Transform currentTransform;
	
	/**
	 * Package-private because Transform.interpolate reads it to pick which edge the flip pivot
	 * moves toward.
	 */
	boolean flipped;
	
	/*true if the Sprite is not to be drawn, false otherwise*/
	private boolean paused;
	
	/*list of sprites belonging to this sprite in hierarchy*/
	private NodeList children;
	
	/*child sprite is hinged to the parent so we update all the children upon
	 * change of the parent*/
	private Sprite parent;
	
	/*manager to be processing the sprite*/
	private SpriteView manager;
	
	/*flag indicating that the animation should be done*/
	private boolean animating;
	
	/*flag indicating that when animation is done we have to notify the animation listener*/
	private boolean deputyPending;
	
	/*duration of the animation in milliseconds*/
	private long animDuration;
	
	/*time elapsed during animation, in milliseconds*/
	private long animElapsed;
	
	/*animation listener to be notified when the animation counts out*/
	private AnimationListener deputy;
	
	/*timestamp of the animation*/
	private long lastTime;
	
	/**
	 * Create a new Sprite with no image specified.
	 * 
	 */
	public Sprite() {
		this(null);
	}
	
	/**
	 * Create a new Sprite with the given image.
	 * 
	 * @param image An Image representing the Image of the sprite.
	 */
	public Sprite(Texture image) {
		/*create a matrix to be re-used in animations and drawing*/
		tempMatrix = new Matrix();
		drawMatrix = new Matrix();
			
		/*create the Transform handling all the geometric transformations of the sprite*/
		transform = new Transform(this);
		
		/*set the remaining internals to null*/
		listener = null;
		startTransform = null;
		endTransform = null;
		currentTransform = transform;
		
		/*sprite is by default not paused*/
		paused = false;
		this.image = image;
		
		/*no children by default*/
		children = null;
		parent = null;
		manager = null;
		
		/*no animation*/
		animating = false;
		
		/*there was no animation at start*/
		deputyPending = false;
		
		/*animation information empty at startup*/
		animDuration = 0;
		animElapsed = 0;
		deputy = null;
		
		/*Timestamp for the animation*/
		lastTime = System.currentTimeMillis();
	}
	
	/**
	 * Build the concatenating matrix recursively by descending to the root parent from child 
	 * and ascending postconcatenating successive matrices.
	 * 
	 * @param matrix Matrix where it should be stored.
	 */
	private void buildMatrix(Matrix matrix) {		
		/*set the matrix to an identity matrix unless we have a parent we should
		 * set the matrix to the parent's matrix*/
		matrix.reset();
		
		/*only apply our transformations here if we have a parent 
		 * if we don't have a parent our transformations are applied to the current matrix*/
		if(parent!=null) {
			/*recursively build the parent's transformation*/
			parent.buildMatrix(matrix);
			

			/*apply parent to the top of the transformation
			 * next transformations added to this will then be written to a temp matrix
			 * and the transformation applied to the top of the current parent transform*/
			transform.computeMatrix(tempMatrix);
			// preConcat maps a point through this sprite's own matrix first and then through the
			// parent's.
			matrix.preConcat(tempMatrix);
		}
		else {
			/*apply the current (our transformation since we don't have a parent)
			 * directly into the main matrix*/
			transform.computeMatrix(matrix);
		}
	}
	
	/**
	 * Returns the concatenated (absolute) rotation angle in degrees.
	 * 
	 * @return Float The absolute, concatenated rotation angle of the sprite and parents.
	 */
	private float getAbsoluteRotation() {
		/*if we have a parent concatenate our rotation with the rotation of the parent*/
		return (parent!=null)?
				(/*our rotation plus our parent's rotation*/
				transform.rotation+ parent.getAbsoluteRotation()):
				/*else*/
				(/*absolute rotation is our rotation*/
				transform.rotation);
	}

	/**
	 * Returns the concatenated (absolute) X coordinate of the Sprite by summing the
	 * traslation of the sprite and all of its parents.
	 * 
	 * @return Float The absolute, concatenated x translation of the sprite and parents.
	 */
	float getAbsoluteX() {
		/*if we have a parent concatenate our translation following the absolute transformation
		 * of the parent to it (so we know where we "arrive" in the parent's coordinate system*/
		return (parent!=null)?
				(/*our traslation followed by our parent's traslation*/
				transform.x+ parent.getAbsoluteX()):
				/*else*/
				(/*absolute translation is our translation*/
				transform.x);
	}
	
	/**
	 * Returns the concatenated (absolute) Y coordinate of the Sprite by summing the
	 * traslation of the sprite and all of its parents.
	 * 
	 * @return Float The absolute, concatenated y traslation of the sprite and parents.
	 */
	float getAbsoluteY() {
		/*if we have a parent concatenate our translation following the absolute transformation
		 * of the parent to it (so we know where we "arrive" in the parent's coordinate system*/
		return (parent!=null)?
				(/*our traslation followed by our parents traslation*/
				transform.y+ parent.getAbsoluteY()):
				/*else*/
				(/*absolute translation is our translation*/
				transform.y);
	}
	
	/**
	 * Saves the current Sprite state as to be the state after instantaneous transition
	 * to the final animation position, so when it is further interpolated, that transformation
	 * is calculated. Following changes of position and rotation are written to the end state.
	 */
	public final void saveEndState() {
		/*if the end transformation is null create it, or just skip ahead*/
		if(endTransform==null) {
			// Created on first use and reused afterwards, so repeated end states allocate nothing.
			endTransform = new Transform(this);
		}
		
		/*set new end transform determined by end state of transofmation*/
		endTransform.assign(transform);
				
		/*further changes of position and rotation go to the end transform*/
		currentTransform = endTransform;
		
		/*stop animating*/
		animating = false;
		
		/*set the flipped flag*/
		flipped = true;
	}
	
	/**
	 * Goes to endTransform after saveEndState, so nothing changes on screen until animate runs.
	 */
	public final void setRotation(float rotation) {
		currentTransform.rotation = rotation;
	}
	
	public final void setPosition(float x, float y) {
		currentTransform.x = x;
		currentTransform.y = y;
	}
	
	/**
	 * Starts animating the sprite from its current transform to the saved end state.
	 * 
	 * @param duration Float duration of the animation in seconds.
	 * @param deputy AnimationListener to be notified when the animation is done.
	 */
	public final void animate(float duration, AnimationListener deputy) {
		/*create the startTransform if it doesn't yet exist*/
		if(startTransform==null) {
			// The duration is taken in seconds and counted in milliseconds. For example,
			// animate(0.5f, d) gives animDuration 500, and a 16 ms frame adds 16 to animElapsed.
			startTransform = new Transform(this);
		}
		
		/*assign the source transformation to the startTransfrom region*/
		startTransform.assign(transform);
		
		/*set the timer state for the animation count down*/
		lastTime = System.currentTimeMillis();
		
		/*set the deputy to be notified*/
		this.deputy = deputy;
		
		/*while we animate, we will modify the position of the actual image*/
		currentTransform = transform;
		
		/*set the duration of the current transform*/
		animDuration = (long)(duration*1000);
		
		/*reset frames elapsed timer*/
		animElapsed = 0;
		
		/*set the animating flag so transformations happen*/
		animating = true;
	}
	
	/**
	 * Draw the sprite bitmap at the current position using the current transform.
	 * 
	 * @param g Graphics to use to draw on.
	 */
	public final void draw(DrawTarget g) {
		/*if we currently animating the position of the sprite is animated*/
		if(animating) {
			/*Calculate the time that has passed since the last animation step*/
			animElapsed+= (float)(System.currentTimeMillis()-lastTime);
			
			/*Cap the maxiumum elapsed time to the duration - to prevent overshooting*/
			if(animElapsed > animDuration)
				animElapsed = animDuration;
			
			/*interpolate the animation delta time for the current translation*/
			transform.interpolate(startTransform, endTransform, animElapsed, animDuration);
		}
		
		/*if we have an image and are not paused*/
		if(image!=null && !paused) {
			/*if we currently have no rotaion set draw directly onto the canvas*/
			if(getAbsoluteRotation()==0) {
				/*no need to build a matrix - just draw at the absolute position*/
				image.draw(g, (int)getAbsoluteX(), (int)getAbsoluteY());
			}
			else {
				/*build the transformation matrix for the current sprite*/
				buildMatrix(drawMatrix);
		
				/*draw the image using the matrix*/
				image.draw(g,drawMatrix);
			}
		}
		
		// Children are drawn after the parent, so they appear on top. While this sprite is paused
		// their draw is never called, so their animations do not advance and their listeners do
		// not fire.
		if(children!=null) {
			/*draw all the children for the current sprite*/
			int childrenCount = children.size();
			// The count is read once, so a child added during this loop is not drawn until the
			// next frame.
			for(int i=0;i<childrenCount;i++) {
				/*get the child*/
				Sprite child = (Sprite)children.get(i);

				/*if we are not paused*/
				if(!paused)
					/*draw the child to the canvas*/
					child.draw(g);
			}
		}
		
		/*animation done and deputy not notified?*/
		if(deputyPending) {
			// This runs one frame after the frame where elapsed reached the duration, so the end
			// pose has been drawn once before the listener hears about it.
			String message = "Sprite " + this + " found _animDeputyToBeNotified true";
			
			/*animation done and animation listener waiting to be notified*/
			animating = false;
			
			/*set flipped according to the end transform*/
			flipped = true;

			// Cleared before the callback, so a listener may call animate() from inside it and
			// start a fresh animation.
			deputyPending = false;

			/*if we still have a deputy set*/
			if(deputy!=null) {
				deputy.onAnimationFinished();
				String result = "Sprite " + this + " notifying deputy!";
			}
			else {
				String result = "Sprite " + this + " no deputy found";
			}
		}
		/*if we are currently animating*/
		else if(animating && animElapsed==animDuration) {
			// animElapsed only equals animDuration after the cap, so this fires on the frame that
			// reaches the end. A zero duration reaches it on the first frame.
			String message = "Sprite " + this + " did anim. Setting _animDeputyToBeNotified to true;";
			
			/*animation is almost done, we need to notify the listener on the next frame
			 * when we don't have to do any transformations anymore
			 * and the textures will be done as well - thus set the flag (between the two, we
			 * cannot guarantee the order of operation)*/
			deputyPending = true;
		}
		
		// Updated on every frame, even when idle, so the next frame only counts time since this
		// draw. animate() resets it as well.
		lastTime = System.currentTimeMillis();
	}
	
	/**
	 * Adds a child sprite to this sprite.
	 * 
	 * @param child Sprite to add as a child.
	 */
	public final void addChild(Sprite child) {
		/*we don't contain children then create a list*/
		if(children == null) {
			// Starts with room for 10 children.
			children = new NodeList(10);
		}
		
		/*add the child to the lsit*/
		children.add(child);
		
		/*set the child to have us as the parent*/
		child.parent = this;
	}

	/**
	 * Sets the touch listener for the current sprite.
	 * 
	 * @param listener SpriteTouchListener to use as the listener.
	 */
	public final void setListener(SpriteTouchListener listener) {
		/*set the listener to the referenc of listener*/
		this.listener = listener;
	}
	
	/**
	 * Sets the sprite manager for the current sprite.
	 * 
	 * @param manager SpriteView to hint about the manager of the sprite.
	 */
	public final void setManager(SpriteView manager) {
		/*if a manager exists*/
		if((this.manager!=null) && (this.manager!=manager)) {
			/*remove the sprite from the old manager*/
			this.manager.removeSprite(this);
			// A sprite has at most one manager, so it leaves another manager's list before the new
			// one is recorded; the manager it already has keeps it.
			this.manager = null;
		}
		
		/*set the new manager*/
		this.manager = manager;
	}
	
	public final void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}
	
	/**
	 * Returns the x coordinate of the sprite.
	 * 
	 * @return Float x coordinate of the current transform.
	 */
	public final float getX() {
		// Reads currentTransform, so after saveEndState this is the pending end position rather
		// than the drawn one.
		return currentTransform.x;
	}
			
	/**
	 * Perform a hit test to check if the coordinates are contained within the 
	 * graphical bounds of the sprite.
	 * 
	 * @param iX x Coordinate of the hit test.
	 * @param iY y Coordinate of the hit test.
	 * @return Sprite this if the hit test is positive, null otherwise.
	 */
	public final Sprite hitTest(float iX, float iY) {
		/*return null or (this) depending on if the point X,Y is in the bounds set
		 * for our transform*/
		return ((iX>=transform.x) &&
				(iX<=transform.x+getWidth()) &&
				(iY>=transform.y) &&
				(iY<=transform.y+getHeight())
					)? this:null;
	}
	
	/**
	 * Returns the y coordinate of the sprite.
	 * 
	 * @return Float y coordinate of the current transform.
	 */
	public final float getY() {
		// Same as getX: after saveEndState this is the end position.
		return currentTransform.y;
	}

	/**
	 * Called to notify the Sprite that a touch event has happened.
	 * 
	 * @param x x Coordinate of the touch event.
	 * @param y y Coordinate of the touch event.
	 * @return If the listener exists, the result of it's returned value, false otherwise.
	 */
	public boolean onTouchDown(float x, float y) {
		/*if exists a touch listener call it's touch down handler*/
		return (listener!=null)?listener.onTouchDown(x,y):false;
	}

	/**
	 * Returns the width of the current frame of the Sprite.
	 * 
	 * @return Float width of the current frame.
	 */
	public float getWidth() {
		// With no image the size is 0, so hitTest only matches on the sprite's exact x and y.
		return (image!=null)?image.getWidth():0;
	}

	/**
	 * Called to notify the Sprite that a touch event has happened.
	 * 
	 * @param x x Coordinate of the touch event.
	 * @param y y Coordinate of the touch event.
	 * @return If the listener exists, the result of it's returned value, false otherwise.
	 */
	public boolean onTouchUp(float x, float y) {
		/*if exists a touch listener call it's touch up handler*/
		return (listener!=null)?listener.onTouchUp(this,x,y):false;
	}

	/**
	 * Returns the height of the current frame of the Sprite.
	 * 
	 * @return Float height of the current frame.
	 */
	public float getHeight() {
		return (image!=null)?image.getHeight():0;
	}

	/**
	 * Called to notify the Sprite that a touch event has happened.
	 * 
	 * @param x x Coordinate of the touch event.
	 * @param y y Coordinate of the touch event.
	 * @return If the listener exists, the result of it's returned value, false otherwise.
	 */
	public boolean onTouchMove(float x, float y) {
		/*if exists a touch listener call it's touch move handler*/
		return (listener!=null)?listener.onTouchMove(this,x,y):false;
	}

	/**
	 * Pauses the sprite, the sprite will not be drawn when a manager cals it's
	 * draw op, however all the transformations will still happen when the sprite
	 * is paused.
	 */
	public final void pause() {
		// Pausing hides this sprite's image and stops drawing its children. Its own animation
		// timing still advances on each draw.
		paused = true;
	}

	/**
	 * Called to notify the Sprite that a touch event has happened and it was canceled.
	 * 
	 * @param x x Coordinate of the touch event.
	 * @param y y Coordinate of the touch event.
	 * @return If the listener exists, the result of it's returned value, false otherwise.
	 */
	public boolean onTouchCancel(float x, float y) {
		/*if exists a touch listener call it's touch cancel handler*/
		return (listener!=null)?listener.onTouchCancel(this,x,y):false;
	}

	/**
	 * Resumes the current sprite, it will be drawn the next time the manager invokes
	 * it's draw method.
	 */
	public final void resume() {
		paused = false;		
	}

	/**
	 * Returns the pause state of the current sprite.
	 * 
	 * @return Boolean true if the sprite is currently paused, false otherwise.
	 */
	public final boolean isPaused() {
		return paused;
	}
	
	/**
	 * Used when the sprite is to be moved to the end of its parent's or manager's list, so that it
	 * is drawn on top.
	 */
	public final void bringToFront() {
		/*if we have a parent*/
		if(parent!=null) {
			/*Move the sprite to the end of the parent's children*/
			Sprite parent = this.parent;
			
			// Moving this sprite to the end of the parent's children list makes it draw last among
			// its siblings, on top of them.
			int index = parent.children.indexOf(this);
			
			/*if the index exists*/
			if(index >= 0) {
				/*remove it from index*/
				parent.children.removeAt(index);
				/*add it again to bring it to the front*/
				parent.children.add(this);
			}
		}
		else if(manager!=null) {
			/*our manager moves the sprite to the end of its list*/
			manager.bringSpriteToFront(this);
		}
	}
}
