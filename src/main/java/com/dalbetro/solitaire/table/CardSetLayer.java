/*
 * Wraps a board's sprite view as a widget layer that fills its parent.
 */
package com.dalbetro.solitaire.table;

import android.view.View;
import android.widget.RelativeLayout;
import com.dalbetro.utils.image.WidgetView;
import com.dalbetro.utils.sprite.SpriteView;

//full-size layer hosting the given sprite view
public final class CardSetLayer extends WidgetView
{
	private SolitaireBoard table;

	public CardSetLayer(SolitaireBoard table, SpriteView container) 
	{
		this.table = table;
		// The sprite view gets MATCH_PARENT width and height in a RelativeLayout, is made visible
		// and becomes currentView, so the layer covers the parent's whole area.
		this.view = container;
		this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		this.view.setLayoutParams(layoutParams);
		this.view.setVisibility(View.VISIBLE);
		this.currentView = this.view;
	}
	
}
