/*
 * Scrolling widget: a ScrollView holds a single RelativeLayout that receives every child, so added
 * widgets scroll together. It overrides the base child management to use that inner layout instead
 * of the base class's wrapping container.
 */
package com.dalbetro.utils.image;

import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dalbetro.utils.OOActivity;
import com.dalbetro.utils.core.Point;

public final class ScrollContainer extends WidgetView {
	
	private RelativeLayout content = null;
	
	public ScrollContainer() {
		super.setView( new ScrollView( OOActivity.getInstance() ) );
		// The container stays null because addChild is overridden, so the base wrapping step never
		// runs for this widget.
		container = null;
		content = new RelativeLayout( OOActivity.getInstance() );
		( (ScrollView) view ).addView( content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
	}
	
	public ScrollContainer( int width, int height ) {
		this();
		this.setBounds(0, 0, width, height);
	}

	@Override
	public final void addChild( WidgetView child ) {
		// Unlike the base addChild, a child that already has a parent is not detached first.
		children.add( child );
		content.addView( child.currentView, child.layoutParams );
		child.parent = this;
	}

	@Override
	public final void removeChild( WidgetView child ) {
		if ( children.contains( child ) ) {
			children.remove( child );
			child.parent = null;
			content.removeView( child.currentView );
		}
	}

	@Override
	public final void detach() {
		if ( parent != null ) {
			// The parent removes this widget's current view from its own layout.
			parent.removeChild( this );
		}
	}

	public final void scrollTo( Point point ) {
		( (ScrollView) view ).scrollTo( point.getX(), point.getY() );
	}
}
