package com.dalbetro.solitaire.table;

import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.core.Task;
import com.dalbetro.utils.sprite.AnimationListener;

final class MoveStackAnimation extends Task implements AnimationListener
{
	private CardSet pile;
	private int startIndex = -1;
	private float duration = 0.0f;
	private Point target = null;
	private int pendingCount = 0;
	
	public MoveStackAnimation(CardSet pile, int startIndex, Point target)
	{
		this.pile = pile;
		this.startIndex = startIndex;
		this.duration = 0.1f;
		this.target = target;
	}

	@Override
	public final void refresh()
	{
		onStart();
		int size = pile.getSize();
		pendingCount = size - startIndex;
		// Size is read once; cards from startIndex to the end move.
		for(int i = 0; i < size - startIndex; i++)
		{
			// Every card is brought to the front and its end state recorded before any card is repositioned.
			Card card = pile.getCard(startIndex + i);
			card.bringToFront();
			card.saveEndState();
		}
		for(int i = 0; i < size - startIndex; i++)
		{
			Card card = pile.getCard(startIndex + i);
			// Cards stack downward from target, e.g. gap 30 puts the third card 60 below.
			card.setCenter(target.getX(), target.getY() + pile.gap * i);
			card.animate(duration, this);
		}
	}
	
	@Override
	public final void onAnimationFinished()
	{
		// Each card reports here; the task finishes once, when the last card of the stack lands.
		if(--pendingCount == 0)
		{
			onFinish();
		}
	}

}
