/*
 * Plays the game's sound effects, each built once in the constructor from a fixed name. Every play
 * method first asks the AppContext singleton whether sounds are on, and stays silent when they are
 * off. playDeal switches between two deal effects at random, using the Random held by this object.
 */
package com.dalbetro.solitaire.sound;

import com.dalbetro.solitaire.cards.AppContext;
import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.sound.SoundEffect;

import java.util.Random;

/**
 * Utility class to manage playing specific SoundEffects by name from the global pool of shared effects.
 */
public final class BannerController extends Item
{
	private SoundEffect buttonPressed;

	private SoundEffect buttonReleased;

	private SoundEffect flipCard;

	private SoundEffect win;

	private SoundEffect dealCard;

	private SoundEffect dealCard2;

	private Random random;

	/**
	 * Class constructor.
	 */
	public BannerController()
	{
		super();

		buttonPressed = new SoundEffect("buttonpressed");
		buttonReleased = new SoundEffect("buttonreleased");
		flipCard = new SoundEffect("flipcard");
		win = new SoundEffect("win");
		dealCard = new SoundEffect("dealcard");
		dealCard2 = new SoundEffect("dealcard2");

		random = new Random();
	}

	public final void playButtonPressed()
	{
		// The setting is read again on each call, so turning sounds off takes effect on the next
		// play.
		if (AppContext.getInstance().isSounds())
		{
			buttonPressed.play();
		}
	}

	public final void playButtonReleased()
	{
		if (AppContext.getInstance().isSounds())
		{
			buttonReleased.play();
		}
	}

	public final void playFlipCard()
	{
		if (AppContext.getInstance().isSounds())
		{
			flipCard.play();
		}
	}

	public final void playWin()
	{
		if (AppContext.getInstance().isSounds())
		{
			win.play();
		}
	}

	public final void playDeal()
	{
		if (AppContext.getInstance().isSounds())
		{
			// pick one of the two deal sounds at random
			if (random.nextInt(2) == 1)
			{
				// nextInt(2) gives 0 or 1 with equal odds: 1 plays dealCard, and 0 plays
				// dealCard2.
				dealCard.play();
			}
			else
			{
				dealCard2.play();
			}
		}
	}
}
