/*
 * Callbacks that DealScoringMenu raises for deal and scoring selections and for accepted or
 * refused rule changes.
 */
package com.dalbetro.solitaire.menu;

import com.dalbetro.solitaire.ui.MenuEventTarget;

public interface MenuActions extends MenuEventTarget{
	public void onDealSelected();
	public void onScoringSelected();
	public void onRulesChangeRefused();
	public void onRulesChangeAccepted();
}
