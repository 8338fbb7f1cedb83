package com.wellerix.todopro.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.data.remote.WebService;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the sync job tests share: a new process, the program's start, waiting on background work, the database. */
final class Flow {

    private Flow() {
    }

    static Activity launch() throws Exception {
        java.lang.reflect.Method m = com.wellerix.todopro.Start.class.getDeclaredMethod("launch");
        m.setAccessible(true);
        return (Activity) m.invoke(null);
    }

    /** Runs the main looper until the condition holds (background threads go on meanwhile). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the sync the app runs in the background to end. */
    static void syncDone() throws Exception {
        Field syncing = WebService.class.getDeclaredField("syncing");
        syncing.setAccessible(true);
        waitUntil(() -> {
            try {
                return !(Boolean) syncing.get(WebService.getInstance());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Waits for the app's background work (syncs, tasks queued on AsyncTask's serial executor) before its server goes. */
    static void quiet() throws Exception {
        syncDone();
        for (int round = 0; round < 3; round++) {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            waitUntil(() -> done.getCount() == 0);
        }
    }

    /** Builds the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The first column of each row a query gives. */
    static List<String> column(String sql, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }
}
