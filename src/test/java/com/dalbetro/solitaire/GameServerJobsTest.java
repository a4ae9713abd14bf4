package com.dalbetro.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbetro.solitaire.cards.GameEngine;
import com.dalbetro.solitaire.klondike2.GameSettings;
import com.dalbetro.solitaire.table.CardSet;
import com.dalbetro.stubserver.GameServerStub;
import com.dalbetro.utils.CryptoUtil;
import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.core.TextBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The jobs of the game's server through SPActivity and the stand-in: handshake, account, high
 * scores, ads, the stand-in out of reach; then the protocol paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameServerJobsTest {

    private static final String NOT_CONNECTED = "Cannot reach the game server. Check the network and try again.";
    private static final String ERROR = "The server could not complete the request. Please try again later.";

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
    public void startShakesHandsAndKeepsTheClientIdAcrossRestarts() {
        host.launch();
        logIn("Alice");
        String clientId = GameSettings.getInstance().getSavedData().toString();

        host.tableView.surfaceDestroyed(host.surface);
        host.controller.pause().stop().destroy();
        host.launch();

        menuKey();
        await("Account");
        assertFalse(host.texts().contains("Log In"));
        assertEquals(clientId, GameSettings.getInstance().getSavedData().toString());
    }

    @Test
    public void accountMenuChangesNameAndPasswordErasesAndLogsOut() {
        host.launch();
        logIn("Alice");
        menuKey();
        tap("Account");
        assertTrue(host.texts().containsAll(List.of("Log Out", "Change Name", "Change Password", "Erase Server Data")));

        tap("Change Name");
        await("Enter your new player name.");
        assertTrue(host.texts().contains("Alice"));
        type("Bob");
        tap("OK");
        tap(await("Your player name is now Bob."), "OK");

        menuKey();
        tap("Account");
        tap("Change Password");
        await("Enter your new password.");
        type("secret");
        tap("OK");
        tap(await("Your password was changed."), "OK");

        menuKey();
        tap("Account");
        tap("Erase Server Data");
        tap(await("Erase all your data on the game server?"), "Yes");
        tap(await("Your data on the game server was erased."), "OK");

        menuKey();
        tap("Account");
        tap("Log Out");
        menuKey();
        await("Log In");
        assertFalse(host.texts().contains("Account"));
    }

    @Test
    public void highScoreOffersAStoredResultFirstThenShowsTheStoredScores() throws Exception {
        String score = win();
        tap("Later");
        host.settle();
        String offer = "A saved score of " + score + " has not been sent yet. Send it to the high score table now?";

        menuKey();
        tap("High Scores");
        tap(await(offer), "Later");
        until(() -> scorePage().contains("No scores yet."));
        key(KeyEvent.KEYCODE_BACK);

        menuKey();
        tap("High Scores");
        tap(await(offer), "Yes");
        await("Enter your player name.");
        type("Alice");
        tap("OK");
        until(() -> scorePage().contains("<td>Alice</td><td>" + score + "</td>"));
    }

    @Test
    public void acceptAfterAWinSendsTheFinalScore() throws Exception {
        String score = win();
        tap("Yes");
        await("Enter your player name.");
        type("Alice");
        tap("OK");
        tap(await("The high score table was updated. Show it now?"), "Yes");
        until(() -> scorePage().contains("<td>Alice</td><td>" + score + "</td>"));
    }

    @Test
    public void navBarShowsTheHouseAdThenAfterItsDelayTheAdMobStandIn() {
        host.server.setAdRefreshSeconds(2);
        host.launch();
        // the stand-in offers a house ad, the AdMob stand-in and no ad in turn: wait for a house ad to come
        Supplier<Boolean> houseAd = () -> SolitaireHost.find(host.activity.getWindow().getDecorView(), WebView.class).stream()
                .anyMatch(web -> web.isShown() && String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/be/ad/house.html"));
        until(() -> !houseAd.get());
        until(houseAd);
        long shown = SystemClock.uptimeMillis();
        until(() -> SolitaireHost.find(host.activity.getWindow().getDecorView(), com.google.ads.AdView.class).stream()
                .anyMatch(ad -> ad.isShown() && ad.getWidth() > 0));
        assertTrue("the refresh waits for its delay", SystemClock.uptimeMillis() - shown >= 1500);
    }

    @Test
    public void withTheStandInStoppedAUserRequestEndsInTheNetworkErrorAndPlayGoesOn() {
        host.server.stop();
        host.launch();
        assertFalse("the start's handshake fails silently", host.texts().contains(NOT_CONNECTED) || host.texts().contains(ERROR));

        menuKey();
        tap("Log In");
        tap(await(NOT_CONNECTED), "OK");

        GameEngine engine = GameSettings.getInstance().getEngine();
        int waste = engine.getPile(19).getCount();
        touchTop(18);
        until(() -> engine.getPile(19).getCount() == waste + 1);
    }

    @Test
    public void lostConnectionCarriedRequestAndErrorReply() throws Exception {
        host.launch();
        host.server.stop();
        menuKey();
        tap("Log In");
        tap(await(NOT_CONNECTED), "OK");

        // back again: the lost session is shaken anew, carrying the user's request
        host.server.start();
        logIn("Alice");

        // a stand-in that knows no player answers the erase with an error
        host.server.stop();
        GameServerStub forgetful = new GameServerStub(port());
        forgetful.start();
        try {
            menuKey();
            tap("Account");
            tap("Erase Server Data");
            tap(await("Erase all your data on the game server?"), "Yes");
            await(ERROR);
        } finally {
            forgetful.stop();
        }
    }

    // USER ACTIONS

    private void logIn(String name) {
        menuKey();
        tap("Log In");
        await("Enter your player name.");
        type(name);
        tap("OK");
        menuKey();
        await("Account");
        key(KeyEvent.KEYCODE_BACK);
    }

    /** Restores a game one move from its end, makes the move and waits for the high-score dialog. */
    private String win() throws Exception {
        StringBuilder model = new StringBuilder("{score{100}time{60}won{0}stopd{0}acthist{os}deal_t{0}scoring_t{0}passes{1}");
        for (int set = 0; set < 20; set++) {
            StringBuilder cards = new StringBuilder();
            for (int rank = 0; rank < 13; rank++) {
                // kings of suits 0 and 1 on the table, the rest on the foundations
                if ((set < 2 && rank == 12) || (set >= 14 && set < 18 && (rank < 12 || set > 15))) {
                    cards.append("o{num{").append((set < 14 ? set : set - 14) * 13 + rank).append("}fup{1}}");
                }
            }
            model.append("cardset").append(set).append("{pos{").append(set).append("}cards{os")
                    .append(cards.length() > 0 ? "{" + cards + "}" : "").append("}}");
        }
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("spmodel_v1.01_b5.txt", 0)) {
            out.write(CryptoUtil.scramble(new TextBuilder(model + "}"), new TextBuilder(GameServerStub.DEFAULT_APP_KEY)).toString().getBytes());
        }
        host.launch();
        touchTop(0);
        touchTop(14);
        String dialog = await("Your score is ");
        return dialog.replaceAll("\\D", "");
    }

    private void menuKey() {
        key(KeyEvent.KEYCODE_MENU);
    }

    private void key(int code) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            host.activity.dispatchKeyEvent(new KeyEvent(action, code));
        }
        host.run(300);
    }

    private void tap(String text) {
        tap(text, text);
    }

    /** Waits until a shown view reads text (or starts with it), then touches the one reading label. */
    private void tap(String text, String label) {
        await(text);
        TextView view = SolitaireHost.find(host.activity.getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> v.isShown() && v.getText().toString().equals(label)).findFirst().orElseThrow();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, false);
    }

    private void touchTop(int set) {
        CardSet cards = host.board().getCardSetAt(set);
        Point center = cards.getCardCenter(Math.max(cards.getSize() - 1, 0));
        touch(center.getX(), center.getY(), true);
    }

    private void touch(float x, float y, boolean table) {
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            if (table) {
                host.tableView.dispatchTouchEvent(event);
            } else {
                host.activity.dispatchTouchEvent(event);
            }
        }
        host.run(300);
    }

    private void type(String text) {
        SolitaireHost.find(host.activity.getWindow().getDecorView(), EditText.class).stream().filter(EditText::isShown).findFirst().orElseThrow().setText(text);
    }

    // WAITING AND LOOKING

    /** Waits until a shown text starts with the given one and returns that text. */
    private String await(String start) {
        until(() -> host.texts().stream().anyMatch(t -> t.startsWith(start)));
        return host.texts().stream().filter(t -> t.startsWith(start)).findFirst().get();
    }

    private void until(Supplier<Boolean> condition) {
        host.waitFor(condition::get);
    }

    /** The score page that a shown web page loaded, fetched from the stand-in, or "" if none. */
    private String scorePage() {
        for (WebView web : SolitaireHost.find(host.activity.getWindow().getDecorView(), WebView.class)) {
            String url = shadowOf(web).getLastLoadedUrl();
            if (web.isShown() && url != null && url.contains("/be/highscore/page.html")) {
                try (InputStream in = new URL(url).openStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return "";
    }

    private int port() {
        return URI.create(GameSettings.getInstance().getPrimaryCode().toString()).getPort();
    }
}
