package com.dalbetro.solitaire.table;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.core.Task;
import com.dalbetro.utils.core.TextBuilder;

/**
 * Class for representing a card set on the view level.
 * It maintains the location of all the cards that belong to the set.
 * Also stores the control logic about positioning/drawing the cards of the set when they cannot fit.
 * Example: All the tableau sets in a solitaire game that will force their cards to be squished after they draw too much.
 */
public abstract class CardSet extends Item {
    // =========================================================
    // Fields
    // =========================================================
    protected NodeList cards = null;
    protected CardSetCallback listener;
    /**
     * A card is selectable only when its action level is strictly above this value.
     */
    private int minActionLevel = 0;
    protected int gap;
    /**
     * minGap stays -1 unless changed. Only this constructor sets it, so the smart gap applies only
     * when the computed gap falls below -1.
     */
    private int minGap;
    private int baseGap;

    private EmptySlot slot;  // Empty background and empty space indicator marker of the set
    /**
     * Indices are stored as TextBuilder strings, and computeCardCenter looks them up the same way.
     */
    private NodeList selectableIndices; // Indices of selectable cards of the set

    /*
     * Tracking variables
     */
    private boolean smartGapActive = false;
    /**
     * This starts at the slot center y, so computeGap gives a gap of 0 until setMaxCenterY is
     * called.
     */
    private int maxCenterY;  // The lowest y that the center of the set's last card may reach
    private int pendingIndex = -1;
    private boolean selectionEnabled = true;
    private com.dalbetro.solitaire.cards.Card model;
    private EmptySlot slotView;

    // =========================================================
    // Constructor
    // =========================================================

    /**
     * Call this from the constructor of deriving classes to initialize the parent CardSet instance.
     *
     * @param slot               Empty background and empty space indicator marker of the set.
     * @param capacity           Size of internal data structures (maximum number of cards)
     * @param model              The card set model which represents this object's cards data.
     */
    public CardSet(EmptySlot slot, int capacity, com.dalbetro.solitaire.cards.Card model) {
        super();
    	//Store pointers
        this.slot = slot;
        // A null slot leaves maxCenterY at 0. computeGap, reset and computeCardCenter all use
        // the slot without a check.
        if (this.slot != null) {
        	maxCenterY = this.slot.getCenter().getY();
        }
        this.baseGap = 0;
        this.minGap = -1;
        this.gap = this.baseGap;
        this.model = model;
        cards = new NodeList(capacity);
        selectableIndices = new NodeList(30);      
    }

    
    // =========================================================
    // Methods for overriding
    // =========================================================
    /**
     * Computes the gap for the cards based on container size, slot position and card count.
     * Use "gap" computed with this function when laying out cards.
     *
     * @param count Number of cards that we need to generate a gap for.
     * @param numSelectables Number of selectable cards, which keep the minimum gap.
     */
    final void computeGap(int count, int numSelectables) {
        String data = "Cardset at position "+model.getPosition()+" computing card gap";
        this.smartGapActive = false;
        // For 0 or 1 cards the gap is baseGap, which also avoids dividing by zero.
        if (count <= 1) {
            this.gap = this.baseGap;
        } else {
            // The free height is shared between the card steps. maxCenterY 500, slot y 200
            // and 11 cards give a gap of 30.
            this.gap = (this.maxCenterY - this.slot.getCenter().getY()) / (count - 1);
            // The gap never exceeds baseGap, so short piles do not spread out further.
            if (this.gap > this.baseGap) {
                this.gap = this.baseGap;
            }
            if (this.gap < this.minGap && numSelectables > 0) {
                // Computing the gap height for the set
                data="Setting smart gap for set at position "+
                        model.getPosition()
                		+" because  _verticalPresentGap is "+this.gap+" and _verticalMinGap is " + this.minGap;
                this.smartGapActive = true;
                // Selectable cards keep minGap and the other steps share the rest. count - 1 must
                // exceed numSelectables. Space 300, minGap 20, 3 selectables and 11 cards give 240
                // / 7 = 34.
                this.gap = (this.maxCenterY - this.slot.getCenter().getY() - this.minGap * numSelectables) / (count - 1 - numSelectables);

                data="Smart vertical gap = "+ this.gap +" px for set at position " +
                        model.getPosition();
            }
        }
    }

