package com.dalbetro.solitaire.table;

import com.dalbetro.bit2d.Texture;
import com.dalbetro.solitaire.cards.AppContext;
import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.sprite.Sprite;

/**
 * Card view. Shows the card face or back together with hover, press, drag and drop panels.
 */
public final class Card extends Sprite {
    // =========================================================
    // Fields
    // =========================================================
    private boolean _hovered;
    private boolean _pressed;
    private boolean _dragging;
    private int _position;
    private int _slot;
    private Sprite _facePanel = null;
    private Sprite _backPanel = null;
    private Sprite _hoverPanel = null;
    private Sprite _pressedPanel = null;
    private Sprite _dragPanel = null;
    private Sprite _dropPanel = null;
    private CardListener _listener;

    // =========================================================
    // Constructor
    // =========================================================

    /**
     *  Constructor. Loads the card face and back images and the hover, press, drag and drop panels.
     *
     * @param faceImage    Card face image, shown while the card is face up. May be null.
     * @param backImage    Card back image, shown while the card is face down. Also gives the card size.
     * @param hoverImage   Hover panel image.
     * @param pressedImage Press panel image.
     * @param dragImage    Drag panel image.
     * @param dropImage    Drop panel image, shown while a card of position 18 is pressed.
     */
    public Card(Texture faceImage, Texture backImage, Texture hoverImage, Texture pressedImage, Texture dragImage, Texture dropImage) {

        //Load the card sprites
        _backPanel = new Sprite(backImage);
        // The back sprite is added first, so every later panel is placed above it. Its size is the
        // card size.
        this.addChild(_backPanel);

        //The face panel is placed above the back
        if(faceImage != null){
        	_facePanel = new Sprite(faceImage);
        	_facePanel.pause();
        	this.addChild(_facePanel);
        }
        else{
        	// Without a face sprite, setFaceUp and isFaceUp must not be called, because both
        	// use _facePanel.
        	_facePanel = null;
        }
        _hoverPanel  = new Sprite(hoverImage);
        _pressedPanel = new Sprite(pressedImage);
        _dragPanel = new Sprite(dragImage);
        _dropPanel = new Sprite(dropImage);
        _dropPanel.pause();
        // The drop panel is added before the hover, press and drag panels, so those are placed
        // above it.
        this.addChild(_dropPanel);
        //Add child panels
        _hoverPanel.pause();
        this.addChild(_hoverPanel);
        _pressedPanel.pause();
        this.addChild(_pressedPanel);
        _dragPanel.pause();
        this.addChild(_dragPanel);
        //Initialize fields
        _position = -1;
        _slot = -1;
        _hovered = false;
        _pressed = false;
        _dragging = false;

    }

    // =========================================================
    // Getter & Setter
    // =========================================================

    /**
     * Set the position of the card set that holds this card.
     *
     * @param position Position of the card's set.
     */
    public final void setPosition(int position) {
        _position = position;
    }

    /**
     * Set the center of this card within its parent layout.
     *
     * @param x Absolute x coordinate of the card center.
     * @param y Absolute y coordinate of the card center.
     */
    public final void setCenter(int x, int y) {
        // The top-left corner is the center minus half the back size, rounded. With width 71, half
        // is 35.5, which rounds to 36, so center x 100 gives left 64.
        this.setPosition(x - Math.round(_backPanel.getWidth() / 2.0F), y - Math.round(_backPanel.getHeight() / 2.0F));
    }

    /**
     * Set the center of this card within its parent layout.
     *
     * @param center The point describing the absolute x and y coordinates of the card center.
     */
    public final void setCenter(Point center) {
        this.setCenter(center.getX(), center.getY());
    }

    /**
     * Set the listener that will be notified of card events.
     *
     * @param listener Object that will be notified when events occur.
     */
    public final void setListener(CardListener listener) {
        _listener = listener;
    }

    /**
     * Set the slot index of this card within its parent card set.
     *
     * @param slot Index of the slot where we place the card.
     */
    public final void setSlot(int slot) {
        _slot = slot;
    }

    /**
     * Sets the card orientation face up or down.
     *
     * @param faceUp Boolean value where true shows the face of this card and false shows its back.
     */
    public final void setFaceUp(boolean faceUp) {
        if (faceUp) {
        	_facePanel.resume();
        	_backPanel.pause();
        } else {
            _facePanel.pause();
            // A face-down card drops its hover, press and drag state, so no panel stays over the
            // back.
            this.setHovered(false);
            this.setPressed(false);
            this.setDragging(false);
            _backPanel.resume();
        }
    }

    /**
     * Changes the visibility of the hover panel. Depends on whether this card is enabled for selection or not.
     * The panel is only shown when hints are enabled.
     *
     * @param hoverEnabled Boolean value where true shows the hover panel and false hides it.
     */
    public final void setHovered(boolean hoverEnabled) {
        _hovered = hoverEnabled;
        // _hovered keeps the requested state even when hints are off. isHovered and the gap layout
        // still see it while the panel stays hidden.
        if(AppContext.getInstance().isHints() && hoverEnabled){
        	_hoverPanel.resume();
        }
        else{
        	_hoverPanel.pause();
        }
    }

