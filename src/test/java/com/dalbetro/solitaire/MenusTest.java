package com.dalbetro.solitaire;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbetro.solitaire.cards.AppContext;
import com.dalbetro.solitaire.cards.GameEngine;
import com.dalbetro.solitaire.klondike2.DealingType;
import com.dalbetro.solitaire.klondike2.GameSettings;
import com.dalbetro.solitaire.klondike2.KlondikeGame;
import com.dalbetro.solitaire.klondike2.ScoringType;
import com.dalbetro.solitaire.table.SolitaireBoard;
import com.dalbetro.solitaire.ui.GameMenuScreen;
import com.dalbetro.utils.CryptoUtil;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.WidgetView;
import com.dalbetro.utils.sound.SoundEffect;
import com.dalbetro.utils.sprite.Sprite;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Issue 7: the nav bar, menus, settings, dialogs, keys, sounds, help and quit, tried through SPActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest {

    private static final String MODEL = "spmodel_v1.01_b5.txt";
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
    public void navBarAndKeysOpenAndCloseTheMenuAndUndo() {
        host.launch();
        tap("Menu");
        assertTrue(host.texts().containsAll(List.of("Main Menu", "New Game", "Settings", "Help", "High Scores", "Quit", "Close")));
        tap("Close");
        assertFalse(host.texts().contains("Main Menu"));
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(host.texts().contains("Main Menu"));
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(host.texts().contains("Main Menu"));

        tapStock();
        assertEquals(1, engine().getPile(19).getCount());
        tap(view(SolitaireHost.field(dialogs(), GameMenuScreen.class, "undoButton")));
        host.settle();
        assertEquals(0, engine().getPile(19).getCount());
        tapStock();
        key(KeyEvent.KEYCODE_BACK);
        host.settle();
        assertEquals(24, engine().getPile(18).getCount());
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void newGameAsksFirstAndDealsWithItsAnimation() {
        host.launch();
        tapStock();
        tap("Menu");
        tap("New Game");
        assertTrue(host.texts().contains(CONFIRM_NEW));
        tap("No");
        assertFalse(host.texts().contains(CONFIRM_NEW));
        assertEquals(1, engine().getPile(19).getCount());
        host.run(2000);

        double time = engine().getTime();
        tap("Menu");
        tap("New Game");
        tap("Yes");
        assertTrue("the deal animates", host.board().isBusy());
        host.settle();
        assertTrue(engine().isAtStart());
        assertEquals(24, engine().getPile(18).getCount());
        assertTrue("the new game's clock starts again", engine().getTime() < time);
    }

    @Test
    public void aScoreAboveZeroIsOfferedBeforeTheNewGame() {
        host.launch();
        relaunch(saved -> saved.replaceFirst("score\\{-?\\d+\\}time\\{[^}]*\\}", "score{60}time{0}"));
        tap("Menu");
        tap("New Game");
        int offered = offeredScore();
        assertTrue(offered > 50);
        tap("Later");
        host.settle();
        int type = engine().getGameTypeId();
        assertEquals("stored locally", offered, AppContext.getInstance().getState().getResult(type).getScore());
        assertTrue(engine().isAtStart());
        assertEquals(24, engine().getPile(18).getCount());
        assertFalse("not sent", AppContext.getInstance().getState().isResultSent(type));

        relaunch(saved -> saved.replaceFirst("score\\{-?\\d+\\}time\\{[^}]*\\}", "score{70}time{0}"));
        tap("Menu");
        tap("New Game");
        offered = offeredScore();
        tap("Yes");
        waitFor(() -> host.texts().contains("Enter your player name."));
        tap("OK");
        waitFor(() -> AppContext.getInstance().getState().isResultSent(type));
        assertTrue(engine().isAtStart());
    }

    @Test
    public void newRulesApplyAtOnceBeforeTheFirstMove() {
        host.launch();
        tap("Menu");
        tap("Settings");
        tap("Deal One Card");
        tap("Standard Scoring");
        assertTrue(host.texts().containsAll(List.of("Deal Three Cards", "Vegas Scoring")));
        tap("Close");
        host.settle();
        assertFalse(host.texts().contains(RULES_CHANGED));
        assertEquals(DealingType.TYPE_OF_DEALING_THREE, klondike().getDealingType());
        assertEquals(ScoringType.TYPE_OF_SCORING_VEGAS, klondike().getScoringType());
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Deal: Three", "Vegas", "-52")));
    }

    @Test
    public void rulesChangedAfterAMoveAskFirst() {
        host.launch();
        tapStock();
        tap("Menu");
        tap("Settings");
        tap("Deal One Card");
        tap("Close");
        assertTrue(host.texts().contains(RULES_CHANGED));
        tap("No");
        assertEquals("the old rules stay", DealingType.TYPE_OF_DEALING_ONE, klondike().getDealingType());
        assertEquals(DealingType.TYPE_OF_DEALING_ONE, GameSettings.getInstance().getDealingType());
        assertEquals(1, engine().getPile(19).getCount());
        assertTrue(host.texts().contains("Deal: One"));
        tap("Menu");
        tap("Settings");
        assertTrue("the settings are put back", host.texts().contains("Deal One Card"));

        tap("Standard Scoring");
        key(KeyEvent.KEYCODE_BACK);
        assertTrue("leaving the settings with Back checks too", host.texts().contains(RULES_CHANGED));
        tap("Yes");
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
        StringBuilder game = new StringBuilder("{score{0}time{0}won{0}stopd{0}acthist{os}deal_t{0}scoring_t{0}passes{1}");
        game.append(pile(0, 51, 51));
        for (int pos = 1; pos < 20; pos++) {
            game.append(pos >= 14 && pos <= 17 ? pile(pos, (pos - 14) * 13, (pos - 14) * 13 + (pos == 17 ? 11 : 12)) : pile(pos, 0, -1));
        }
        relaunch(saved -> game.append("}").toString());
        assertTrue(hints() > 0);
        assertTrue(stockX() > host.tableView.getWidth() / 2);
        tap("Menu");
        tap("Settings");
        for (String[] row : new String[][] {{"Hints: On", "Hints: Off"}, {"Sounds: On", "Sounds: Off"},
                {"Layout: Right Hand", "Layout: Left Hand"}, {"Time: On", "Time: Off"}, {"Score: On", "Score: Off"},
                {"Deal One Card", "Deal Three Cards"}}) {
            tap(row[0]);
            assertTrue(row[1], host.texts().contains(row[1]) && !host.texts().contains(row[0]));
            assertEquals("the hint overlay follows", 0, hints());
        }
        assertTrue("the top row mirrors", stockX() < host.tableView.getWidth() / 2);
        assertFalse(host.texts().contains("Time") || host.texts().contains("Standard"));
        played();
        tap("Close");
        host.settle();
        assertEquals(DealingType.TYPE_OF_DEALING_THREE, klondike().getDealingType());

        relaunch(null);
        assertEquals(0, hints());
        assertTrue(stockX() < host.tableView.getWidth() / 2);
        assertEquals(List.of("Deal: Three", "Menu"), host.texts());
        tap("Menu");
        tap("Settings");
        assertTrue(host.texts().containsAll(List.of("Sounds: Off", "Hints: Off", "Layout: Left Hand", "Time: Off", "Score: Off", "Deal Three Cards")));
        assertEquals("with sounds off, none plays", "[0, 0, 0, 0, 0, 0]", played());
    }

    @Test
    public void soundsPlayForButtonsCardsDealsAndTheWin() {
        host.launch();
        played();
        tap("Menu");
        assertEquals("[1, 1, 0, 0, 0, 0]", played());
        tap("Close");
        played();
        tapStock();
        int[] move = counts();
        assertTrue("a card move plays a deal sound", move[4] + move[5] > 0);
        tap("Menu");
        tap("New Game");
        tap("Yes");
        host.settle();
        int[] deal = counts();
        assertTrue("the deal plays its sounds", deal[4] + deal[5] >= 28);
        host.board().pauseGame();
        host.settle();
        assertEquals("the win sequence plays the win", 1, counts()[3]);
    }

    @Test
    public void helpHighScoresAndQuit() {
        host.launch();
        tap("Menu");
        tap("Help");
        assertEquals("file:///android_asset/help.html", shadowOf(webView()).getLastLoadedUrl());
        assertTrue(webView().isShown());
        tap("Close");
        assertEquals(0, pages().size());
        assertFalse(host.texts().contains("Main Menu"));

        tap("Menu");
        tap("High Scores");
        waitFor(() -> !pages().isEmpty());
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("/be/highscore/page.html"));
        tap("Close");

        tap("Menu");
        tap("Quit");
        assertTrue(host.texts().contains("Quit the game?"));
        tap("No");
        assertFalse(host.activity.isFinishing());
        assertTrue(host.texts().contains("Menu"));
        tap("Menu");
        tap("Quit");
        tap("Yes");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void theMenuOffersLogInOrAccountByTheServerState() {
        host.launch();
        tap("Menu");
        assertTrue(host.texts().contains("Log In") && !host.texts().contains("Account"));
        tap("Log In");
        waitFor(() -> host.texts().contains("Enter your player name."));
        // The server's text-entry dialog: its extra text goes into the field, its buttons below.
        EditText field = SolitaireHost.find(host.activity.getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("Player", field.getText().toString());
        assertTrue(host.texts().containsAll(List.of("OK", "Cancel")));
        tap("OK");
        waitFor(() -> host.texts().contains("Menu"));
        tap("Menu");
        waitFor(() -> host.texts().contains("Account"));
        assertFalse(host.texts().contains("Log In"));
        tap("Account");
        assertTrue(host.texts().containsAll(List.of("Log Out", "Change Name", "Change Password", "Erase Server Data")));
    }

    // ---- helpers ----

    private void tap(String text) {
        for (TextView view : SolitaireHost.find(host.activity.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && view.getText().toString().equals(text)) {
                tap(view);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" on screen: " + host.texts());
    }

    /** A finger's tap on the view's centre, through the window's touch dispatch. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(host.activity.getWindow().getDecorView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        host.run(200);
    }

    private void tapStock() {
        Point at = host.board().getCardSetAt(18).getSlotCenter();
        touch(host.tableView, at.getX(), at.getY());
        host.settle();
    }

    private static void touch(View target, float x, float y) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void key(int code) {
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        host.run(200);
    }

    private void waitFor(BooleanSupplier condition) {
        host.waitFor(condition);
    }

    /** Leaves the app as a user does, edits the game it saved (if asked) and starts it again. */
    private void relaunch(UnaryOperator<String> edit) {
        TextBuilder key = GameSettings.getInstance().getScrambleKey();
        host.tableView.surfaceDestroyed(host.surface);
        host.controller.pause().stop().destroy();
        host.surface = null;
        if (edit != null) {
            // The save file as the app writes it: scrambled with the app's key.
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), MODEL);
            try {
                String saved = CryptoUtil.unscramble(new TextBuilder(new String(Files.readAllBytes(file.toPath()), UTF_8)), key).toString();
                Files.write(file.toPath(), CryptoUtil.scramble(new TextBuilder(edit.apply(saved)), key).toString().getBytes(UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        host.launch();
    }

    /** One pile of the saved game: cards from..to (suit * 13 + rank - 1), face up. */
    private static String pile(int pos, int from, int to) {
        StringBuilder text = new StringBuilder("cardset" + pos + "{pos{" + pos + "}cards{os{");
        for (int num = from; num <= to; num++) {
            text.append("o{num{").append(num).append("}fup{1}}");
        }
        return text.append("}}}").toString();
    }

    /** The score that the open high-score dialog offers. */
    private int offeredScore() {
        for (String text : host.texts()) {
            Matcher offer = Pattern.compile("Your score is (\\d+)\\. Send it to the high score table now\\?").matcher(text);
            if (offer.matches()) {
                return Integer.parseInt(offer.group(1));
            }
        }
        throw new AssertionError("no score offered: " + host.texts());
    }

    private GameEngine engine() {
        return GameSettings.getInstance().getEngine();
    }

    private KlondikeGame klondike() {
        return (KlondikeGame) engine();
    }

    private Object dialogs() {
        return SolitaireHost.field(host.screen(), SolitaireGameScreen.class, "dialogs");
    }

    /** The web pages on screen, the nav bar's house ad left out. */
    private List<WebView> pages() {
        List<WebView> pages = SolitaireHost.find(host.activity.getWindow().getDecorView(), WebView.class);
        pages.removeIf(page -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/be/ad/"));
        return pages;
    }

    private WebView webView() {
        return pages().get(0);
    }

    private int stockX() {
        return host.board().getCardSetAt(18).getSlotCenter().getX();
    }

    /** The cards that show the hint overlay. */
    private int hints() {
        NodeList cards = (NodeList) SolitaireHost.field(host.board(), SolitaireBoard.class, "cardSprites");
        int shown = 0;
        for (int i = 0; i < cards.size(); i++) {
            shown += ((Sprite) SolitaireHost.field(cards.get(i), com.dalbetro.solitaire.table.Card.class, "_hoverPanel")).isPaused() ? 0 : 1;
        }
        return shown;
    }

    /** How often each of SOUNDS played since the last call. */
    private int[] counts() {
        SoundPool pool = (SoundPool) SolitaireHost.field(null, SoundEffect.class, "soundPool");
        int[] counts = new int[SOUNDS.length];
        for (int i = 0; i < SOUNDS.length; i++) {
            counts[i] = shadowOf(pool).getResourcePlaybacks(host.activity.getResources().getIdentifier(SOUNDS[i], "raw", host.activity.getPackageName())).size();
        }
        shadowOf(pool).clearPlayed();
        return counts;
    }

    private String played() {
        return java.util.Arrays.toString(counts());
    }

    private static View view(Object widget) {
        return (View) SolitaireHost.field(widget, WidgetView.class, "currentView");
    }
}
