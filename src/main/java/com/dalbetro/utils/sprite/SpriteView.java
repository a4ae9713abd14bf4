package com.dalbetro.utils.sprite;

import android.content.Context;
import android.view.MotionEvent;

import com.dalbetro.bit2d.DrawTarget;
import com.dalbetro.bit2d.GameView;
import com.dalbetro.utils.core.NodeList;

/**
 * Manages Sprite for animation and forwards touch events.
 * 
 *
 */
public final class SpriteView extends GameView {
	/*list of sprites being managed by the view*/
	private NodeList sprites;
	
	/**
	 * Create a new SpriteView
	 */
	public SpriteView(Context context) {
		/*perform the parent's constructor*/
		super(context);
		
		/*create the list for 1000 sprites*/
		sprites = new NodeList(1000);
	}
	
	/**
	 * Update the animation bitmap of all the sprites and draw them.
	 * @param g Graphics to draw on.
	 */
	@Override
	public final void drawFrame(DrawTarget g) {
		// bringSpriteToFront takes the same lock, so a sprite is never moved to the end of the list
		// (drawn on top) while this loop is drawing.
		synchronized(sprites) {
			/*draw each sprite*/
			for(int i=0, icnt=sprites.size();i<icnt;i++) {
				((Sprite)sprites.get(i)).draw(g);
			}
		}
	}
	
	/**
	 * Add a sprite to the managed sprite list.
	 * 
	 * @param sprite Sprite to add at the back of the managed sprites.
	 */
	public final void addSprite(Sprite sprite) {
		// The same lock as drawFrame, so the list never changes while a frame is drawn.
		synchronized(sprites) {
			/*add the specified sprite to the back*/
			sprites.add(sprite);
			
			/*set sprite's manager to this view*/
			sprite.setManager(this);
		}
	}
	
	/**
	 * Removes the stated sprite from the managed sprite list.
	 * 
	 * @param sprite Sprite to remove from the managed sprite list.
	 */
	public final void removeSprite(Sprite sprite) {
		synchronized(sprites) {
			/*remove the stated reference*/
			sprites.remove(sprite);
		}
	}

	/**
	 * Moves the sprite to the back of the managed sprite list so it is drawn last.
	 * 
	 * @param sprite Sprite to move.
	 */
	public final void bringSpriteToFront(Sprite sprite) {
		/*make sure we are not currently performing an animation*/
		synchronized(sprites) {
			/*test if we can find the sprite attached to our list*/
			int index = sprites.indexOf(sprite);
			
			/*if the index is valid (>=0)*/
			if(index>=0) {
				/*remove the sprite from the list*/
				sprites.removeAt(index);
				
				/*assign it to the back of the listt afterwards*/
				sprites.add(sprite);
			}
			/*lock is automatically released*/
		}
	}
	
	/**
	 * Process the touch event by processing the hit test for all the sprites and
	 * the calling the spriteListener's corresponding event methods.
	 * 
	 * @param event MotionEvent representing the touch event, the action flags...
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		
		String message = "onTouchEvent; action Type: "+action;

		// Compared against each sprite's own x and y plus its image size, ignoring rotation and
		// parent offsets.
		float x = event.getX();
		float y = event.getY();

		/*hit test the sprites from the topmost one down*/
		for(int i=sprites.size()-1;i>=0;i--) {
			// Walks from the end of the list because the last sprite is drawn last and so sits on
			// top. Child sprites are not in this list and are never hit-tested here.
			Sprite sprite = ((Sprite)sprites.get(i)).hitTest(x, y);
			
			/*if the hit test succeeded keep processing*/
			if(sprite!=null) {
				
				String hitMessage = "hitTest succesful for sprite " + sprite;
				
				/*now test for the action being processed and fire the
				 * necessary listener method*/
				switch(action) {
					/*touch down*/
					case MotionEvent.ACTION_DOWN:
						// A true result consumes the event. A false result lets the next sprite
						// underneath try.
						if(sprite.onTouchDown(x, y))
							return true;
						break;
					case MotionEvent.ACTION_UP:
						/*notify the sprite about touch up*/
						if(sprite.onTouchUp(x, y))
							return true;
						break;
					case MotionEvent.ACTION_MOVE:
						/*notify the sprite about touch move*/
						if(sprite.onTouchMove(x, y))
							return true;
						break;
					case MotionEvent.ACTION_CANCEL:
						/*notify the sprite about touch cancel*/
						if(sprite.onTouchCancel(x, y))
							return true;
						break;
				}
			}
		}
		
		// Always true, so the view keeps receiving the rest of the gesture even when no sprite was
		// hit or handled it.
		return true;
	}
}
