package com.dalbetro.solitaire.table;

import com.dalbetro.utils.core.Task;
import com.dalbetro.utils.sprite.AnimationListener;

public final class DealAnimation extends Task implements AnimationListener
{
	private SolitaireBoard table;
	protected DealAnimation(SolitaireBoard table)
	{
		this.table = table;
	}
	
	@Override
	public final void refresh()
	{
		onStart();
		//create the dealing animation
		//for each card in the list
		for(int i = 0; i < table.cardSprites.size(); i++)
		{
			Card card = table.getCardSprite(i);
			card.showOnTop();
			//save the end state of the sprite
			card.saveEndState();
			card.setCenter(table.deckPoint);
			card.setFaceUp(false);
		}
		
		//until all the cards are moved previous cards have to be animated
		for(int i = 0; i < table.cardSprites.size() - 1; i++)
		{
			// These cards animate with no listener.
			table.getCardSprite(i).animate(0.3f, null);
		}
		//the last card takes care of the last stages of the animation
		table.getCardSprite(table.cardSprites.size() - 1).animate(0.3f, this);
	}
	
	@Override
	public final void onAnimationFinished()
	{
		onFinish();
	}
}
