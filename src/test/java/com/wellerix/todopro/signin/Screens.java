package com.wellerix.todopro.signin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The user's side of the sign-in, payment, onboarding and reminder jobs: screens started, results handed back. */
public final class Screens {
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private static final Map<Activity, Object[]> callers = new HashMap<>();
    private static Application installedFor;

    private Screens() {
    }

    /** Starts the program from its launcher as Android does; the main screen. */
    public static Activity launch() throws Exception {
        return build(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Opens a screen from an intent (a notification's, a widget's), as Android does. */
    public static Activity build(Intent intent) throws Exception {
        install();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        controllers.put(c.get(), c);
        settle();
        return c.get();
    }

    /** As Start.launch(): the installed package is signed and its manifest's providers (WorkManager's) are up. */
    private static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app == installedFor) return;
        installedFor = app;
        com.wellerix.todopro.Start.install();
    }

    /** Brings up the next screen the given one started, which must be of the given type. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertTrue("started " + intent, type.getName().equals(intent.getComponent().getClassName()));
        if (controllers.containsKey(from)) controllers.get(from).pause();
        T next = (T) build(intent);
        callers.put(next, new Object[] {from, intent});
        return next;
    }

    /** Closes a screen that finished itself and hands its result to the screen that opened it. */
    public static Activity back(Activity done) throws Exception {
        settle();
        assertTrue(done + " still open", done.isFinishing());
        Object[] caller = callers.remove(done);
        Activity under = (Activity) caller[0];
        controllers.remove(done).pause().stop().destroy();
        shadowOf(under).receiveResult((Intent) caller[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        if (controllers.containsKey(under)) controllers.get(under).resume();
        settle();
        return under;
    }

    /** Lets the main looper and the background threads run for a while. */
    public static void settle() throws InterruptedException {
        until(() -> false, 1);
    }

    /** Runs the main looper and background threads until the condition holds or the seconds pass. */
    public static boolean until(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (long end = System.nanoTime() + seconds * 1_000_000_000L; System.nanoTime() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the screen's clock runs on too
            if (condition.getAsBoolean()) return true;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The texts a screen shows, top to bottom. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