    /**
     * Updates the coordinates of all the cards. Only needs to be called when a layout update is required.
     */
    private void updateCenters() {
        // Only y is laid out; each card keeps its current x.
        if (cards.size() > 0) {
            if (!this.smartGapActive) {
                String data="Changing all centers with new gap = "+this.gap+" for set at position " + model.getPosition();
                for (int i = 0; i < cards.size(); i++) {
                    Card card = this.getCard(i);
                    card.setCenter(new Point(card.getCenter().getX(), (this.slot.getCenter().getY() + (this.gap * i))));
                }
            } else {
                String data="Changing all centers with smart gap = "+this.gap+" for set at position  " +
                        model.getPosition();
                int floatingOffset = 0;
                int selectedOffset = 0;
                for (int i = 0; i < cards.size(); i++) {
                	Card card = this.getCard(i);
                    // Card i sits after the steps of all cards before it. A hovered, pressed or
                    // dragged card adds minGap to the next card; any other card adds the smart
                    // gap.
                    card.setCenter(new Point(card.getCenter().getX(), (this.slot.getCenter().getY() + (this.gap * floatingOffset) + (this.minGap * selectedOffset))));
                    if (card.isHovered() || card.isPressed() || card.isDragging()) {
                    	selectedOffset++;
                    } else {
                    	floatingOffset++;
                    }
                }
            }
        }
    }

    // =========================================================
    // Getter & Setter
    // =========================================================

    /**
     * Creates an animation task to bring a subset of cards to this cardset .
     *
     * @param source Source card set.
     * @param index Position of the first card.
     * @param speed Distance the cards travel per second.
     * @return Newly created task.
     */
    public final Task createMoveTask(CardSet source, int index, int speed) {
    	String data = "Cardset at position " + model.getPosition() +
                " creating task to take cards from set " + source.model.getPosition()
                + " and from index " + index;
        return new MoveCardsAnimation(this, source, index, speed);
    }
    
    /**
     * Creates an animation task to flip a subset of cards to this cardset .
     *
     * @param source Source card set.
     * @param index Position of the first card.
     * @param faceUp Direction of the flip.
     * @return Newly created task.
     */
    public final Task createFlipTask(CardSet source, int index, boolean faceUp) {
    	String data = "Cardset at position " + model.getPosition() +
                " creating task to flip cards from set " + source.model.getPosition()
                + " and from index " + index;
        return new FlipCardsTask(this, source, index, faceUp);
    }


    /**
     * Returns the position on the view where the card at given position should be placed.
     * Computes the position based on the given gap and stacking.
     * Selectable cards keep the minimum gap when the smart gap is active.
     *
     * @param cardPosition Absolute slot position.
     * @return The center coordinates that the card should be located at.
     */
    public Point computeCardCenter(int cardPosition) {
    	// Each call to getCenter builds a new Point, so changing it below does not move the
    	// slot.
    	Point point = this.slot.getCenter();
        int offset = 0;
        if(this.smartGapActive){
            // Steps after indices in selectableIndices use minGap; all other steps use the smart
            // gap.
            for(int i = 0; i < cardPosition; ++i){
                //Is the i-th card selectable?
                if (selectableIndices.contains(new TextBuilder("" + i))) {
                    offset += this.minGap;
                } else {
                    offset += this.gap;
                }

            }
            point.setY(offset + point.getY());
        }
        else{
            //Use regular gap and positioning
            point.setY(this.slot.getCenter().getY() + this.gap*cardPosition);
        }
        String data = "CardSet at pos " + model.getPosition() + " computed card center for index " + cardPosition + " = ("+point.getX()+","+point.getY()+")";
        return point;
    }


    /**
     * Remove all cards from the pile.
     */
    public final void reset() {
        this.cards.clear();
        this.slot.setHighlightVisible(false);
        // With no cards left, the gap returns to baseGap.
        this.computeGap(this.cards.size(), 0);
    }

    /**
     * Remove cards from the card set and the associated UI. Also, update the new size of the card set
     *
     * @param sourceIndex index from where the cards should be removed from the source
     * @param length size of the subset to take
     */
    protected void removeCards(int sourceIndex, int length) {
        // The range is removed first. computeGap and layoutCards then work on the shorter list.
        this.cards.removeRange(sourceIndex, length);
        this.computeGap(this.cards.size(), 0);
        this.layoutCards();
    }


