package com.dalbetro.solitaire.table;

import com.dalbetro.bit2d.Texture;
import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.sprite.Sprite;

/**
 * Used to display an empty card space.
 */
public final class EmptySlot extends Sprite {

    // =========================================================
    // Fields
    // =========================================================
	private int _position;
    private Sprite _slotPanel = null;
    private Sprite _highlightPanel = null;
    private boolean _highlightEnabled = false;
    private GameListener _listener = null;

    // =========================================================
    // Constructor
    // =========================================================

    /**
     * Constructor. Adds the slot panel and the hidden highlight panel.
     *
     * @param backImage      Empty space image.
     * @param highlightImage Highlight panel display.
     * @param position       Position of the set this slot belongs to.
     */
    public EmptySlot(Texture backImage, Texture highlightImage, int position) {
        super();
        _slotPanel = new Sprite(backImage);
        this.addChild(_slotPanel);
        _highlightPanel = new Sprite(highlightImage);
        _highlightPanel.pause();
        this.addChild(_highlightPanel);
        // This position is reported to onSlotReleased on a touch release.
        _position = position;
    }
    
    // Whether the highlight panel is shown
    private final boolean isHighlightVisible(){
    	// True while the highlight is visible. The touch handlers notify the listener only in that
    	// case.
    	return !_highlightPanel.isPaused();
    }

    // =========================================================
    // Getter & Setter
    // =========================================================

    /**
     * Set the listener to be notified when the space is clicked.
     *
     * @param listener The game workflow controller, which is to be notified when the space is clicked.
     */
    public final void setListener(GameListener listener) {
        _listener = listener;
    }

    /**
     * Set the center of this slot within its parent layout.
     *
     * @param center The point describing the absolute x and y coordinates.
     */
    public final void setLocation(Point center) {
        int x = center.getX();
        int y = center.getY();
        // Half of the float size is rounded. Width 71 gives 35.5, which rounds to 36, so center x
        // 100 gives left 64.
        this.setPosition(x - Math.round(_slotPanel.getWidth() / 2), y - Math.round(_slotPanel.getHeight() / 2));
    }

    /**
     * Sets whether or not the highlight panel is shown.
     *
     * @param visible A boolean value showing the visibility choice.
     */
    public final void setHighlightVisible(boolean visible) {
        if (visible) {
            _highlightPanel.resume();
        } else {
        	_highlightPanel.pause();
        }
    }

    // =========================================================
    // Functions
    // =========================================================

    /**
     * Detects when the left mouse button is pressed.
     *
     * @param x Mouse click x coordinate.
     * @param y Mouse click y coordinate.
     * @return  Boolean value where true stands for a successful event.
     */
    @Override
    public final boolean onTouchDown(float x, float y) {
        // When highlighting is enabled, the highlight is shown first, so the same press also
        // triggers onSlotPressed. Otherwise a press acts only if the highlight was already shown,
        // for example by setDropTarget(-1).
        boolean retval = false;
        if (_highlightEnabled) {
            this.setHighlightVisible(true);
        }
        if (_listener != null) {        	
        	if(this.isHighlightVisible()){
        		_listener.onSlotPressed();
        		retval = true;
        	}
        }
        return retval;
    }

    /**
     * Detects when the left mouse button has been released.
     *
     * @param x Mouse click end x coordinate.
     * @param y Mouse click end y coordinate.
     * @return  Boolean value where true stands for a successful event.
     */
    @Override
    public final boolean onTouchUp(float x, float y) {
    	boolean retval = false;
    	String data = "CardBase tapped with setPostion: " + _position;
        // onSlotReleased is reported only while the highlight is visible. The highlight is hidden
        // afterwards only when highlighting is enabled.
        if (_listener != null) {
        	if(this.isHighlightVisible()){
        		_listener.onSlotReleased(_position);
        		if (_highlightEnabled) {
        			this.setHighlightVisible(false);
        		}
        		retval = true;
        	}
        }
        return retval;
    }

    /**
     * Detects when the left (or right) mouse button has been cancelled.
     *
     * @param x Mouse drag end X coordinate.
     * @param y Mouse drag end Y coordinate.
     * @return Boolean value where true stands for a successful event.
     */
    @Override
    public final boolean onTouchCancel(float x, float y) {
        boolean retval = false;
        // A cancel only hides the highlight. It never notifies the listener.
        if (_highlightEnabled) {
            this.setHighlightVisible(false);
            retval = true;
        }
        return retval;
    }

    /**
     * Gets the x and y coordinates of the center.
     *
     * @return The point describing the absolute x and y coordinates of the slot.
     */
    public final Point getCenter() {
        // This reverses setCenter by adding back the same rounded half size.
        return new Point((int) (this.getX() + Math.round(_slotPanel.getWidth() / 2)),(int) (this.getY() + Math.round(_slotPanel.getHeight() / 2)));
    }
    
    @Override
    public final float getHeight(){
    	return _slotPanel.getHeight();
    }
    
    @Override
    public final float getWidth(){
    	return _slotPanel.getWidth();
    }
    
    /**
     * This enables highlighting on touch. Nothing in this class turns it off again.
     */
    public final void enableHighlight(){
    	//show the highlight panel while the slot is touched
    	_highlightEnabled = true;
    }

}