    /**
     * Changes the visibility of the press panel.
     *
     * @param pressEnabled Boolean value where true shows the press panel and false hides it.
     */
    public final void setPressed(boolean pressEnabled) {
        _pressed = pressEnabled;
        if(pressEnabled){
        	_pressedPanel.resume();
        }
        else{
        	_pressedPanel.pause();
        }
    }

    /**
     * Changes the visibility of the drag panel.
     *
     * @param dragEnabled Boolean value where true shows the drag panel and false hides it.
     */
    public final void setDragging(boolean dragEnabled) {
        _dragging = dragEnabled;
        if(dragEnabled){
        	_dragPanel.resume();
        }
        else{
        	_dragPanel.pause();
        }
    }

    /**
     * Checks whether the card is marked as hovered.
     *
     * @return Boolean value where true stands for hovered.
     */
    public final boolean isHovered() {
        return _hovered;
    }

    /**
     * Checks whether the press panel is visible or not.
     *
     * @return Boolean value where true stands for the panel being visible and false for not visible.
     */
    public final boolean isPressed() {
        return _pressed;
    }

    /**
     * Checks whether the drag panel is visible or not.
     *
     * @return Boolean value where true indicates that the panel is visible and false for not visible.
     */
    public final boolean isDragging() {
        return _dragging;
    }

    /**
     * This method is inherited from Sprite.
     * It detects a mouse move/drag and sends drag data to the listener .
     *
     * @param x X  coordinate of the mouse.
     * @param y Y  coordinate of the mouse.
     * @return  Boolean value where true stands for a successful event.
     */
    @Override
    public final boolean onTouchMove(float x, float y) {
    	String data = "Card dragged with touch location on screen (" + x + "," + y + ")";
        if (_listener != null) {
            _listener.onCardDragged(x, y);
        }
        // The move is always reported as handled, whether or not a listener is set.
        return true;
    }

    /**
     * Hits the function stub from Sprite.
     * Detects when the touch is canceled and handles it as a release.
     *
     * @param x Mouse drag end X coordinate.
     * @param y Mouse drag end Y coordinate.
     * @return Boolean value where true stands for a successful event.
     */
    @Override
    public final boolean onTouchCancel(float x, float y) {
    	String data = "Card selection cancelled with setPostion: " + _position;
    	// A cancel runs the release path. The drop panel hides and the listener gets
    	// onCardReleased.
    	return onTouchUp(x,y);
    }
    
    @Override
    public final float getHeight(){
    	// The card size comes from the back image only, whatever size the face or the panels have.
    	return _backPanel.getHeight();
    }
    
    @Override
    public final float getWidth(){
    	return _backPanel.getWidth();
    }

    /**
     * Hits the function stub from Sprite.
     * Detects when the mouse is released.
     *
     * @param x Mouse drag end X coordinate.
     * @param y Mouse drag end Y coordinate.
     * @return  Boolean value where true stands for a successful event.
     */
    @Override
    public final boolean onTouchUp(float x, float y) {
    	String data = "Card released with setPostion: " + _position;
    	if(_dropPanel!=null){
    		_dropPanel.pause();
    	}
        if (_listener != null) {
            // The listener gets the set position and slot as stored by the owning set. Both are -1
            // if the card was never added.
            _listener.onCardReleased(_position,_slot, x, y);
        }
        return true;
    }

    /**
     * Hits the function stub from Sprite.
     * Detects when the card is pressed and notifies the listener.
     * Cards of position 18 also show the drop panel.
     *
     * @param x Mouse click X coordinate.
     * @param y Mouse click Y coordinate.
     * @return  Boolean value where true stands for a successful event.
     */
    @Override
    public final boolean onTouchDown(float x, float y) {
    	String data = "Card pressed with setPostion: " + _position;
        // Only a card whose set position is 18 shows the drop panel. onTouchUp and onTouchCancel
        // hide it again.
        if(_position==18 && _dropPanel!=null){
    		_dropPanel.resume();
    	}
    	if (_listener != null) {
            _listener.onCardPressed(_position,_slot, x, y);
        }
        return true;
    }
    
    // Shows the card and brings it to the front
    public final void showOnTop(){
    	// The card is unpaused and then moved to the end of its parent's list, so it draws on top.
    	// The set that holds it keeps it in its card list.
    	this.resume();
    	this.bringToFront();
    }
    
    // Whether the card face is shown
    public final boolean isFaceUp(){
    	// True while the face sprite is showing.
    	return !_facePanel.isPaused();
    }
    
    // Slot index of the card within its set
    public final int getSlot(){
    	return _slot;
    }

    /**
     * Gets the coordinates of the center of the card.
     *
     * @return The point describing the absolute x and y coordinates of the card object.
     */
    public final Point getCenter() {
    	// This is the inverse of setCenter. The same rounded half size is added back, so whole
    	// coordinates passed to setCenter come back unchanged.
    	return new Point((int) (this.getX() + Math.round(_backPanel.getWidth() / 2.0F)),(int) (this.getY() + Math.round(_backPanel.getHeight() / 2.0F)));
    }
}
