package com.dalbetro.start;

import com.dalbetro.solitaire.SolitaireHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start of the solitaire (not part of the test run): the game's server stand-in on
 * 127.0.0.1, SPActivity through its life cycle with the card table on a surface, the looper run
 * until the deal's animation ends; saves target/solitaire.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SolitaireStart {

    @Test
    public void start() throws Exception {
        SolitaireHost host = new SolitaireHost();
        try {
            host.launch();
            SolitaireHost.save(host.screenshot(), "target/solitaire.png");
            System.out.println("Solitaire shows: " + String.join(" | ", host.texts()));
            System.out.println("Screenshot: target/solitaire.png");
        } finally {
            host.close();
        }
    }
}
