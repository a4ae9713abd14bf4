package com.dalbetro.solitaire.table;

import com.dalbetro.solitaire.klondike.FanPile;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.core.Task;
import com.dalbetro.utils.sprite.AnimationListener;

/**
 * Animation task class for flipping cards.
 * Each asynchronous task is one-way and spans one or more cards.
 */

final class FlipCardsTask extends Task implements AnimationListener{

    // =========================================================
    // Fields
    // =========================================================
    private int completedCount = 0;
    /**
     * completedCount counts onAnimationFinished calls. A phase ends when it equals expectedCount,
     * the number of animations started in that phase.
     */
    private int expectedCount = 0;
    private CardSet destination;
    private CardSet source;
    private int sourceIndex;
    private float duration = 0;
    private boolean secondHalf;
    private boolean faceUp;
    private int cardCount = 0;
    private int destStart = 0;

    // =========================================================
    // Constructor
    // =========================================================
    public FlipCardsTask(CardSet destination, CardSet source, int index, boolean faceUp){
    	this.destination = destination;
    	this.source = source;
    	this.sourceIndex = index;
    	// Each half of the flip animates at half this value.
    	this.duration = 0.1f;
    	this.secondHalf = false;
    	this.faceUp = faceUp;
    }
    
    private final void startFirstHalf(){
    	//first half of the flip: turn the moving cards edge-on
        
        //move the fanned source cards back to their centers
        if(source.getPosition()==19){
        	FanPile sourceFan = (FanPile)source;
        	for(int i=0;i<sourceFan.getDealCount();i++){
        		Card card = sourceFan.getCard(sourceFan.getSize()-i);
        		if(card!=null){
        			card.saveEndState();
        			card.setCenter(sourceFan.computeCardCenter(sourceFan.getSize()-i));
        			card.animate(this.duration, null);
        		}
        	}
        }
        //Rotate cards to turn over
        for(int i=0;i<cardCount;i++){
			// Phase one: the end state is saved, then each moved card goes halfway to its final
			// center with integer division. From y 100 to an end of 301, the card moves to 200.
			Point endCenter = destination.computeCardCenter(destStart+i);
			destination.getCard(destStart+i).saveEndState();
			destination.getCard(destStart+i).setFlipped(this.faceUp);
			
			//Move the card halfway to its final center
			Point cardCenter = destination.getCard(destStart+i).getCenter();
			
			destination.getCard(destStart+i).setCenter(cardCenter.getX() + (endCenter.getX()-cardCenter.getX())/2,
					cardCenter.getY() + (endCenter.getY()-cardCenter.getY())/2);
			// The rotation sign depends on the flip direction. startSecondHalf starts from the
			// opposite sign.
			if(faceUp){
				destination.getCard(destStart+i).setRotation(-90.0f);
			}
			else{
				destination.getCard(destStart+i).setRotation(90.0f);
			}
		}
		
		// Cards already in the destination also move halfway, so the whole pile reaches its layout
		// over the two phases.
		for(int i=0;i<destStart;i++){
			Point point = destination.computeCardCenter(i);
			destination.getCard(i).saveEndState();
			
			//Move the card halfway to its final center
			Point cardCenter = destination.getCard(i).getCenter();
			destination.getCard(i).setCenter(cardCenter.getX() + (point.getX()-cardCenter.getX())/2,
					cardCenter.getY() + (point.getY()-cardCenter.getY())/2);
		}
		//Finally commit all animations
		expectedCount = 0;
    	completedCount = 0;
    	
		int size = destination.getSize();
		for(int i=0;i<size;i++){
			String data = "Committing animation for card at index " + i;
			expectedCount++;
			// Each card in the destination reports back to this task when its animation ends.
			destination.getCard(i).animate(this.duration / 2, this);
		}
    }
    
    private final void startSecondHalf(){
    	//second half of the flip: turn the cards over and back flat
    	this.secondHalf = true;
        destination.getCard(destination.getSize()-1).bringToFront();
    	for(int i=0;i<cardCount;i++){
			Point point = destination.computeCardCenter(destStart+i);
			// The face is toggled here while the card is edge-on, using isFaceUp to read which
			// side is showing.
			destination.getCard(destStart+i).setFaceUp(!destination.getCard(destStart+i).isFaceUp());
			
			//Start from the opposite edge-on rotation
			if(this.faceUp){
				destination.getCard(destStart+i).setRotation(90.0f);
			}
			else{
				destination.getCard(destStart+i).setRotation(-90.0f);
			}
			destination.getCard(destStart+i).saveEndState();
			destination.getCard(destStart+i).setFlipped(this.faceUp);
			destination.getCard(destStart+i).setCenter(point.getX(), point.getY());
			destination.getCard(destStart+i).setRotation(0.0f);
		}
		
		for(int i=0;i<destStart;i++){
			Point point = destination.computeCardCenter(i);
			destination.getCard(i).saveEndState();
			//Start moving the card
			destination.getCard(i).setCenter(point.getX(), point.getY());
		}
		//Finally commit all animations
		expectedCount = 0;
    	completedCount = 0;
    	
		int size = destination.getSize();
		for(int i=0;i<size;i++){
			String data = "Committing animation for card at index " + i;
			expectedCount++;
			destination.getCard(i).animate(this.duration / 2, this);
		}
    }



    @Override
    public final void refresh() {
        String data = "Cardset at position "+ destination.getPosition()+
                " entered execution to take cards from set " + source.getPosition()
                + " and from index " + sourceIndex + "------->" ;

        this.onStart();
        //Create a subset from the source.
        cardCount = source.getSize()-this.sourceIndex;
        int finalDepth = destination.getSize()+cardCount;
        String debugInfo = "starting to prepare to take " + cardCount + " cards";
        //compute the final gap
        destination.computeGap(finalDepth, 0);
        for(int i=0;i<cardCount;i++){
        	// Each moving card is unpaused and brought to the front of its current parent.
        	source.getCard(this.sourceIndex+i).showOnTop();
        }
        //get the cards
        NodeList subset = source.cards.subList(this.sourceIndex, cardCount);
        //and remove that part of the source deck
        if(source.getPosition()==19){
        	((FanPile) source).removeCards(this.sourceIndex, cardCount, false);
        }
        else{
        	source.removeCards(this.sourceIndex, cardCount);
        }
        //The insert position in the new cardSet
        destStart = destination.getSize();
        //attach cards to slot    
        for(int i=cardCount-1;i>=0;--i){
        	destination.addCardWithLayout((Card) subset.get(i), false);
        }
        // This starts phase one. The task finishes only after both phases have reported all their
        // animations.
        this.startFirstHalf();
    }

    @Override
    public final void onAnimationFinished() {
        completedCount++;
        if(completedCount == expectedCount) {
        	String data = "------>Cardset at position "+ destination.getPosition()+
                    " FINISHED execution to take cards from set " + source.getPosition()
                    + " and from index " + sourceIndex;
        	// The first full round of completions starts the second half. The second round
        	// finishes the task.
        	if(!this.secondHalf){
        		this.startSecondHalf();//finish the 90 degree flip
        	}
        	else{
        		this.onFinish();
        	}
        }
    }
    
    /*
     * Override from task
     */
    @Override
    protected final void onStart(){
    	super.onStart();
    	
    	// The callback is optional.
    	if(destination.listener!=null){
	        destination.listener.onCardSetChanged();
	    }
    }
}
