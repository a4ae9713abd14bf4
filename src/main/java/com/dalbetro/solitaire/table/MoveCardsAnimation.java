package com.dalbetro.solitaire.table;

import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.core.Task;
import com.dalbetro.utils.sprite.AnimationListener;

/**
 * Appends the cards of source from sourceIndex onward to destination, then animates every card of
 * destination and finishes once all of them report back.
 */
final class MoveCardsAnimation extends Task implements AnimationListener
{
	private CardSet destination;
	private CardSet source;
	private int sourceIndex;
	private int speed;
	private int cardCount = 0;
	private int startIndex = 0;
	private float duration = 0.0f;
	private float maxDuration;
	private int pendingCount = 0;
	private int finishedCount = 0;

	public MoveCardsAnimation(CardSet destination, CardSet source, int sourceIndex, int speed)
	{
		this.destination = destination;
		this.source = source;
		this.sourceIndex = sourceIndex;
		this.speed = speed;
		this.maxDuration = 0.5f;
	}
	
	private final void commitCards()
	{
		for(int i = 0; i < cardCount; i++)
		{
			Point target = destination.computeCardCenter(startIndex + i);
			destination.getCard(startIndex + i).saveEndState();
			destination.getCard(startIndex + i).setCenter(target.getX(), target.getY());
		}
		for(int i = 0; i < startIndex; i++)
		{
			Point target = destination.computeCardCenter(i);
			destination.getCard(i).saveEndState();
			destination.getCard(i).setCenter(target.getX(), target.getY());
		}
		
		// Counters restart so completion is judged against this batch only; pendingCount covers
		// every card on destination, not just the moved ones.
		pendingCount = 0;
		finishedCount = 0;
		int size = destination.getSize();
		for(int i=0; i < size; i++)
		{
			String out = "Committing animation for card at index "+i;
			pendingCount++;
			destination.getCard(i).animate(duration, this);
		}
	}
	
	@Override
	public final void refresh()
	{
		String run = "Cardset at position "+destination.getPosition()+" entered execution "
				 + "to take cards from set "+source.getPosition()+" and from index "+sourceIndex+"------->";
		onStart();
		
		// Everything from sourceIndex to the end moves, e.g. 7 cards and index 4 move 3.
		this.cardCount = source.getSize() - sourceIndex;
		
		int newSize = destination.getSize() + this.cardCount;
		String allocate = "starting to prepare to take "+this.cardCount+" cards";
		
		for(int i = 0; i < this.cardCount; i++)
		{
			// A missing card ends the task through onFinish before anything moves.
			if(source.getCard(sourceIndex + i) == null)
			{
				onFinish();
				return;
			}
			else
			{
				source.getCard(sourceIndex + i).showOnTop();
			}
			
		}
		
		//starting location
		Point startCenter = source.getCard(sourceIndex).getCenter();
		//the destination
		Point destinationCenter = destination.computeCardCenter(destination.getSize());
		//computing the duration from the distance to travel
		float distance = (float) Math.sqrt(Math.pow(startCenter.getX() - destinationCenter.getX(),2) + Math.pow(startCenter.getY() - destinationCenter.getY(),2));
		// Distance is divided by speed, e.g. 200 over 4 gives 50, which the cap then
		// lowers to 0.5; non-positive speed uses maxDuration instead of dividing.
		if(this.speed > 0)
		{
			this.duration = distance / this.speed;
		}
		else
		{
			this.duration = maxDuration;
		}
		String message = "computed distance between startCenter = "+"("+startCenter.getX()+","+startCenter.getY()+")"+
		" and destinationCenter = "+"("+destinationCenter.getX()+","+destinationCenter.getY()+")";
		//capping duration if it gets too big
		if(duration > maxDuration)
		{
			duration = maxDuration;
		}
		
		NodeList moving = source.cards.subList(sourceIndex, cardCount);
		source.removeCards(sourceIndex, cardCount);
		// Destination size before appending marks where the moved cards begin; commitCards relies
		// on it.
		startIndex = destination.getSize();
		for(int i = 0; i < cardCount; i++)
		{
			destination.addCardWithLayout((Card) moving.get(i), false);
		}
		commitCards();
	}
	
	@Override
	protected final void onStart()
	{
		super.onStart();
		// Listeners hear of the change when the move starts, not when it ends.
		if(destination.listener != null)
		{
			destination.listener.onCardSetChanged();
		}
	}
	
	@Override
	public final void onAnimationFinished()
	{
		finishedCount++;
		// onFinish runs only when the last pending card finishes.
		if(finishedCount == pendingCount)
		{
			String finish = "------>Cardset at position "+destination.getPosition()+" FINISHED execution "
					+ "to take cards from set "+source.getPosition()+" and from index "+sourceIndex;
			onFinish();
		}
	}

}
