/*
 * Drives KlondikeGame directly, with no activity or Robolectric runner, on positions built by
 * SolitaireHost.game() and parsed into a Node for loadFrom. Each move is a MoveRequest(from, to,
 * index) passed to handleMove, and the tests read only the result's type: -1 when refused, 3 when
 * carried out. State is compared by serialising the game back through saveTo, so a refused move
 * must leave the saved text unchanged. Scores are checked for both scoring types, 0 (standard,
 * starting at 0) and 1 (Vegas, starting at -52).
 */
package com.dalbetro.solitaire.klondike2;

import static com.dalbetro.solitaire.SolitaireHost.c;
import static com.dalbetro.solitaire.SolitaireHost.cards;
import static com.dalbetro.solitaire.SolitaireHost.game;
import static com.dalbetro.solitaire.SolitaireHost.list;
import static com.dalbetro.solitaire.SolitaireHost.p;
import static com.dalbetro.solitaire.SolitaireHost.pile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalbetro.solitaire.cards.GameEngine;
import com.dalbetro.solitaire.cards.MoveRequest;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;

import org.junit.Test;

/**
 * The engine's Klondike rules on positions loaded through its own save format (the timer does not
 * run, so scores are exact). Piles: 0-6 face-up columns, 7-13 their hidden cards, 14-17
 * foundations, 18 stock, 19 waste. Suits 0 and 1 are black, 2 and 3 red.
 */
public class KlondikeRulesTest {

    /**
     * The text goes through the same Node format that save() produces, so load(save(g)) is
     * expected to give back an identical save (checked in the last test).
     */
    private static KlondikeGame load(String text) {
        KlondikeGame game = new KlondikeGame();
        Node node = new Node();
        node.parse(new TextBuilder(text));
        game.loadFrom(node);
        return game;
    }

    /**
     * index is the position in the from pile where the moved run starts; from 18 with to -1 and
     * index -1 asks to turn the waste back into the stock.
     */
    private static int move(GameEngine game, int from, int to, int index) {
        return game.handleMove(new MoveRequest(from, to, index)).getType();
    }

    private static String save(GameEngine game) {
        Node node = new Node();
        game.saveTo(node);
        return node.toBuffer().toString();
    }

    @Test
    public void columnsTakeAlternateColoursOneLowerAndOnlyAKingWhenEmpty() {
        // Column 1 holds a red 9 over a hidden black 3 (pile 8), column 4 is empty, and column 6
        // holds a red King under a black Queen.
        int[][] t = new int[20][];
        t[0] = p(c(0, 10));
        t[1] = p(c(2, 9));
        t[8] = p(c(0, 3));
        t[2] = p(c(1, 8));
        t[3] = p(c(3, 8));
        t[5] = p(c(0, 13));
        t[6] = p(c(2, 13), c(0, 12));
        t[18] = p(c(1, 1));
        for (int scoring = 0; scoring < 2; scoring++) {
            KlondikeGame game = load(game(0, scoring, scoring == 1 ? -52 : 0, t));
            // Snapshot taken before the four refused moves, so the comparison after them proves
            // that none of them changed anything.
            String before = save(game);
            assertEquals("same colour", -1, move(game, 3, 1, 0));
            assertEquals("two lower", -1, move(game, 2, 0, 0));
            assertEquals("not a King to an empty column", -1, move(game, 3, 11, 0));
            assertEquals(-1, move(game, 3, 4, 0));
            assertEquals(before, save(game));

            // Column 1's last face-up card leaves: its hidden card turns up (+5 standard, 0 Vegas).
            assertEquals(3, move(game, 1, 0, 0));
            assertEquals(list(c(0, 3)), pile(game, 1));
            assertEquals(0, game.getPile(8).getCount());
            assertEquals(list(c(0, 10), c(2, 9)), pile(game, 0));
            // A King with the card on it goes to the empty column (offered as its hidden pile).
            assertEquals(3, move(game, 6, 11, 0));
            assertEquals(list(c(2, 13), c(0, 12)), pile(game, 4));
            // Column 6 was emptied by the move before, so pile 13 is its hidden pile and the King
            // lands in column 6, leaving it one card.
            assertEquals(3, move(game, 5, 13, 0));
            assertEquals(1, game.getPile(6).getCount());
            // Only the turned-up card scores, +5 in standard; Kings moved to empty columns score
            // nothing, so Vegas stays at its -52 start.
            assertEquals(scoring == 1 ? -52 : 5, game.getScore());
        }
    }

