package com.dalbetro.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbetro.BitmapSurfaceHolder;
import com.dalbetro.bit2d.GameView;
import com.dalbetro.solitaire.cards.PlayingCard;
import com.dalbetro.solitaire.cards.GameEngine;
import com.dalbetro.solitaire.table.SolitaireBoard;
import com.dalbetro.solitaire.ui.GameMenuScreen;
import com.dalbetro.stubserver.GameServerStub;
import com.dalbetro.utils.CryptoUtil;
import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.WidgetView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for SPActivity under Robolectric: the game's server stand-in on the port
 * that the server_base_url setting names, the card table's surface, and the paused main looper.
 */
public final class SolitaireHost {

    /** The scramble key of the app's save files (GameSettings). */
    private static final String SCRAMBLE_KEY = "dalbetro.klondike.b5";

    /** The save file of the game. */
    public static final String MODEL = "spmodel_v1.01_b5.txt";

    public final GameServerStub server;
    public ActivityController<SPActivity> controller;
    public SPActivity activity;
    public GameView tableView;
    public BitmapSurfaceHolder surface;

    public SolitaireHost() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        String baseUrl = app.getString(app.getResources().getIdentifier("server_base_url", "string", app.getPackageName()));
        server = new GameServerStub(URI.create(baseUrl).getPort());
        server.start();
    }

    /** Starts SPActivity through its life cycle and hands the card table a surface. */
    public SPActivity launch() {
        controller = Robolectric.buildActivity(SPActivity.class).setup();
        activity = controller.get();
        tableView = find(activity.getWindow().getDecorView(), GameView.class).get(0);
        surface = new BitmapSurfaceHolder(tableView.getWidth(), tableView.getHeight(), 0);
        tableView.surfaceCreated(surface);
        settle();
        return activity;
    }

    /**
     * Ends the activity as the system does (pause, stop, destroy), edits the game that it saved
     * (unless edit is null), then starts a new one.
     */
    public SPActivity relaunch(UnaryOperator<String> edit) throws IOException {
        tableView.surfaceDestroyed(surface);
        controller.pause().stop().destroy();
        if (edit != null) {
            writeSave(MODEL, edit.apply(readSave(MODEL)));
        }
        return launch();
    }

    /** Runs the render thread and the main looper for the given real time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs until the table has played what it was given (and the server has answered). */
    public void settle() {
        long end = System.currentTimeMillis() + 30000;
        do {
            run(200);
        } while (board().isBusy() && System.currentTimeMillis() < end);
        run(300);
    }

    /** Stops the table's render thread and the activity, then the server. */
    public void close() {
        if (controller != null && surface != null) {
            tableView.surfaceDestroyed(surface);
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    public SolitaireGameScreen screen() {
        return (SolitaireGameScreen) field(activity, com.dalbetro.utils.OOActivity.class, "game");
    }

    public SolitaireBoard board() {
        return (SolitaireBoard) field(screen(), SolitaireGameScreen.class, "gameView");
    }

    /** The texts that the visible Android views show. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Taps the visible view that shows the text, as a finger would (down, then up). */
    public void tap(String text) {
        View root = activity.getWindow().getDecorView();
        for (TextView view : find(root, TextView.class)) {
            if (view.isShown() && view.getText().toString().equals(text)) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
                long now = android.os.SystemClock.uptimeMillis();
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                run(200);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" on screen: " + texts());
    }

    /** Presses and releases a key. */
    public void key(int code) {
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        run(200);
    }

    /** The table's last frame with the Android views drawn over it. */
    public Bitmap screenshot() {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        int[] at = new int[2];
        tableView.getLocationInWindow(at);
        canvas.drawBitmap(surface.snapshot(), at[0], at[1], null);
        View content = activity.findViewById(android.R.id.content);
        content.getLocationInWindow(at);
        canvas.translate(at[0], at[1]);
        content.draw(canvas);
        return shot;
    }

    /** A card in the numbering of game(): suits 0 and 1 are black, 2 and 3 red; ranks 1 to 13. */
    public static int c(int suit, int rank) {
        return suit * 13 + rank - 1;
    }

    public static int[] p(int... cards) {
        return cards;
    }

    /** The engine's save text of a game in progress: piles[pos] lists pile pos bottom up as suit * 13 + rank - 1 (null: empty). */
    public static String game(int deal, int scoring, int score, int[]... piles) {
        StringBuilder text = new StringBuilder("{score{" + score + "}time{0}won{0}stopd{0}acthist{os{}}deal_t{" + deal
                + "}scoring_t{" + scoring + "}passes{1}");
        for (int pos = 0; pos < 20; pos++) {
            text.append("cardset").append(pos).append("{pos{").append(pos).append("}cards{os{");
            for (int num : piles[pos] == null ? new int[0] : piles[pos]) {
                text.append("o{num{").append(num).append("}fup{").append((pos >= 7 && pos <= 13) || pos == 18 ? 0 : 1).append("}}");
            }
            text.append("}}}");
        }
        return text.append("}").toString();
    }

    /** Pile pos of the game bottom up in the numbering of game(), negative when face down. */
    public static String pile(GameEngine game, int pos) {
        int[] cards = new int[game.getPile(pos).getCount()];
        for (int i = 0; i < cards.length; i++) {
            PlayingCard card = game.getPile(pos).getCard(i);
            cards[i] = card.isFaceUp() ? card.getSuit() * 13 + card.getRank() - 1 : card.getSuit() * -13 - card.getRank();
        }
        return list(cards);
    }

    public static String list(int... cards) {
        return java.util.Arrays.toString(cards);
    }

    /** Cards of one suit, ranks from..to, in the numbering of game(). */
    public static int[] cards(int suit, int from, int to) {
        int[] cards = new int[Math.abs(to - from) + 1];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = c(suit, from < to ? from + i : from - i);
        }
        return cards;
    }

    /** Writes one of the app's private save files as the app does (scrambled). */
    public static void writeSave(String name, String text) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(CryptoUtil.scramble(new TextBuilder(text), new TextBuilder(SCRAMBLE_KEY)).toString().getBytes("UTF-8"));
        }
    }

    /** One of the app's private save files in plain text. */
    public static String readSave(String name) throws IOException {
        byte[] data = java.nio.file.Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath());
        return CryptoUtil.unscramble(new TextBuilder(new String(data, "UTF-8")), new TextBuilder(SCRAMBLE_KEY)).toString();
    }

    /** Where a finger touches card index of pile pos: inside its top edge, which no other card covers. */
    public Point card(int pos, int index) {
        Point center = board().getCardSetAt(pos).getCardCenter(index);
        return new Point(center.getX(), center.getY() - (int) field(board(), SolitaireBoard.class, "cardHeight") / 2 + 3);
    }

    /** The centre of pile pos's empty place. */
    public Point slot(int pos) {
        return board().getCardSetAt(pos).getSlotCenter();
    }

    /** The Android view of the widget held in the field of owner. */
    public static View widget(Object owner, Class<?> type, String name) {
        return (View) field(field(owner, type, name), WidgetView.class, "currentView");
    }

    /** Taps the nav bar's Undo button (an image without text). */
    public void tapUndo() {
        View view = widget(field(screen(), SolitaireGameScreen.class, "dialogs"), GameMenuScreen.class, "undoButton");
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** True when the table takes input: no list playing and no card flying back. */
    public boolean ready() {
        return !board().isBusy() && !(boolean) field(board(), SolitaireBoard.class, "inputLocked");
    }

    /** A touch down and up at the point on the table. */
    public void tap(Point at) {
        touch(tableView, MotionEvent.ACTION_DOWN, at.getX(), at.getY());
        touch(tableView, MotionEvent.ACTION_UP, at.getX(), at.getY());
    }

    /**
     * Drags card index of pile pos (with the cards on it) so that its centre lands on the centre of
     * target, in 40 move events as a finger sends many.
     */
    public void drag(int pos, int index, Point target) {
        Point from = card(pos, index);
        Point center = board().getCardSetAt(pos).getCardCenter(index);
        int dx = target.getX() - center.getX(), dy = target.getY() - center.getY();
        touch(tableView, MotionEvent.ACTION_DOWN, from.getX(), from.getY());
        for (int step = 1; step <= 40; step++) {
            touch(tableView, MotionEvent.ACTION_MOVE, from.getX() + dx * step / 40f, from.getY() + dy * step / 40f);
        }
        touch(tableView, MotionEvent.ACTION_UP, from.getX() + dx, from.getY() + dy);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the table and the looper until the condition holds (at most 20 s). */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; the screen shows " + texts());
            }
            run(50);
        }
    }

    public static void save(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    public static Object field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
