package com.dalbetro.solitaire;

import static com.dalbetro.solitaire.SolitaireHost.MODEL;
import static com.dalbetro.solitaire.SolitaireHost.c;
import static com.dalbetro.solitaire.SolitaireHost.cards;
import static com.dalbetro.solitaire.SolitaireHost.game;
import static com.dalbetro.solitaire.SolitaireHost.list;
import static com.dalbetro.solitaire.SolitaireHost.p;
import static com.dalbetro.solitaire.SolitaireHost.readSave;
import static com.dalbetro.solitaire.SolitaireHost.writeSave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.dalbetro.solitaire.cards.GameEngine;
import com.dalbetro.solitaire.klondike2.GameSettings;
import com.dalbetro.solitaire.table.SolitaireBoard;
import com.dalbetro.utils.core.Point;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Playing through SPActivity with the table on a surface, from positions written into the save
 * file that the app reads at start (cards: suit * 13 + rank - 1; suits 0 and 1 black, 2 and 3 red).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SPActivityPlayTest {

    private SolitaireHost host;

    @Before
    public void setUp() throws Exception {
        host = new SolitaireHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Columns: K♥ | 8♥ 7♠ over a hidden 2♦ | 9♣ | K♦ | empty | A♣ | 6♦; waste Q♠; the rest in the stock.
     */
    private void startMidGame(int scoring) throws Exception {
        int[][] piles = new int[20][];
        piles[0] = p(c(2, 13));
        piles[1] = p(c(2, 8), c(0, 7));
        piles[8] = p(c(3, 2));
        piles[2] = p(c(1, 9));
        piles[3] = p(c(3, 13));
        piles[5] = p(c(1, 1));
        piles[6] = p(c(3, 6));
        piles[19] = p(c(0, 12));
        start(scoring, piles);
    }

    /** Starts the game of the given piles with a one-card deal, the cards left over in the stock. */
    private void start(int scoring, int[][] piles) throws Exception {
        piles[18] = IntStream.range(0, 52)
                .filter(card -> Arrays.stream(piles).filter(Objects::nonNull).flatMapToInt(IntStream::of).noneMatch(used -> used == card)).toArray();
        writeSave(MODEL, game(0, scoring, scoring == 1 ? -52 : 0, piles));
        settings(0, scoring);
        host.launch();
    }

    /** The settings file, with the deal and scoring types the game was saved with. */
    private static void settings(int deal, int scoring) throws Exception {
        writeSave("spsettings_v1.01_b5.txt", "{sounds{1}music{1}hints{1}time{1}score{1}showAds{1}rightHand{1}deal_t{" + deal + "}scoring_t{" + scoring + "}}");
    }

    private static GameEngine engine() {
        return GameSettings.getInstance().getEngine();
    }

    /** Pile pos as the engine holds it; the table shows as many cards. */
    private String pile(int pos) {
        assertEquals("cards shown at " + pos, engine().getPile(pos).getCount(), host.board().getCardSetAt(pos).getSize());
        return SolitaireHost.pile(engine(), pos);
    }

    private void doubleTap(int pos, int index) {
        host.tap(host.card(pos, index));
        host.waitFor(host::ready);
        host.tap(host.card(pos, index));
        host.settle();
    }

    /** The score that the HUD shows. */
    private String hudScore() {
        return host.texts().stream().filter(t -> t.matches("-?\\d+")).findFirst().get();
    }

    private void awaitText(String text) {
        host.waitFor(() -> host.texts().contains(text));
    }

    @Test
    public void draggingARunUpAndAcrossOntoAColumnMovesIt() throws Exception {
        int[][] piles = new int[20][];
        piles[1] = p(c(1, 5), c(0, 10), c(2, 9));
        piles[6] = p(c(2, 11));
        start(0, piles);
        // The finger holds 10♠ by its top edge; the cards stay under it all the way.
        host.drag(1, 1, host.board().getCardSetAt(6).getLastCardCenter());
        host.settle();
        assertEquals(list(c(2, 11), c(0, 10), c(2, 9)), pile(6));
        assertEquals(list(c(1, 5)), pile(1));
    }

    @Test
    public void anIllegalDropFliesBackAndChangesNothing() throws Exception {
        startMidGame(0);
        Point home = host.board().getCardSetAt(6).getCardCenter(0);
        // The 6♦ may go onto the 7♠, not into the empty column.
        host.drag(6, 0, host.slot(4));
        assertNotEquals(home.getX(), host.board().getCardSetAt(6).getCardCenter(0).getX());
        host.waitFor(host::ready);
        host.run(300);
        Point back = host.board().getCardSetAt(6).getCardCenter(0);
        assertEquals(home.getX() + "," + home.getY(), back.getX() + "," + back.getY());
        assertEquals(list(c(3, 6)), pile(6));
        assertEquals("[]", pile(4));
        assertTrue(engine().isAtStart());
    }

    @Test
    public void tapThenTapMovesToTheTappedSlotOrCard() throws Exception {
        startMidGame(0);
        host.tap(host.card(3, 0));
        host.waitFor(host::ready);
        host.tap(host.slot(4));
        host.settle();
        assertEquals(list(c(3, 13)), pile(4));
        host.tap(host.card(19, 0));
        host.waitFor(host::ready);
        host.tap(host.card(4, 0));
        host.settle();
        assertEquals(list(c(3, 13), c(0, 12)), pile(4));
        assertEquals("[]", pile(19));
    }

    @Test
    public void doubleTapPlaysTheCardsHighestScoringMove() throws Exception {
        int[][] piles = new int[20][];
        piles[0] = p(c(0, 3));
        piles[14] = p(c(2, 1));
        piles[19] = p(c(2, 2));
        start(0, piles);
        // 2♥ may go onto 3♠ (+5) or onto A♥ (+10).
        doubleTap(19, 0);
        assertEquals(list(c(2, 1), c(2, 2)), pile(14));
        assertEquals(list(c(0, 3)), pile(0));
    }

    @Test
    public void aTapSelectionEndsWhenUndoPlays() throws Exception {
        startMidGame(0);
        host.tap(host.card(18, 42));
        host.settle();
        // 6♦ is selected when Undo takes the stock's card back; the drag after is a drag.
        host.tap(host.card(6, 0));
        host.waitFor(host::ready);
        host.tapUndo();
        host.settle();
        host.drag(1, 0, host.board().getCardSetAt(2).getLastCardCenter());
        host.settle();
        assertEquals(list(c(1, 9), c(2, 8), c(0, 7)), pile(2));
    }

    @Test
    public void theStockDealsThreeAndTheEmptyStockTurnsTheWasteBack() throws Exception {
        int[][] piles = new int[20][];
        for (int suit = 0; suit < 4; suit++) {
            piles[suit] = cards(suit, 13, suit == 3 ? 5 : 1);
        }
        piles[18] = cards(3, 1, 4);
        writeSave(MODEL, game(1, 0, 0, piles));
        settings(1, 0);
        host.launch();
        String stock = pile(18);
        host.tap(host.card(18, 3));
        host.settle();
        assertEquals(list(c(3, 4), c(3, 3), c(3, 2)), pile(19));
        host.tap(host.card(18, 0));
        host.settle();
        assertEquals(list(c(3, 4), c(3, 3), c(3, 2), c(3, 1)), pile(19));
        host.tap(host.slot(18));
        host.settle();
        assertEquals(stock, pile(18));
        assertEquals("[]", pile(19));
    }

    @Test
    public void theUndoButtonAndTheBackKeyTakeBackMovesForTwoPoints() throws Exception {
        startMidGame(1);
        host.tap(host.card(18, 42));
        host.settle();
        doubleTap(5, 0);
        awaitText("-42");
        host.tapUndo();
        host.settle();
        assertEquals(list(c(1, 1)), pile(5));
        awaitText("-54");
        host.key(KeyEvent.KEYCODE_BACK);
        host.settle();
        assertEquals(list(c(0, 12)), pile(19));
        assertEquals(43, engine().getPile(18).getCount());
        awaitText("-56");
        assertTrue(engine().isAtStart());
    }

    @Test
    public void theHudShowsScoreAndTimeAndTheTimeStopsWhileTheMenuIsOpen() throws Exception {
        startMidGame(1);
        assertTrue(host.texts().toString(), host.texts().contains("Vegas") && host.texts().contains("-52"));
        host.drag(5, 0, host.slot(14));
        host.settle();
        awaitText("-42");
        host.tap("Menu");
        double seconds = engine().getTime();
        host.run(2500);
        assertEquals(seconds, engine().getTime(), 0.0);
        String time = host.texts().stream().filter(t -> t.matches("\\d+:\\d\\d:\\d\\d")).findFirst().get();
        assertEquals(String.format("00:00:%02d", (int) seconds), time);
        host.tap("Close");
        host.run(2500);
        assertTrue(engine().getTime() > seconds + 1);
        assertTrue(host.texts().toString(), !host.texts().contains(time));
    }

    @Test
    public void onceEveryCardIsUpTheGameFinishesItselfAndOffersTheFinalScore() throws Exception {
        int[][] piles = new int[20][];
        for (int suit = 0; suit < 4; suit++) {
            piles[suit] = p(c(suit, 13));
            piles[14 + suit] = cards(suit, 1, suit == 3 ? 11 : 12);
        }
        piles[4] = p(c(3, 12));
        writeSave(MODEL, game(0, 0, 0, piles));
        host.launch();
        // View animations (the win banner) run in step with the clock, as on a device.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Q♦ onto K♠ scores nothing; then five cards fly to the foundations on the render thread,
        // the HUD's score counting up 10 as each lands, before the UI thread shows the final score.
        host.drag(4, 0, host.board().getCardSetAt(0).getLastCardCenter());
        host.waitFor(engine()::isWon);
        int before = Integer.parseInt(hudScore());
        while (host.board().isBusy()) {
            Thread.sleep(20);
        }
        assertEquals(before + 50, host.board().shownScore);
        awaitText("You Win!");
        // The banner covers the screen, its text in the middle.
        View banner = SolitaireHost.widget(host.board(), SolitaireBoard.class, "winBanner");
        assertEquals("0,0," + host.tableView.getWidth(), banner.getLeft() + "," + banner.getTop() + "," + banner.getRight());
        host.waitFor(() -> host.texts().stream().anyMatch(t -> t.startsWith("Your score is")));
        for (int pos = 14; pos < 18; pos++) {
            assertEquals(13, host.board().getCardSetAt(pos).getSize());
        }
        assertTrue(engine().isWon());
        int score = engine().getFinalScore();
        assertTrue(host.texts().toString(), host.texts().contains("Your score is " + score + ". Send it to the high score table now?"));
        assertTrue(host.texts().toString(), host.texts().contains("" + score) && !host.texts().contains("You Win!"));
        // The local scores count the won game; pausing saves them, and the game as finished (a new start deals anew).
        host.controller.pause();
        assertTrue(readSave("spscore_v1.1_b5.txt").startsWith("{result0{sc{" + score + "}g{1}wg{1}sy{0}}"));
        assertTrue(readSave(MODEL).contains("won{1}stopd{1}"));
    }

    @Test
    public void aWinningMoveByHandAlsoEndsInTheWinAndTheScoreOffer() throws Exception {
        int[][] piles = new int[20][];
        for (int suit = 0; suit < 4; suit++) {
            piles[14 + suit] = cards(suit, 1, suit == 3 ? 12 : 13);
        }
        piles[19] = p(c(3, 13));
        writeSave(MODEL, game(0, 0, 0, piles));
        host.launch();
        host.drag(19, 0, host.board().getCardSetAt(17).getLastCardCenter());
        host.waitFor(() -> host.texts().stream().anyMatch(t -> t.startsWith("Your score is")));
        assertTrue(engine().isWon());
    }

    @Test
    public void pausingSavesTheGameAndSettingsAndANewStartRestoresTheGame() throws Exception {
        startMidGame(0);
        host.tap(host.card(18, 42));
        host.settle();
        List<String> piles = new ArrayList<>();
        for (int pos = 0; pos < 20; pos++) {
            piles.add(pile(pos));
        }
        host.controller.pause();
        assertTrue(readSave(MODEL).contains("acthist{os{o{type{3}"));
        assertTrue(readSave("spsettings_v1.01_b5.txt").contains("rightHand{1}"));
        // The clock stands while the game is in the background and runs again in the foreground.
        double seconds = engine().getTime();
        host.run(1000);
        assertEquals(seconds, engine().getTime(), 0.0);
        host.controller.resume();
        host.run(1500);
        assertTrue(engine().getTime() > seconds + 1);
        host.relaunch(null);
        for (int pos = 0; pos < 20; pos++) {
            assertEquals(piles.get(pos), pile(pos));
        }
        host.tapUndo();
        host.settle();
        assertEquals(list(c(0, 12)), pile(19));
    }
}
