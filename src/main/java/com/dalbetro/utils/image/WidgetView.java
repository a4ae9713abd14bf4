/*
 * Base widget wrapping an Android View and placing it in a RelativeLayout parent through margins
 * and size in a shared LayoutParams object. The first addChild wraps the view in a lazily created
 * RelativeLayout container that takes the view's place in the parent, and from then on currentView
 * points at the container. Positioning, visibility and bounds act on currentView, while
 * background, spin and content size act on the inner view. Parent and children links are kept in
 * step by addChild, removeChild and detach. Touch events are sorted by action into overridable
 * hooks.
 */
package com.dalbetro.utils.image;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.dalbetro.utils.OOActivity;
import com.dalbetro.utils.core.Rect;
import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.core.Task;

public class WidgetView extends Item implements View.OnTouchListener {

	/**
	 * -1 marks a widget whose tag was never set.
	 */
	private int tag = -1; 
	
	protected View                   view          = null;
	protected ViewGroup              container     = null;
	/**
	 * Whatever sits in the parent's layout: the view itself until the first child is added, then
	 * the container.
	 */
	protected View                   currentView   = null;
	protected WidgetView             parent        = null;
	protected NodeList               children      = new NodeList( );
	/**
	 * Shared with whichever view is currentView, so changing margins or size and calling
	 * setLayoutParams moves that view.
	 */
	protected RelativeLayout.LayoutParams layoutParams = null;
	
	private boolean touchEnabled = true;
	private SizeMode sizeMode;
	private RotateAnimation rotateAnimation = null;
	
	public static int argb(int red, int green, int blue, int alpha) {
		// Packs 8-bit channels into Android's 0xAARRGGBB form, for example argb(0, 0, 0, 90) gives
		// 0x5A000000; values above 255 spill into the next channel.
		return (blue | (green << 8) | (red << 16) | (alpha << 24));
	}

	public WidgetView() {
		setView( new View( OOActivity.getInstance() ) );
	}

	public WidgetView(Object view) {
		// An argument that is not a View throws ClassCastException.
		setView((View) view);
	}

	public WidgetView(int x, int y, int width, int height) {
		this();
		this.setBounds(x, y, width, height);
	}

	protected final void setView( View view ) {
		this.view = view;
		this.view.setOnTouchListener( this );
		// Each setView installs fresh match-parent params, so bounds set earlier are lost and must
		// be applied afterwards.
		layoutParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		this.view.setLayoutParams( layoutParams );
		this.view.setVisibility( View.VISIBLE );
		currentView = this.view;
	}

	/**
	 * Specifies if the size is determined by the content or by the frame
	 */
	public void setSizeMode( SizeMode mode ) {
		sizeMode = mode;
		// Only CONTENT_SIZE changes the params; FRAME_SIZE keeps the current width and height.
		if ( this.sizeMode == SizeMode.CONTENT_SIZE )
		{
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
		}
		currentView.setLayoutParams( layoutParams );
	}

	public void addChild(WidgetView child) {
		if ( container == null )
		{
			// The new container takes over the view's visibility and touch handling, and the view
			// stays visible inside it.
			container = new RelativeLayout( OOActivity.getInstance() );
			container.setOnTouchListener( this );
			container.setVisibility( view.getVisibility() );
			view.setVisibility( View.VISIBLE );
			view.setOnTouchListener( null );
			if ( parent != null ) {
				// The parent's current view must be a ViewGroup; reinserting at the same index
				// keeps this widget's place in the sibling drawing order.
				int index = ( (ViewGroup) parent.currentView).indexOfChild( view );
				( (ViewGroup) parent.currentView).removeView( view );
				( (ViewGroup) parent.currentView).addView( container, index, layoutParams );
			}
			currentView = container;
			// This local shadows the field: the inner view fills the container, while the field's
			// params now position the container in the parent.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
			container.addView( view, layoutParams );
		}
		if ( child.parent != null ) {
			// Android rejects adding a view that already has a parent, so the child leaves its old
			// parent first.
			child.detach();
		}
		container.addView( child.currentView, child.layoutParams );
		children.add( child );
		child.parent = this;
	}

	public void removeChild( WidgetView child ) {
		// Without a container in place this is a no-op, since no child can have been added.
		if ( container != null && currentView == container && children.contains( child ) ) {
			children.remove( child );
			child.parent = null;
			container.removeView( child.currentView );
		}
	}

	public void detach() {
		if ( parent != null ) {
			parent.removeChild( this );
		}
	}

	public void show( ) {
		currentView.setVisibility( View.VISIBLE );
	}
	
	public void hide( ) {
		// INVISIBLE keeps the layout space; a view set to GONE elsewhere counts as neither hidden
		// nor visible below.
		currentView.setVisibility( View.INVISIBLE );
	}
	
	public final void bringToFront( ) {
		currentView.bringToFront();
	}

	public final boolean isHidden( ) {
		return currentView.getVisibility() == View.INVISIBLE;
	}
	
	public final boolean isVisible( ) {
		return currentView.getVisibility() == View.VISIBLE;
	}

	public final void setTag( int tag ) {
		this.tag = tag;
	}
	
	public final int getTag( ) {
		return tag;
	}
	
	public final void moveCenterTo( Point point ) {
		center( point.getX(), point.getY() );
	}

