package com.dalbetro.solitaire.klondike;

import com.dalbetro.solitaire.cards.Card;
import com.dalbetro.utils.RunnableTask;

final class SelectionTask extends RunnableTask
{
	private KlondikeTable table;
	private Card card;
	private int index;

	public SelectionTask(KlondikeTable table, Card card, int index) 
	{
		this.table = table;
		this.card = card;
		this.index = index;
	}
	
	@Override
	protected final void run()
	{
		// The card reaches the stock pile and the view updates before showDealingType receives
		// index.
		this.table.stockPile.setModel(this.card);
        this.table.stockPile.updateSetView(true);
        this.table.showDealingType(index);
	}

}
