package com.dalbetro.utils;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalbetro.utils.image.WidgetView;

/**
 * The root widget of an activity: a RelativeLayout that is the activity's content view and
 * already the container of its children.
 */
final class ActivityWidgetView extends WidgetView
{
	ActivityWidgetView(OOActivity activity)
	{
		super(new RelativeLayout(activity));
		container = (ViewGroup) view;
		activity.setContentView(view);
	}
}