    /**
     * Shift all cards starting from an index and lower by given offsets.
     *
     * @param index index of the lowest moved card.
     * @param x X offset to shift the cards by.
     * @param y Y offset to shift the cards by.
     */
    public final void offsetCardsFrom(int index, int x, int y) {
    	String data = "Dragging cards from index :" + index + "with offset: (" + x + "," + y +")";
        // The card at index and every card above it move by the same offset.
        for (int i = index; i < cards.size(); ++i) {
        	Card card = this.getCard(i);
        	Point point = card.getCenter();
            data = "Old center of card with index "+ i+ "=("+point.getX()+","+point.getY()+")";
            point.setX(point.getX()+x);
            point.setY(point.getY()+y);
            data = "Old center of card with index "+ i+ "=("+point.getX()+","+point.getY()+")";
            card.setCenter(point);
        }
    }

    /**
     * Sets the card pressed status as selected.
     *
     * @param idx The position of the card within the set.
     * @param pressed Whether or not this card is pressed.
     */
    public final void setCardPressed(int idx, boolean pressed) {
        // An index out of range is ignored.
        if (idx >= 0 && idx < cards.size()) {
        	this.getCard(idx).setPressed(pressed);
        }
    }

    /**
     * Gets the absolute position of the given card and places it in the card set.
     *
     * @param card The new card to be added in the set.
     */
    public void addCard(Card card) {
        this.addCardWithLayout(card, true);
    }

    public final void addCardWithLayout(Card card, boolean animate) {
        // The slot is the list size before the add, so it equals the card's index while nothing
        // below it is removed.
        card.setPosition(this.model.getPosition());
        card.setSlot(this.cards.size());
        cards.add(card);
        // With animate false, the center is not set here. FlipCardsTask passes false and moves the
        // cards itself.
        if(animate){
            card.setCenter(this.computeCardCenter(card.getSlot()));
            String data = "set at position " + model.getPosition() + " adding card at index " + card.getSlot() +
                    " with center: ( " +  card.getCenter().getX() + "," + card.getCenter().getY() + ")";
        }
        this.layoutCards();
    }
    /**
     * Set the listener for all CardView events such as card animation start/stop and card value changes.
     *
     * @param listener Instance of the class to be notified of changes in this object.
     */
    public final void setCallback(CardSetCallback listener) {
        this.listener = listener;
    }

    /**
     * Sets the alternative slot view, which starts hidden.
     *
     * @param slot The alternative slot view, may be null.
     */
    public final void setSlotView(EmptySlot slot){
    	this.slotView = slot;
    	if(this.slotView!=null){
    		// The alternative view starts paused. setSlotActive switches between it and the slot.
    		this.slotView.pause();
    	}
    }
    
    /**
     * Assign a card set model to this object.
     *
     * @param model The card set object which stores the data for this set.
     */
    public final void setModel(com.dalbetro.solitaire.cards.Card model) {
        this.model = model;
    }

    /**
     * Moves the slot to a new center and lays the cards out again when the center changed.
     *
     * @param center The new center of the slot.
     */
    public final void setLocation(Point center) {
        // The old center is read before the slot moves, so cards are laid out again only when the
        // center really changed.
        double oldY = this.slot.getCenter().getY();
        double oldX = this.slot.getCenter().getX();
        this.slot.setLocation(center);
        if (center.getY() != oldY || center.getX() != oldX) {
            this.updateCenters();
        }
        if (this.slotView != null) {
            this.slotView.setLocation(center);
        }
    }

