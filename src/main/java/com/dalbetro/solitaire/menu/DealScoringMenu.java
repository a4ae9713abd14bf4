/*
 * Builds a settings screen with two pairs of list items: three-card and one-card deal, and
 * standard and Vegas scoring. updateSettingsToggles shows the item of each pair that matches the
 * current GameSettings value and hides the other. Each click or selection goes to the base screen
 * first. Selections and the two rule-change button tags are then forwarded to the screen's
 * listener, used as MenuActions. Nothing is forwarded while the listener is null.
 */
package com.dalbetro.solitaire.menu;

import com.dalbetro.solitaire.cards.AppContext;
import com.dalbetro.solitaire.klondike2.DealingType;
import com.dalbetro.solitaire.klondike2.GameSettings;
import com.dalbetro.solitaire.klondike2.ScoringType;
import com.dalbetro.solitaire.ui.GameMenuScreen;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.DrawableView;
import com.dalbetro.utils.ui.Button;
import com.dalbetro.utils.ui.MenuItem;
import com.dalbetro.utils.ui.ListItem;

public final class DealScoringMenu extends GameMenuScreen{
	// =========================================================
    // Constructor
    // =========================================================
	public DealScoringMenu(int width, int height){
        super(width, height);
    }
	
	@Override
	public final void onButtonClicked(MenuItem dialog,Button button){
		// The base screen handles the click first. Then tag 10007 reports onRulesChangeRefused
		// and tag 10008 reports onRulesChangeAccepted.
		super.onButtonClicked(dialog,button);
		if(((MenuActions)super.getListener())!=null){
        	switch(button.getTag()){
        	case 10007:
				((MenuActions)super.getListener()).onRulesChangeRefused();
				break;
			case 10008:
				((MenuActions)super.getListener()).onRulesChangeAccepted();
				break;
        	}
		}
	}
	
	@Override
	public final void onItemSelected(ListItem item){
		super.onItemSelected(item);
		if(((MenuActions)super.getListener())!=null){
        	// Either item of a pair raises the same callback, so the listener is not told which of
        	// the two items was tapped.
        	switch(item.getTag()){
        	case 100020:
        	case 100021:
				((MenuActions)super.getListener()).onDealSelected();
				break;
        	case 100022:
        	case 100023:
				((MenuActions)super.getListener()).onScoringSelected();
				break;
        	}
		}
	}
	
	// =========================================================
    // Methods
    // =========================================================
	@Override
	protected final void addSettingsButtons(){
		//Deal buttons
    	settingsMenu.addItem(100020,
    			new DrawableView("ui_menu_item_bg"),
    			new TextBuilder("ui_st_icon_cards_three"),
    			AppContext.getInstance().getString("UI ST Three Card Deal"));
    	settingsMenu.addItem(100021,
    			new DrawableView("ui_menu_item_bg"),
    			new TextBuilder("ui_st_icon_cards_one"),
    			AppContext.getInstance().getString("UI ST One Card Deal"));
    	
    	//Scoring buttons
    	settingsMenu.addItem(100022,
    			new DrawableView("ui_menu_item_bg"),
    			new TextBuilder("ui_st_icon_scoring_standard"),
    			AppContext.getInstance().getString("UI ST Scoring Standard"));
    	settingsMenu.addItem(100023,
    			new DrawableView("ui_menu_item_bg"),
    			new TextBuilder("ui_st_icon_scoring_vegas"),
    			AppContext.getInstance().getString("UI ST Scoring Vegas"));
    	// The base screen's own items are added after these four.
    	super.addSettingsButtons();
	}
	
	@Override
	protected final void updateSettingsToggles(){
		// The base toggles are refreshed before this pair logic runs.
		super.updateSettingsToggles();
		// Any dealing type other than one-card shows the three-card item. Only one item of the
		// pair is visible at a time.
		if(GameSettings.getInstance().getDealingType()==DealingType.TYPE_OF_DEALING_ONE){
			settingsMenu.findItem(100021).show();
			settingsMenu.findItem(100020).hide();
		}
		else{
			settingsMenu.findItem(100021).hide();
			settingsMenu.findItem(100020).show();
		}
		// Any scoring type other than Vegas shows the standard item.
		if(GameSettings.getInstance().getScoringType()==ScoringType.TYPE_OF_SCORING_VEGAS){
			settingsMenu.findItem(100023).show();
			settingsMenu.findItem(100022).hide();
		}
		else{
			settingsMenu.findItem(100023).hide();
			settingsMenu.findItem(100022).show();
		}
	}
	
}
