package com.dalbetro.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbetro.BitmapSurfaceHolder;
import com.dalbetro.bit2d.GameView;
import com.dalbetro.solitaire.table.SolitaireBoard;
import com.dalbetro.stubserver.GameServerStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for SPActivity under Robolectric: the game's server stand-in on the port
 * that the server_base_url setting names, the card table's surface, and the paused main looper.
 */
public final class SolitaireHost {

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

    private static Object field(Object owner, Class<?> type, String name) {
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
