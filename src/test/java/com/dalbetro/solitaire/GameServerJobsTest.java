/*
 * Plays the user's side of the game's server features against a GameServerStub on a local port:
 * logging in, account changes, high scores, ads, and what happens when the server is unreachable
 * or answers badly. Each test gets a fresh SolitaireHost in setUp, which is closed in tearDown.
 * The tests drive it through helpers: menuKey, tap, which waits for a text before tapping, type,
 * which fills the shown EditText, and await, which polls the shown texts for a prefix. scorePage
 * fetches the high-score URL that a shown WebView last loaded and returns the table's HTML. Some
 * tests reach private fields by reflection, or replace the stub with another server on the port
 * taken from GameSettings' base URL.
 */
package com.dalbetro.solitaire;

import static com.dalbetro.solitaire.SolitaireHost.MODEL;
import static com.dalbetro.solitaire.SolitaireHost.c;
import static com.dalbetro.solitaire.SolitaireHost.cards;
import static com.dalbetro.solitaire.SolitaireHost.game;
import static com.dalbetro.solitaire.SolitaireHost.p;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalbetro.solitaire.cards.GameEngine;
import com.dalbetro.solitaire.klondike2.GameSettings;
import com.dalbetro.solitaire.table.CardSet;
import com.dalbetro.stubserver.GameServerStub;
import com.dalbetro.utils.BaseActivity;
import com.dalbetro.utils.client.session.MessageClient;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.server.ServerSession;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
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
import org.robolectric.annotation.GraphicsMode;

