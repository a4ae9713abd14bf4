/*
 * Scrollable list widget: header rows sit on the list itself, while item rows go into a
 * ScrollContainer body. Every row is kept in items in insertion order and reports selection back
 * here, and selection, touch and close events are passed on to one MenuListener. show lays the
 * rows out each time, stacking visible rows under the first one and sizing the body to their total
 * height and widest width.
 */
package com.dalbetro.utils.ui;

import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.core.Rect;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.DrawableView;
import com.dalbetro.utils.image.ImageSprite;
import com.dalbetro.utils.image.ScrollContainer;
import com.dalbetro.utils.image.SizeMode;
import com.dalbetro.utils.image.WidgetView;

public final class ItemList extends WidgetView implements ListItemListener {

	private NodeList items  = new NodeList(8);
	private ScrollContainer body;
	private MenuListener listener = null;
	private ListStyle listStyle = new ListStyle();
	private boolean resetScroll = true;

	public ItemList(Rect frame, DrawableView background) {
		this(frame, new ListStyle(), background);
	}

	private ItemList(Rect frame, ListStyle style, DrawableView background) {
		
		super();
		
		setFrame(frame);
		
		if(background != null) {
			ImageSprite bg = new ImageSprite(background);
			bg.setSizeMode(SizeMode.FRAME_SIZE);
			bg.setBounds(0, 0, getWidth(), getHeight());
			addChild(bg);
		}

		body = new ScrollContainer(frame.getWidth(), frame.getHeight());
		addChild(body);
		
		// Copies the given styles, so later changes to the caller's ListStyle don't reach this
		// list's rows.
		listStyle.headerStyle = new LabelStyle(style.headerStyle);
		listStyle.itemStyle = new LabelStyle(style.itemStyle);
	}

	private ListItem createItem(int tag, DrawableView background, TextBuilder iconName, TextBuilder text, LabelStyle style, boolean inBody) {

		ListItem item =  new ListItem(tag, background, iconName, text, style);
		item.setListener((ListItemListener)this);

		items.add(item);

		if (inBody) {
			body.addChild(item);
		} else {
			addChild(item);
		}
		
		
		return item;
	}
	
	/**
	 * Linear search returning the first row with the tag, or null; headers are in items too, so
	 * tag 0 can match a header.
	 */
	public ListItem findItem(int tag) {
		for (int i = 0; i < items.size(); i++) {

			ListItem item = (ListItem) items.get(i);

			if (item.getTag() == tag) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Headers use tag 0 and have no icon.
	 */
	public ListItem addHeader(DrawableView background, TextBuilder text) {
		return createItem(0, background, null, text, listStyle.headerStyle, false);
	}

	public ListItem addItem(int tag, DrawableView background, TextBuilder iconName, TextBuilder text) {
		return createItem(tag, background, iconName, text, listStyle.itemStyle, true);
	}

	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

	public void layoutItems() {
		
		// Needs at least one row; the first row added is placed at the top right and its height
		// sets where the others start.
		ListItem firstItem = (ListItem) items.get(0);
		firstItem.moveTo(new Point(getWidth() - firstItem.getWidth(), 0));
		int y = firstItem.getHeight();
		int w = 0;

		// Hidden rows take no space and don't count toward the body width.
		for(int i = 1; i < items.size(); i++) {
			ListItem item = (ListItem) items.get(i);
			if(item.isVisible()) {
				item.moveTo(new Point(0, y));
				y += item.getHeight();
				w = (item.getWidth() < w) ? w : item.getWidth();
			}
		}
		
		// Example: list height 300, first row 40 high and three visible rows of 50 give y 190, so
		// the body is 190 high; six such rows give 340, so the body is clipped to 300.
		if(y <= getHeight()) {
			body.setBounds(getWidth() - w, 0, w, y);
		} else {
			body.setBounds(getWidth() - w, 0, w, getHeight());

			// keepScrollPosition skips the scroll reset for one overflowing layout only, because
			// resetScroll is set back afterwards.
			if(resetScroll) {
				body.scrollTo(new Point(getWidth() - w, 0));
			}
			
			// When the rows fit, resetScroll is left as it was, so a pending keepScrollPosition
			// carries over to the next overflowing layout.
			resetScroll = true;
		}
	}
	
	public void keepScrollPosition() {
		resetScroll = false;
	}

	@Override
	public void onItemSelected(ListItem item) {

		if (listener != null) {
			listener.onItemSelected(item);
		}
	}
	
	@Override
	protected boolean onPointSelected(float x, float y) {

		if (listener != null) {
			listener.onListPressed();
		}
		
		return true;
	}

	/**
	 * Layout runs before showing, so rows added or hidden since the last show are placed.
	 */
	@Override
	public void show() {
		layoutItems();
		super.show();
	}
	
	@Override
	protected boolean onPointReleased(float x, float y) {

		if (listener != null) {
			listener.onListReleased();
		}
		
		return true;
	}

	@Override
	public void onClose() {

		if(listener != null) {
			listener.onClose();
		}
	}
}
