/*
 * Activity that stores itself in a static field when constructed and sets the inherited game to a
 * new SolitaireGameScreen.
 */
package com.dalbetro.solitaire;

import com.dalbetro.utils.OOActivity;

public class SPActivity extends OOActivity {

    private static SPActivity instance = null;
    
    public SPActivity() {
        instance = this;
        
        game = new SolitaireGameScreen();
    }
    
}
