/*
 * Drives the activity's nav bar, main menu, settings, confirmation dialogs, keys, sounds, help,
 * high scores and quit through SolitaireHost taps and key presses. It checks the results in the
 * text on screen and in GameSettings' engine, where pile 18 is the stock and pile 19 the waste.
 * Side effects are read from Robolectric shadows: SoundPool playbacks per raw resource, and the
 * URLs WebViews last loaded. The board's hint overlays are read by reflection. Some tests relaunch
 * with an edited or rebuilt save to set up a game state.
 */
package com.dalbetro.solitaire;

import static com.dalbetro.solitaire.SolitaireHost.c;
import static com.dalbetro.solitaire.SolitaireHost.cards;
import static com.dalbetro.solitaire.SolitaireHost.game;
import static com.dalbetro.solitaire.SolitaireHost.p;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dalbetro.solitaire.cards.AppContext;
import com.dalbetro.solitaire.cards.GameEngine;
import com.dalbetro.solitaire.klondike2.DealingType;
import com.dalbetro.solitaire.klondike2.GameSettings;
import com.dalbetro.solitaire.klondike2.KlondikeGame;
import com.dalbetro.solitaire.klondike2.ScoringType;
import com.dalbetro.solitaire.table.SolitaireBoard;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.sound.SoundEffect;
import com.dalbetro.utils.sprite.Sprite;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The nav bar, menus, settings, dialogs, keys, sounds, help and quit, tried through SPActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest {

    /**
     * Dialog texts compared exactly. SOUNDS fixes the order of counts(): "[1, 1, 0, 0, 0, 0]"
     * means buttonpressed and buttonreleased played once each.
     */
    private static final String CONFIRM_NEW = "Start a new game? The current game will be lost.";
    private static final String RULES_CHANGED = "The deal or scoring rules changed. Start a new game with the new rules?";
    private static final String[] SOUNDS = {"buttonpressed", "buttonreleased", "flipcard", "win", "dealcard", "dealcard2"};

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
    public void navBarAndKeysOpenAndCloseTheMenu() {
        host.launch();
        host.tap("Menu");
        assertTrue(host.texts().containsAll(List.of("Main Menu", "New Game", "Settings", "Help", "High Scores", "Quit", "Close")));
        host.tap("Close");
        assertFalse(host.texts().contains("Main Menu"));
        host.key(KeyEvent.KEYCODE_MENU);
        assertTrue(host.texts().contains("Main Menu"));
        host.key(KeyEvent.KEYCODE_BACK);
        assertFalse(host.texts().contains("Main Menu"));
        // Back closes the menu without finishing the activity.
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void newGameAsksFirstAndDealsWithItsAnimation() {
        host.launch();
        tapStock();
        host.tap("Menu");
        host.tap("New Game");
        assertTrue(host.texts().contains(CONFIRM_NEW));
        host.tap("No");
        assertFalse(host.texts().contains(CONFIRM_NEW));
        assertEquals(1, engine().getPile(19).getCount());
        // Two seconds of play, so the clock has a time for the new game's clock to be lower than.
        host.run(2000);

        double time = engine().getTime();
        host.tap("Menu");
        host.tap("New Game");
        host.tap("Yes");
        // Checked right after the tap, before settle, while the deal is still animating.
        assertTrue("the deal animates", host.board().isBusy());
        host.settle();
        assertTrue(engine().isAtStart());
        // 24 cards stay in the stock after 28 are dealt to the seven table piles.
        assertEquals(24, engine().getPile(18).getCount());
        assertTrue("the new game's clock starts again", engine().getTime() < time);
    }

    @Test
    public void aScoreAboveZeroIsOfferedBeforeTheNewGame() throws Exception {
        host.launch();
        // The regex replaces the first score{…}time{…} pair, so "score{-5}time{12.5}" becomes
        // "score{60}time{0}".
        host.relaunch(saved -> saved.replaceFirst("score\\{-?\\d+\\}time\\{[^}]*\\}", "score{60}time{0}"));
        host.tap("Menu");
        host.tap("New Game");
        int offered = offeredScore();
        // The check is only above 50, not equal to 60, since the offer is read from the dialog.
        assertTrue(offered > 50);
        host.tap("Later");
        host.settle();
        int type = engine().getGameTypeId();
        // "Later" stores the offered score as the local result for this game type, marked as not
        // sent.
        assertEquals("stored locally", offered, AppContext.getInstance().getScores().getResult(type).getScore());
        assertTrue(engine().isAtStart());
        assertEquals(24, engine().getPile(18).getCount());
        assertFalse("not sent", AppContext.getInstance().getScores().isResultSent(type));
    }

    @Test
    public void newRulesApplyAtOnceBeforeTheFirstMove() {
        host.launch();
        host.tap("Menu");
        host.tap("Settings");
        host.tap("Deal One Card");
        host.tap("Standard Scoring");
        // Each button shows the other option once it is tapped.
        assertTrue(host.texts().containsAll(List.of("Deal Three Cards", "Vegas Scoring")));
        host.tap("Close");
        host.settle();
        assertFalse(host.texts().contains(RULES_CHANGED));
        assertEquals(DealingType.TYPE_OF_DEALING_THREE, klondike().getDealingType());
        assertEquals(ScoringType.TYPE_OF_SCORING_VEGAS, klondike().getScoringType());
        // The list of shown texts is the message on failure. "-52" is the starting Vegas score on
        // screen.
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Deal: Three", "Vegas", "-52")));
    }

    @Test
    public void rulesChangedAfterAMoveAskFirst() {
        host.launch();
        tapStock();
        host.tap("Menu");
        host.tap("Settings");
        host.tap("Deal One Card");
        host.tap("Close");
        assertTrue(host.texts().contains(RULES_CHANGED));
        host.tap("No");
        assertEquals("the old rules stay", DealingType.TYPE_OF_DEALING_ONE, klondike().getDealingType());
        assertEquals(DealingType.TYPE_OF_DEALING_ONE, GameSettings.getInstance().getDealingType());
        assertEquals(1, engine().getPile(19).getCount());
        assertTrue(host.texts().contains("Deal: One"));
        host.tap("Menu");
        host.tap("Settings");
        // Declining puts the settings dialog back to the old rules' label.
        assertTrue("the settings are put back", host.texts().contains("Deal One Card"));

        host.tap("Standard Scoring");
        // Back instead of Close must ask the same question.
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue("leaving the settings with Back checks too", host.texts().contains(RULES_CHANGED));
        host.tap("Yes");
        host.settle();
        assertEquals(ScoringType.TYPE_OF_SCORING_VEGAS, klondike().getScoringType());
        assertTrue(engine().isAtStart());
        assertEquals(24, engine().getPile(18).getCount());
        assertTrue(host.texts().containsAll(List.of("Vegas", "-52")));
    }

    @Test
    public void settingsShowTheirStateTakeEffectAndSurviveARestart() throws Exception {
        host.launch();
        // The near-won game: every movable card (the Kings) wears the hint overlay.
        int[][] piles = new int[20][];
        // Foundation 17 stops one card short, and the king of suit 3 sits on pile 0. That leaves
        // movable cards, so hints show in the relaunched game.
        piles[0] = p(c(3, 13));
        for (int suit = 0; suit < 4; suit++) {
            piles[14 + suit] = cards(suit, 1, suit == 3 ? 12 : 13);
        }
        host.relaunch(saved -> game(0, 0, 0, piles));
        assertTrue(hints() > 0);
        // With the right-hand layout the stock sits right of the table's centre.
        assertTrue(stockX() > host.tableView.getWidth() / 2);
        host.tap("Menu");
        host.tap("Settings");
        // Each setting is tapped once, and its label must switch. Hints are off from the first row
        // on, so no overlay may show after any tap.
        for (String[] row : new String[][] {{"Hints: On", "Hints: Off"}, {"Sounds: On", "Sounds: Off"},
                {"Layout: Right Hand", "Layout: Left Hand"}, {"Time: On", "Time: Off"}, {"Score: On", "Score: Off"},
                {"Deal One Card", "Deal Three Cards"}}) {
            host.tap(row[0]);
            assertTrue(row[1], host.texts().contains(row[1]) && !host.texts().contains(row[0]));
            assertEquals("the hint overlay follows", 0, hints());
        }
        assertTrue("the top row mirrors", stockX() < host.tableView.getWidth() / 2);
        // With time and score off, their labels are gone from the screen.
        assertFalse(host.texts().contains("Time") || host.texts().contains("Standard"));
        // Clears the sound counts, so the final check covers only what plays after this point.
        played();
        host.tap("Close");
        host.settle();
        assertEquals(DealingType.TYPE_OF_DEALING_THREE, klondike().getDealingType());

        host.relaunch(null);
        assertEquals(0, hints());
        assertTrue(stockX() < host.tableView.getWidth() / 2);
        // After the restart, only the deal label and the Menu button are shown.
        assertEquals(List.of("Deal: Three", "Menu"), host.texts());
        host.tap("Menu");
        host.tap("Settings");
        assertTrue(host.texts().containsAll(List.of("Sounds: Off", "Hints: Off", "Layout: Left Hand", "Time: Off", "Score: Off", "Deal Three Cards")));
        // Covers Close, the restart and the menu taps, all with sounds off.
        assertEquals("with sounds off, none plays", "[0, 0, 0, 0, 0, 0]", played());
    }

    @Test
    public void soundsPlayForButtonsCardsDealsAndTheWin() {
        host.launch();
        // Clears the counts from the launch.
        played();
        host.tap("Menu");
        assertEquals("[1, 1, 0, 0, 0, 0]", played());
        host.tap("Close");
        played();
        tapStock();
        int[] move = counts();
        // Either deal sound counts for a card move.
        assertTrue("a card move plays a deal sound", move[4] + move[5] > 0);
        host.tap("Menu");
        host.tap("New Game");
        host.tap("Yes");
        host.settle();
        int[] deal = counts();
        // At least 28 plays across both deal sounds.
        assertTrue("the deal plays its sounds", deal[4] + deal[5] >= 28);
        // The win sequence is started directly, without playing the game to its end.
        host.board().showWin();
        host.settle();
        assertEquals("the win sequence plays the win", 1, counts()[3]);
    }

    @Test
    public void helpHighScoresAndQuit() {
        host.launch();
        host.tap("Menu");
        host.tap("Help");
        assertEquals("file:///android_asset/help.html", shadowOf(webView()).getLastLoadedUrl());
        assertTrue(webView().isShown());
        host.tap("Close");
        // Close leaves no page other than the nav bar's ad, and the menu closes with it.
        assertEquals(0, pages().size());
        assertFalse(host.texts().contains("Main Menu"));

        host.tap("Menu");
        host.tap("High Scores");
        // The score page is loaded after the host runs, so the test waits for it.
        host.waitFor(() -> !pages().isEmpty());
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("/be/highscore/page.html"));
        host.tap("Close");

        host.tap("Menu");
        host.tap("Quit");
        assertTrue(host.texts().contains("Quit the game?"));
        host.tap("No");
        assertFalse(host.activity.isFinishing());
        assertTrue(host.texts().contains("Menu"));
        host.tap("Menu");
        host.tap("Quit");
        host.tap("Yes");
        // Yes finishes the activity, and No left it running.
        assertTrue(host.activity.isFinishing());
    }

    // ---- helpers ----

    private void tapStock() {
        // Taps the stock's slot, then lets the moved card settle.
        host.tap(host.slot(18));
        host.settle();
    }

    /** The score that the open high-score dialog offers. */
    private int offeredScore() {
        for (String text : host.texts()) {
            // The whole text must match. Group 1 holds the score's digits.
            Matcher offer = Pattern.compile("Your score is (\\d+)\\. Send it to the high score table now\\?").matcher(text);
            if (offer.matches()) {
                return Integer.parseInt(offer.group(1));
            }
        }
        // Fails with the shown texts when no offer is open.
        throw new AssertionError("no score offered: " + host.texts());
    }

    private GameEngine engine() {
        return GameSettings.getInstance().getEngine();
    }

    private KlondikeGame klondike() {
        return (KlondikeGame) engine();
    }

    /** The web pages on screen, the nav bar's house ad left out. */
    private List<WebView> pages() {
        List<WebView> pages = SolitaireHost.find(host.activity.getWindow().getDecorView(), WebView.class);
        // String.valueOf turns a WebView with no URL into "null" rather than throwing. Every page
        // under /be/ad/ is dropped.
        pages.removeIf(page -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/be/ad/"));
        return pages;
    }

    private WebView webView() {
        // The first page that is not an ad. It throws when there is none.
        return pages().get(0);
    }

    private int stockX() {
        // The x of the stock slot's centre, which tells which side the layout put it on.
        return host.board().getCardSetAt(18).getSlotCenter().getX();
    }

    /** The cards that show the hint overlay. */
    private int hints() {
        // Counts the cards whose _hoverPanel sprite is not paused, read by reflection from the
        // board's card sprites.
        NodeList cards = (NodeList) SolitaireHost.field(host.board(), SolitaireBoard.class, "cardSprites");
        int shown = 0;
        for (int i = 0; i < cards.size(); i++) {
            shown += ((Sprite) SolitaireHost.field(cards.get(i), com.dalbetro.solitaire.table.Card.class, "_hoverPanel")).isPaused() ? 0 : 1;
        }
        return shown;
    }

    /** How often each of SOUNDS played since the last call. */
    private int[] counts() {
        // soundPool is static, hence the null target.
        SoundPool pool = (SoundPool) SolitaireHost.field(null, SoundEffect.class, "soundPool");
        int[] counts = new int[SOUNDS.length];
        for (int i = 0; i < SOUNDS.length; i++) {
            // The shadow records playbacks by resource id, which is looked up by each sound's raw
            // resource name.
            counts[i] = shadowOf(pool).getResourcePlaybacks(host.activity.getResources().getIdentifier(SOUNDS[i], "raw", host.activity.getPackageName())).size();
        }
        // Clears the record, so the next call counts only later playbacks.
        shadowOf(pool).clearPlayed();
        return counts;
    }

    private String played() {
        // Prints the counts in SOUNDS order, for example "[0, 0, 0, 0, 0, 0]" when nothing played.
        return java.util.Arrays.toString(counts());
    }
}