    @Test
    public void foundationsTakeAceUpBySuitAndScore() {
        int[][] t = new int[20][];
        // Waste has a black 5 under a black Ace; foundation 15 already holds the red Ace whose 2
        // sits in column 1.
        t[19] = p(c(1, 5), c(0, 1));
        t[15] = p(c(2, 1));
        t[0] = p(c(2, 6));
        t[1] = p(c(2, 2));
        t[2] = p(c(3, 2));
        t[3] = p(c(1, 3));
        t[18] = p(c(1, 1));
        for (int scoring = 0; scoring < 2; scoring++) {
            KlondikeGame game = load(game(0, scoring, scoring == 1 ? -52 : 0, t));
            // A foundation request falls through to any foundation that fits: none for a 2 whose Ace is not up.
            assertEquals(-1, move(game, 2, 15, 0));
            assertEquals(-1, move(game, 2, 16, 0));
            // An Ace aimed at a taken foundation goes to a free one.
            assertEquals(3, move(game, 19, 15, 1));
            assertEquals(list(c(0, 1)), pile(game, 14));
            // The black 5 goes from the waste onto the red 6 in column 0.
            assertEquals(3, move(game, 19, 0, 0));
            assertEquals(3, move(game, 1, 15, 0));
            assertEquals(2, game.getPile(15).getCount());
            // Back from a foundation onto a column.
            assertEquals(3, move(game, 15, 3, 1));
            assertEquals(list(c(1, 3), c(2, 2)), pile(game, 3));
            // Standard: +10 +5 +10 -15; Vegas: +10 +0 +10 -10.
            assertEquals(scoring == 1 ? -42 : 10, game.getScore());
        }
    }

    @Test
    public void stockDealsOneOrThreeAndRecyclesWithinVegasPasses() {
        int[][] t = new int[20][];
        // Stock bottom up A to 4 of suit 0, so index 3 is the top card, the 4.
        t[18] = cards(0, 1, 4);
        KlondikeGame game = load(game(0, 0, 0, t));
        assertEquals(3, move(game, 18, 19, 3));
        assertEquals(list(c(0, 4)), pile(game, 19));
        // Turning back is refused while the stock still has cards.
        assertEquals(-1, move(game, 18, -1, -1));
        for (int i = 2; i >= 0; i--) {
            assertEquals(3, move(game, 18, 19, i));
        }
        // Standard: the waste turns back over again and again, -10 each.
        for (int pass = 0; pass < 3; pass++) {
            assertEquals(3, move(game, 18, -1, -1));
            // The turned-back stock is face down, so pile() writes -(suit * 13 + rank): -1 to -4
            // for the Ace to the 4, in the original order.
            assertEquals(list(-1, -2, -3, -4), pile(game, 18));
            assertEquals(0, game.getPile(19).getCount());
            for (int i = 3; i >= 0; i--) {
                move(game, 18, 19, i);
            }
        }
        // Three turn-backs at -10 each; dealing to the waste scores nothing.
        assertEquals(-30, game.getScore());

        game = load(game(0, 1, -52, t));
        for (int i = 3; i >= 0; i--) {
            move(game, 18, 19, i);
        }
        assertEquals("Vegas one-card deal: one pass", -1, move(game, 18, -1, -1));

        game = load(game(1, 1, -52, t));
        // With the three-card deal, index 3 draws the top three cards and index 0 the last
        // remaining one, so four cards take two deals per pass.
        assertEquals(3, move(game, 18, 19, 3));
        assertEquals(list(c(0, 4), c(0, 3), c(0, 2)), pile(game, 19));
        assertEquals(3, move(game, 18, 19, 0));
        assertEquals(3, move(game, 18, -1, -1));
        move(game, 18, 19, 3);
        move(game, 18, 19, 0);
        assertEquals(3, move(game, 18, -1, -1));
        move(game, 18, 19, 3);
        move(game, 18, 19, 0);
        assertEquals("Vegas three-card deal: three passes", -1, move(game, 18, -1, -1));
        // Taking back a turn of the waste gives its pass back.
        game.undo();
        game.undo();
        game.undo();
        assertEquals(3, move(game, 18, -1, -1));
        // The Vegas turn-backs score nothing, so the -6 is the three undos at 2 points each.
        assertEquals(-52 - 6, game.getScore());
    }