    /**
     * Rebuilds all cards of the set from the backing model.
     *
     * @param allFaceDown Whether all cards are shown face down instead of as in the model.
     */
    public final void updateSetView(boolean allFaceDown) {
        String data = "Entered updateSetView for set at position " + this.model.getPosition() + " with size: " + this.model.getCount();
        // reset empties the set first. Without a callback, the set stays empty.
        this.reset();
        if (this.model != null && this.listener != null) {
            this.selectableIndices.clear();
            int size = this.model.getCount();
            // The gap is computed for the final size before the cards are added, so addCard places
            // each card at its end position.
            this.computeGap(size, 0);
            for (int i = 0; i < size; i++) {
                data = "Adding card s: " + this.model.getCard(i).getSuit() + " v: " + this.model.getCard(i).getRank() + " to setposition: " + this.model.getPosition()
                        + " with order: " + this.cards.size() + " and FaceUp " + this.model.getCard(i).isFaceUp();
                Card card = this.listener.createCard(this.model.getCard(i).getSuit(), this.model.getCard(i).getRank());
                this.addCard(card);
                // Selectable indices are recorded so that the smart gap can later give them
                // minGap.
                if (this.selectionEnabled && this.model.getCard(i).getActions().size() > this.minActionLevel) {
                    card.setHovered(true);
                    this.selectableIndices.add(new TextBuilder("" + i));
                } else {
                    card.setHovered(false);
                }
                card.setPressed(false);
                card.setDragging(false);
                if (!allFaceDown) {
                    card.setFaceUp(this.model.getCard(i).isFaceUp());
                } else {
                    card.setFaceUp(false);
                }
                // The card is unpaused and brought to the front, and it stays in the card
                // list.
                card.showOnTop();
            }
            data = "Computing gap for " + this.model.getCount() + " cards";
            // numSelectables is 0, so the smart gap never applies here.
            this.computeGap(this.model.getCount(), 0);
            this.updateCenters();
            //Depth shading only for sets smaller than a full deck
            if (this.cards.size() < 52) {
                this.updateDepthShading();
            }
        }
    }

    /**
     * Rebuilds all cards of the set from the backing model, as the model shows them.
     */
    public void refresh() {
        this.updateSetView(false);
    }

    /**
     * Marks the card at the given index as a drop target, or the empty slot when the index is -1.
     *
     * @param index Index of the card, or -1 for the slot.
     */
    public final void setDropTarget(int index) {
        // -1 highlights the empty slot. Any other out-of-range index is ignored.
        if (index >= 0 && index < cards.size()) {
            this.getCard(index).setDragging(true);
        } else if (index == -1) {
            this.slot.setHighlightVisible(true);
        }
    }

    /**
     * Hides the slot when true, shows it when false.
     *
     * @param hidden A boolean value showing the visibility choice.
     */
    public final void setSlotHidden(boolean hidden) {
        // true pauses the slot and false resumes it.
        if(hidden){
        this.slot.pause();
        }
        else{
        this.slot.resume();
        }
    }

    /**
     * Clears hover, press and drag panels of all cards and hides the slot highlight.
     */
    public final void clearCardStates() {
        int size = this.cards.size();
        for (int i = 0; i < size; ++i) {
        	Card card = this.getCard(i);
            card.setHovered(false);
            card.setPressed(false);
            card.setDragging(false);
        }
        this.slot.setHighlightVisible(false);
    }

    /**
     * Checks whether a card is currently hovered, pressed, or dragged.
     *
     * @param position The index of the card that is being checked.
     * @return Whether or not the card is in the middle of being pressed.
     */
    public final boolean isCardBusy(int position) {
        boolean retval = false;
        if (position >= 0 && position < this.cards.size()) {
        	Card card = this.getCard(position);
            retval = ((card.isHovered()) || (card.isPressed()) || (card.isDragging()));
        }
        return retval;
    }

    /**
     * Hides or shows the hover or press panels for all cards in the set based on whether they can receive input events.
     */
    public void updateSelectability() {
    	String data = "Updating card selectability for set position " + this.model.getPosition() +
                "; cardSet sixe = " + this.model.getCount() + "; spgmCardset size = " + this.cards.size();
        int size = this.cards.size();
        int start = 0;
        if(size>0){
        	// For set position 19 and positions 14 to 17, only the top card can be selectable. All
        	// cards below it lose every state.
        	if(this.model.getPosition()==19
        			|| (this.model.getPosition()>=14 && this.model.getPosition()<=17)){
        		for(int i = 0; i < size-1; ++i){
        			this.getCard(i).setPressed(false);
        			this.getCard(i).setDragging(false);
        			this.getCard(i).setHovered(false);
        		}
        		start = size-1;
        	}
        }
        this.selectableIndices.clear();
        // Press and drag are cleared, and hover is decided again from the model's action level.
        for (int i = start; i < size; ++i) {
            //Refresh all hover/press states for all cards.
        	this.getCard(i).setPressed(false);
        	this.getCard(i).setDragging(false);
            data = "Card at index " +i+ " = " +  this.model.getCard(i);
            data = "Card allowed actions = " + this.model.getCard(i).getActions();
            if (this.selectionEnabled && this.model.getCard(i).getActions().size() > this.minActionLevel) {
            	this.selectableIndices.add(new TextBuilder("" + i));
            	this.getCard(i).setHovered(true); //make this card selectable/hoverable
            } else {
            	this.getCard(i).setHovered(false); //make this card unselectable
            }
        }
        this.slot.setHighlightVisible(false);
        // The layout is recomputed only if the smart gap was already active, using the new
        // selectable count. computeGap may turn the smart gap off.
        if(this.smartGapActive){
            data="Updating gap and renewing centers for set position " + model.getPosition() + " with " + this.selectableIndices.size() + " numSelectables";
            this.computeGap(size, this.selectableIndices.size());
            this.updateCenters();
        }
    }

