package com.wellerix.todopro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.data.remote.WebService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The user's side that the job tests share (each area's helper adds its own steps): the program started,
 * screens opened and closed with their results as Android does, time let run, texts and rows read.
 */
public class UiSteps {
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private static final Map<Activity, Object[]> callers = new HashMap<>();
    private static final Set<Activity> stopped = new HashSet<>();
    private static Application installedFor;

    protected UiSteps() {
    }

    /** Starts the program (Start.launch) and lets the sync it starts end; the screen on top, to which the screens opened from it return. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        Activity top = Start.launch();
        installedFor = RuntimeEnvironment.getApplication();
        Constructor<?> c = ActivityController.class.getDeclaredConstructor(Activity.class, Intent.class);
        c.setAccessible(true);
        controllers.put(top, (ActivityController<? extends Activity>) c.newInstance(top, top.getIntent()));
        syncDone();
        settle();
        return top;
    }

    /** Waits for the sync the app runs in the background to end. */
    public static void syncDone() throws Exception {
        Field syncing = WebService.class.getDeclaredField("syncing");
        syncing.setAccessible(true);
        waitFor(() -> {
            try {
                return !(Boolean) syncing.get(WebService.getInstance());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Opens a screen from an intent (another screen's, a notification's, a widget's), as Android does. */
    public static Activity build(Intent intent) throws Exception {
        if (installedFor != RuntimeEnvironment.getApplication()) {
            installedFor = RuntimeEnvironment.getApplication();
            Start.install();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        controllers.put(c.get(), c);
        settle();
        return c.get();
    }

    /** The screen the given one started last (which must be of the given type), brought to the front; the one under it pauses, and stops unless it shows through. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertTrue("started " + intent, type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<? extends Activity> under = controllers.get(from);
        if (under != null) under.pause();
        T next = (T) build(intent);
        TypedArray window = next.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        if (under != null && !window.getBoolean(0, false) && !window.getBoolean(1, false)) { // one that hides it stops it
            under.stop();
            stopped.add(from);
        }
        window.recycle();
        callers.put(next, new Object[] {from, intent});
        return next;
    }

    /** Closes a screen that finished itself and hands its result back to the screen under it, in Android's order. */
    public static Activity back(Activity done) throws Exception {
        settle();
        assertTrue(done + " still open", done.isFinishing());
        Object[] caller = callers.remove(done);
        Activity under = (Activity) caller[0];
        ActivityController<? extends Activity> closing = controllers.remove(done).pause();
        if (stopped.remove(under)) controllers.get(under).restart();
        shadowOf(under).receiveResult((Intent) caller[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        if (controllers.containsKey(under)) controllers.get(under).resume();
        closing.stop().destroy();
        settle();
        return under;
    }

    /** Lets the main looper (with its clock) and the background threads run for a while. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            Thread.sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (with its clock) and background threads until the condition holds or the seconds pass. */
    public static boolean until(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (long end = System.nanoTime() + seconds * 1_000_000_000L; System.nanoTime() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Lets the program run until the condition holds (background work included), at most a minute. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", until(condition, 60));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view with the given text, or null. */
    public static TextView text(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().trim())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown, top to bottom. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Each row a query gives, its columns joined with "|". */
    public static List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) b.append(i == 0 ? "" : "|").append(c.getString(i));
                rows.add(b.toString());
            }
        }
        return rows;
    }
}