/**
 * The jobs of the game's server through SPActivity and the stand-in: handshake, account, high
 * scores, ads, the stand-in out of reach; then the protocol paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameServerJobsTest {

    /**
     * The exact dialog text for a server that cannot be reached. It is kept apart from ERROR, the
     * text for a request the server answered but could not complete.
     */
    private static final String NOT_CONNECTED = "Cannot reach the game server. Check the network and try again.";
    private static final String ERROR = "The server could not complete the request. Please try again later.";

    private SolitaireHost host;

    @Before
    public void setUp() throws Exception {
        // A new host per test, so no login, save or server state carries over from one test to the
        // next.
        host = new SolitaireHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void startShakesHandsAndKeepsTheClientIdAcrossRestarts() throws Exception {
        host.launch();
        logIn("Alice");
        // The client id is read before the restart so that it can be compared with the one loaded
        // afterwards.
        String clientId = GameSettings.getInstance().getClientId().toString();

        host.relaunch(null);

        // After the restart the menu offers Account and no Log In, so the login survived as well
        // as the client id.
        menuKey();
        await("Account");
        assertFalse(host.texts().contains("Log In"));
        assertEquals(clientId, GameSettings.getInstance().getClientId().toString());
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
        // The name dialog comes up filled with the current name.
        assertTrue(host.texts().contains("Alice"));
        type("Bob");
        tap("OK");
        // await returns the full confirmation text, and the OK on that dialog is tapped.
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
        // After logging out, the menu offers Log In again and no longer shows Account.
        await("Log In");
        assertFalse(host.texts().contains("Account"));
    }

    @Test
    public void highScoreOffersAStoredResultFirstThenShowsTheStoredScores() throws Exception {
        String score = win();
        tap("Later");
        // Lets the dialog's close finish before the menu key is pressed.
        host.settle();
        String offer = "A saved score of " + score + " has not been sent yet. Send it to the high score table now?";

        menuKey();
        tap("High Scores");
        tap(await(offer), "Later");
        // scorePage reads the table the server would serve. "No scores yet." shows that the
        // declined score was not sent.
        until(() -> scorePage().contains("No scores yet."));
        // Back closes the score page so the menu can be opened again.
        host.key(KeyEvent.KEYCODE_BACK);

        menuKey();
        tap("High Scores");
        tap(await(offer), "Yes");
        await("Enter your player name.");
        type("Alice");
        tap("OK");
        // Waits until the table's HTML has a row with the chosen name and the exact score taken
        // from the win dialog.
        until(() -> scorePage().contains("<td>Alice</td><td>" + score + "</td>"));
    }

    @Test
    public void acceptAfterAWinSendsTheFinalScore() throws Exception {
        String score = win();
        tap("Yes");
        await("Enter your player name.");
        type("Alice");
        tap("OK");
        // Accepting the follow-up offer opens the table, whose row must then show the winning
        // score.
        tap(await("The high score table was updated. Show it now?"), "Yes");
        until(() -> scorePage().contains("<td>Alice</td><td>" + score + "</td>"));
    }

    @Test
    public void navBarShowsTheHouseAdThenAfterItsDelayTheAdMobStandIn() {
        // A 2 s refresh keeps the wait between the two ads short.
        host.server.setAdRefreshSeconds(2);
        host.launch();
        // the stand-in offers a house ad, the AdMob stand-in and no ad in turn: wait for a house ad to come
        Supplier<Boolean> houseAd = () -> SolitaireHost.find(host.activity.getWindow().getDecorView(), WebView.class).stream()
                .anyMatch(web -> web.isShown() && String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/be/ad/house.html"));
        // First wait until no house ad is shown, then until one appears. That way, shown marks the
        // start of a fresh house ad, not one that was already up.
        until(() -> !houseAd.get());
        until(houseAd);
        long shown = SystemClock.uptimeMillis();
        // The AdView has to be both shown and laid out with a width before it counts.
        until(() -> SolitaireHost.find(host.activity.getWindow().getDecorView(), com.google.ads.AdView.class).stream()
                .anyMatch(ad -> ad.isShown() && ad.getWidth() > 0));
        // 1500 ms leaves some slack below the 2 s refresh.
        assertTrue("the refresh waits for its delay", SystemClock.uptimeMillis() - shown >= 1500);
    }

    @Test
    public void anAdRequestReplacesThePendingRefresh() {
        host.server.setAdRefreshSeconds(2);
        host.launch();
        // A resume shakes hands anew, which asks for an ad while the last ad's refresh is pending.
        host.controller.pause().resume();
        // The first second is left out of the count, so the ads served around the resume do not
        // count.
        host.run(1000);
        int served = adsServed();
        host.run(8000);
        // Over 8 s at one ad every 2 s, about 4 ads come. Allowing 5 leaves room for timing, but a
        // second refresh chain running alongside would push the count past it.
        assertTrue("one ad each 2 s: " + (adsServed() - served), adsServed() - served <= 5);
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
        // Pile 18 is tapped below, and pile 19 must then gain one card.
        int waste = engine.getPile(19).getCount();
        touchTop(18);
        until(() -> engine.getPile(19).getCount() == waste + 1);
    }

    @Test
    public void lostConnectionCarriedRequestAndErrorReply() throws Exception {
        host.launch();
        // Stopped after the launch, so there is a session to lose.
        host.server.stop();
        menuKey();
        tap("Log In");
        tap(await(NOT_CONNECTED), "OK");

        // back again: the lost session is shaken anew, carrying the user's request
        host.server.start();
        // The same stub comes back on the same port, and logging in must succeed again.
        logIn("Alice");

        // a stand-in that knows no player answers the erase with an error
        host.server.stop();
        // A fresh stub on the same port has no record of the player logged in above.
        GameServerStub forgetful = new GameServerStub(port());
        forgetful.start();
        // The finally stops the replacement server even when await fails, so its port does not
        // stay bound.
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

    @Test
    public void aServerUrlThatDoesNotParseAndAReplyWithoutABodyEndInTheErrorDialog() throws Exception {
        // Two failures that both end in the generic ERROR dialog, not the network one: a server
        // address that is not a URL, and a reply the client cannot use.
        host.launch();
        // Follows the activity's session field (declared on BaseActivity) to the ServerSession's
        // master, whose class is MessageClient.
        Object master = SolitaireHost.field(SolitaireHost.field(host.screen(), BaseActivity.class, "session"), ServerSession.class, "master");
        Field url = MessageClient.class.getDeclaredField("currentUrl");
        url.setAccessible(true);
        // currentUrl is set to a text that does not parse as a URL.
        url.set(master, new TextBuilder("no url"));
        menuKey();
        tap("Log In");
        tap(await(ERROR), "OK");

        // a server that answers with a header and no body
        host.server.stop();
        // The replacement takes the stub's loopback address and port, so the client's settings
        // stay the same.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        bare.createContext("/", exchange -> {
            // Every path gets status 200 and this fixed short body, sent with its exact length.
            byte[] reply = "{h{x{y}}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        bare.start();
        try {
            menuKey();
            tap("Log In");
            await(ERROR);
        } finally {
            // stop(0) closes the server at once, without waiting for exchanges.
            bare.stop(0);
        }
    }

    // USER ACTIONS

    private void logIn(String name) {
        // Logs in with the given name, then confirms it by checking that the menu shows Account,
        // and closes the menu with Back.
        menuKey();
        tap("Log In");
        await("Enter your player name.");
        type(name);
        tap("OK");
        menuKey();
        await("Account");
        host.key(KeyEvent.KEYCODE_BACK);
    }

    /** Restores a game one move from its end, makes the move and waits for the high-score dialog. */
    private String win() throws Exception {
        // The kings of suits 0 and 1 on the table, the rest on the foundations.
        int[][] piles = new int[20][];
        // Builds all 20 piles from the save helpers. The pile indexes not set here stay null.
        piles[0] = p(c(0, 13));
        piles[1] = p(c(1, 13));
        piles[14] = cards(0, 1, 12);
        piles[15] = cards(1, 1, 12);
        piles[16] = cards(2, 1, 13);
        piles[17] = cards(3, 1, 13);
        // The save gets a score of 100, and its time is edited from 0 to 60 before launching.
        SolitaireHost.writeSave(MODEL, game(0, 0, 100, piles).replace("time{0}", "time{60}"));
        host.launch();
        // Taps the top card of pile 0 and then the top of foundation 14, then waits for the dialog
        // offering the score.
        touchTop(0);
        touchTop(14);
        String dialog = await("Your score is ");
        // Keeps only the digits of the dialog, so "Your score is 95. Send it…" gives "95". Any
        // other digit in the text would be joined onto it.
        return dialog.replaceAll("\\D", "");
    }

    private void menuKey() {
        host.key(KeyEvent.KEYCODE_MENU);
    }

    private void tap(String text) {
        tap(text, text);
    }

    /** Waits until a shown view reads text (or starts with it), then taps the one reading label. */
    private void tap(String text, String label) {
        // Waits first, because dialogs appear after the host runs. Tapping a label that is not
        // shown yet would miss.
        await(text);
        host.tap(label);
    }

    private void touchTop(int set) {
        // Taps the top card of the set. For an empty set it taps index 0 instead, since Math.max
        // keeps the index from going below 0.
        CardSet cards = host.board().getCardSetAt(set);
        host.tap(host.card(set, Math.max(cards.getSize() - 1, 0)));
        // Runs the host for 300 ms so that the card's move can finish.
        host.run(300);
    }

    private void type(String text) {
        // Fills the first EditText that is shown. orElseThrow fails the test when no field is
        // open.
        SolitaireHost.find(host.activity.getWindow().getDecorView(), EditText.class).stream().filter(EditText::isShown).findFirst().orElseThrow().setText(text);
    }

    // WAITING AND LOOKING

    /** Waits until a shown text starts with the given one and returns that text. */
    private String await(String start) {
        // until only waits. The matching text is then looked up again to be returned.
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
            // Only a shown WebView whose last URL is the score page counts. The shadow WebView
            // records the URL rather than page content, so the page is fetched straight from the
            // server.
            if (web.isShown() && url != null && url.contains("/be/highscore/page.html")) {
                try (InputStream in = new URL(url).openStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } catch (java.io.IOException e) {
                    // A failed fetch fails the test rather than returning a page.
                    throw new AssertionError(e);
                }
            }
        }
        return "";
    }

    private int adsServed() {
        // The stub's private count of ads served, read by reflection.
        return (int) SolitaireHost.field(host.server, GameServerStub.class, "adsServed");
    }

    private int port() {
        // The port comes from GameSettings' base URL. URI.getPort gives -1 when the URL names
        // none.
        return URI.create(GameSettings.getInstance().getBaseUrl().toString()).getPort();
    }
}
