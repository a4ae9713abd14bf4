package com.dalbetro.solitaire.klondike;

import com.dalbetro.solitaire.cards.Card;
import com.dalbetro.utils.RunnableTask;

final class SelectionTask extends RunnableTask
{
	private KlondikeTable table;
	private Card stock;
	private int dealingType;

	public SelectionTask(KlondikeTable table, Card stock, int dealingType) 
	{
		this.table = table;
		this.stock = stock;
		this.dealingType = dealingType;
	}
	
	@Override
	protected final void run()
	{
		// The stock copy reaches the stock pile and the view updates before showDealingType receives
		// dealingType.
		this.table.stockPile.setModel(this.stock);
        this.table.stockPile.updateSetView(true);
        this.table.showDealingType(dealingType);
	}

}