    /**
     * Update all card set contents based on the backing model and the scale conversion factor.
     */
    protected abstract void layoutCards();


    /**
     * Set the spacing step between consecutive cards.
     *
     * @param step Offset between consecutive cards.
     */
    public final void setCardOffset(int step) {
        // This also resets the current gap. computeGap never sets the gap above this value.
        this.gap = this.baseGap = step;
    }

    /**
     * Gets the number of cards in the cardset.
     *
     * @return The number of cards in the cardset.
     */
    public final int getSize() {
        return this.cards.size();
    }

    /**
     * Sets the allowed vertical range to draw the cards.
     *
     * @param maxY Vertical limit in pixels.
     */
    public final void setMaxCenterY(int maxY) {
        this.maxCenterY = maxY;
    }

    /**
     * Retrieves the position this cardset occupies within the view.
     *
     * @return The position of the cardset.
     */
    public final int getPosition() {
        return this.model.getPosition();
    }

    /**
     * Set the start minimum allowed actions for the cards to be manipulated.
     * Cards with a less than the minimum set value will be unselectable.
     *
     * @param level Minimum allowed actions for all cards.
     */
    public final void setMinActionLevel(int level) {
        this.minActionLevel = level;
    }

    /**
     * Gets the center of the slot where all the cards will be placed.
     *
     * @return The center of the slot.
     */
    public final Point getSlotCenter() {
        return this.slot.getCenter();
    }

    /**
     * Shows the slot for mode 0, otherwise shows the alternative slot view instead.
     *
     * @param mode Display mode of the slot.
     */
    public final void setSlotActive(int mode){
    	if(mode == 0){
    		this.slot.resume();
    		if(this.slotView!=null){
    			this.slotView.pause();
    		}
    	}
    	else{
    		if(this.slotView!=null){
    			this.slotView.resume();
    		}
    		this.slot.pause();
    	}
    }
    
    /**
     * Gets the absolute coordinates of the specific card image.
     *
     * @param index the absolute position of this card from the top of the card set.
     * @return The center point of the card image.
     */
    public final Point getCardCenter(int index) {
        // (-1, -1) is returned for an index out of range.
        Point point = new Point(-1, -1);
        if ((index >= 0) && (index < this.cards.size())) {
        	Card card = this.getCard(index);
            point = card.getCenter();
        }
        return point;
    }

    /**
     * Set this card pile to ignore all attempted selections.
     */
    public final void disableSelection() {
        this.selectionEnabled = false;
    }


    /**
     * When the cards are stacked with no gap, only the top two cards stay visible.
     */
    public void updateDepthShading() {
                int length = cards.size();        
        
        // This applies only to more than 2 cards with a gap of 0 or less. With 5 cards, indices 4
        // and 3 are shown, 2 and 1 are paused, and index 0 is never changed.
        if (length > 2 && this.gap <= 0) {
            for (int i = 1; i <= 2; ++i) {
            	this.getCard(length - i).resume();
            }
            for (int i = 3; i < length; ++i) {
            	this.getCard(length - i).pause();
            }
        }
    }

    /**
     * Brings all cards starting from the given index and to the end of the cardset to the front.
     *
     * @param start Starting index of the cards brought to the front
     */
    public final void bringCardsToFront(int start) {
        // The sprites draw on top of the others; the cards stay in the list.
        for (int i = start; i < cards.size(); ++i) {
        	this.getCard(i).bringToFront();
        }
    }

    
    /*
     * Get the card at this set position
     */
    protected final Card getCard(int i){
    	return (Card) cards.get(i);
    }
    
    /**
     * Gets the coordinates of the last card image.
     *
     * @return The center of the card image.
     */
    public final Point getLastCardCenter() {
        // An empty set returns the slot center.
        return this.cards.size() > 0 ? this.getCardCenter(this.cards.size()-1) : this.slot.getCenter();
    }
}