    @Test
    public void theFinalScoreAddsTheTimeBonusOrDoublesVegasAndNothingIsUndoneAfter() {
        int[][] t = new int[20][];
        t[0] = p(c(0, 13));
        t[1] = p(c(1, 13));
        t[2] = p(c(2, 13));
        t[3] = p(c(3, 13));
        t[14] = cards(0, 1, 12);
        t[15] = cards(1, 1, 12);
        t[16] = cards(2, 1, 12);
        t[17] = cards(3, 1, 11);
        t[19] = p(c(3, 12));
        for (int scoring = 0; scoring < 2; scoring++) {
            // The clock is set to 100 s, which the final-score formula in the next comment uses.
            KlondikeGame game = load(game(0, scoring, scoring == 1 ? -52 : 0, t).replace("time{0}", "time{100}"));
            // The red Queen goes onto the black King (+5 standard); autoFinish then plays the five
            // cards left to the foundations.
            move(game, 19, 0, 0);
            game.autoFinish();
            // Standard: 5 + 5 * 10, -2 per 10 s, + 700000 / s; Vegas: -52 + 5 * 10, doubled.
            assertEquals(scoring == 1 ? -4 : 55 - 20 + 7000, game.getFinalScore());
            // Once finished, the running score equals the final score.
            assertEquals(game.getFinalScore(), game.getScore());
            assertEquals(100.0, game.getTime(), 0.0);
            // After the win, undo is refused and the last foundation keeps all 13 cards.
            assertEquals(-1, game.undo().getType());
            assertEquals(13, game.getPile(17).getCount());
        }
    }

    @Test
    public void aSavedGameLoadsBackTheSameAndUndoTakesBackEachMoveForTwoPoints() {
        int[][] t = new int[20][];
        // Column 1 is a red 9 over a hidden black 7, column 2 a black 10, and the game uses the
        // three-card deal (deal 1).
        t[1] = p(c(2, 9));
        t[8] = p(c(0, 7));
        t[2] = p(c(0, 10));
        t[18] = cards(0, 1, 4);
        KlondikeGame game = load(game(1, 0, 0, t));
        // A freshly loaded game has no history, so undo is refused.
        assertEquals(-1, game.undo().getType());
        move(game, 18, 19, 3);
        move(game, 1, 2, 0);
        move(game, 18, 19, 0);
        move(game, 18, -1, -1);
        // Moving the 9 turns up the hidden 7 (+5); the turn-back costs 10.
        assertEquals(5 - 10, game.getScore());
        String saved = save(game);
        KlondikeGame loaded = load(saved);
        assertEquals(saved, save(loaded));
        assertEquals(DealingType.TYPE_OF_DEALING_THREE, loaded.getDealingType());
        assertFalse(loaded.isFinished());
        // The stopd flag alone marks the loaded game as finished.
        assertTrue(load(saved.replace("stopd{0}", "stopd{1}")).isFinished());
        for (int i = 0; i < 4; i++) {
            assertEquals(3, loaded.undo().getType());
        }
        assertTrue(loaded.isAtStart());
        // After the four undos the position matches a fresh load, with the score at -8 from four
        // undos at 2 points each.
        assertEquals(save(load(game(1, 0, -8, t))), save(loaded));
        // The clock runs from the game's start (resumeTimer) until it is paused (pauseTimer).
        assertFalse(loaded.isTimerRunning());
        loaded.resumeTimer();
        assertTrue(loaded.isTimerRunning());
        loaded.pauseTimer();
        assertFalse(loaded.isTimerRunning());
    }
}
