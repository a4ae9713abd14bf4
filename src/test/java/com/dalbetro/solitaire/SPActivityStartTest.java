/*
 * Launches SPActivity without writing a save file beforehand and checks the game it starts with.
 * The test checks the dealt piles through the engine that GameSettings holds, and the HUD and nav
 * bar through the visible Android texts that SolitaireHost collects.
 */
package com.dalbetro.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalbetro.solitaire.cards.GameEngine;
import com.dalbetro.solitaire.klondike2.GameSettings;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SPActivityStartTest {

    private SolitaireHost host;

    @Before
    public void setUp() throws Exception {
        host = new SolitaireHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void firstStartDealsANewGameWithTheHudAndTheNavBar() {
        host.launch();

        // launch() has already run settle(), so a table still busy here means the deal never
        // finished playing.
        assertFalse("the deal's animation has ended", host.board().isBusy());
        GameEngine engine = GameSettings.getInstance().getEngine();
        for (int column = 0; column < 7; column++) {
            assertEquals(1, engine.getPile(column).getCount());
            assertTrue(engine.getPile(column).getTopCard().isFaceUp());
            // Column n shows one card over n hidden cards in pile n + 7, so 0 + 1 + ... + 6 = 21
            // are hidden, 7 are up and 24 are left for the stock: 52 in all.
            assertEquals(column, engine.getPile(column + 7).getCount());
        }
        assertEquals(24, engine.getPile(18).getCount());
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("Time") && texts.stream().anyMatch(t -> t.matches("\\d+:\\d\\d:\\d\\d")));
        // The scoring label sits next to a plain, possibly negative, integer score.
        assertTrue(texts.toString(), texts.contains("Standard") && texts.stream().anyMatch(t -> t.matches("-?\\d+")));
        assertTrue(texts.toString(), texts.contains("Deal: One") && texts.contains("Menu"));
    }
}