	public final void setFrame( Rect bounds ) {
		setBounds( bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() );
	}
	
	public void setBounds( int x, int y, int width, int height ) {
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		layoutParams.width = width;
		layoutParams.height = height;
		// After wrapping, currentView is the container, so bounds move the widget together with
		// its children.
		currentView.setLayoutParams( layoutParams );
	}
	
	public void setBackgroundColor( int color ) {
		view.setBackgroundColor( color );
	}

	public final void setBackgroundAlpha( int alpha ) {
		setBackgroundColor( argb( 0, 0, 0, alpha ) );
	}

	public final void center( int x, int y )
	{ 
		// For example center(200, 100) on a 40 by 20 widget puts its top-left at (180, 90).
		setPosition( x - getWidth() / 2, y - getHeight() / 2 );
	}
	
	public final Point getCenter( )
	{ 
		return new Point( layoutParams.leftMargin + getWidth() / 2,
						  layoutParams.topMargin + getHeight() / 2 );
	}

	private void setPosition( int x, int y ) {
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		currentView.setLayoutParams( layoutParams );
	}

	public int getWidth() {
		// In content mode the size is the view's laid-out size, which is 0 before the first layout
		// pass; in frame mode it is the value set in the params.
		return getSizeMode() == SizeMode.CONTENT_SIZE ?
					view.getWidth() : layoutParams.width;
	}
	
	public int getHeight() {
		return getSizeMode() == SizeMode.CONTENT_SIZE ?
					view.getHeight() : layoutParams.height;
	}

	public final int getLeft() {
		return layoutParams.leftMargin;
	}
	
	public final int getTop() {
		return layoutParams.topMargin;
	}
	
	public final void moveTo( Point point ) {
		setPosition( point.getX(), point.getY() );
	}

	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		if ( ! touchEnabled ) {
			// Returning true while disabled consumes every event, so it goes no further.
			return true;
		}
		String log;
		boolean handled = false;
		// Actions other than these four, such as secondary pointer events, leave handled false.
		switch ( event.getAction() ) {
		
		case MotionEvent.ACTION_DOWN:
			log = "action down: (" + event.getX() + "," + event.getY() + ")";
			event.getRawX();
			event.getRawY();
			handled = onPointSelected( event.getX(), event.getY() );
			break;
		case MotionEvent.ACTION_MOVE:
			log = "action move: (" + event.getX() + "," + event.getY() + ")";
			event.getRawX();
			event.getRawY();
			handled = onPointDragged( event.getX(), event.getY() );
			break;
		case MotionEvent.ACTION_UP:
			log = "action up: (" + event.getX() + "," + event.getY() + ")";
			event.getRawX();
			event.getRawY();
			handled = onPointReleased( event.getX(), event.getY() );
			break;
		case MotionEvent.ACTION_CANCEL:
			log = "action cancel: (" + event.getX() + "," + event.getY() + ")";
			event.getRawX();
			event.getRawY();
			handled = onPointCancelled( event.getX(), event.getY() );
			break;
		}
		return handled;
	}

	protected boolean onPointDragged( float x, float y ) {
		String log = "point dragged: (" + x + "," + y + ")";
		// Subclasses override these hooks; returning true marks the event as consumed.
		return false;
	}
	
	protected boolean onPointReleased( float x, float y ) {
		String log = "point released: (" + x + "," + y + ")";
		return false;
	}
	
	protected boolean onPointCancelled( float x, float y ) {
		String log = "point cancelled: (" + x + "," + y + ")";
		return false;
	}
	
	protected boolean onPointSelected( float x, float y ) {
		String log = "point selected: (" + x + "," + y + ")";
		return false;
	}

	public final void enableTouch() {
		this.touchEnabled = true;
	}
	
	public final void disableTouch() {
		this.touchEnabled = false;
	}
	
	public final SizeMode getSizeMode() {
		// The mode is read back from the params, so a later setBounds with explicit sizes returns
		// the widget to FRAME_SIZE.
		return layoutParams.width == LayoutParams.WRAP_CONTENT &&
			   layoutParams.height == LayoutParams.WRAP_CONTENT ?
					SizeMode.CONTENT_SIZE : SizeMode.FRAME_SIZE;
	}

	public final void startSpin() {
		if ( rotateAnimation == null ) {
			// The pivot is the center in the view's own pixels, for example (40, 40) for an 80 by
			// 80 view; the animation is built once, so later size changes keep the first pivot.
			rotateAnimation = new RotateAnimation( 0, 360,
					 getWidth() / 2,
					 getHeight() / 2 );
			rotateAnimation.setInterpolator( new LinearInterpolator() );
			// One full turn each 1.5 seconds at constant speed, restarting forever until stopSpin
			// clears it.
			rotateAnimation.setDuration( 1500 );
			rotateAnimation.setRepeatCount( Animation.INFINITE );
			rotateAnimation.setRepeatMode( Animation.RESTART );
		}
		// Only the inner view spins, so children added to the container do not rotate.
		view.startAnimation( rotateAnimation );
	}
	
	public final void stopSpin() {
		if ( rotateAnimation != null )
		{
			view.clearAnimation();
		}
	}

	public final Task createAnimator() {
		// Each call returns a new effect bound to this widget; calling its refresh starts it.
		return new ScaleFadeEffect( this );
	}
}
