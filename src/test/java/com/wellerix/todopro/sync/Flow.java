package com.wellerix.todopro.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.wellerix.todopro.data.local.helper.DatabaseHelper;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the sync job tests share: the program's start, waiting on background work, reading the database. */
final class Flow {

    private Flow() {
    }

    static Activity launch() throws Exception {
        startWorkManager();
        android.content.pm.PackageInfo app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.wellerix.todopro");
        if (app.signatures == null) app.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("00")};
        java.lang.reflect.Method m = com.wellerix.todopro.Start.class.getDeclaredMethod("launch");
        m.setAccessible(true);
        return (Activity) m.invoke(null);
    }

    /** A fresh install's database: the app keeps its database helper in a static, which outlives a test. */
    static void freshDatabase() throws Exception {
        java.lang.reflect.Field single = DatabaseHelper.class.getDeclaredField("single$delegate");
        single.setAccessible(true);
        Object lazy = single.get(null);
        java.lang.reflect.Field value = lazy.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(lazy, kotlin.UNINITIALIZED_VALUE.INSTANCE);
        java.lang.reflect.Method make = DatabaseHelper.class.getDeclaredMethod("single_delegate$lambda$0");
        make.setAccessible(true);
        java.lang.reflect.Field initializer = lazy.getClass().getDeclaredField("initializer");
        initializer.setAccessible(true);
        initializer.set(lazy, (kotlin.jvm.functions.Function0<Object>) () -> {
            try {
                return make.invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        new com.wellerix.todopro.data.local.ListSqlRepository().createDefaultInboxList();
    }

    /** What the work library's start-up provider does on a device; runs work on the calling thread. */
    static void startWorkManager() throws Exception {
        for (String field : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
            java.lang.reflect.Field f = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        androidx.work.WorkManager.initialize(org.robolectric.RuntimeEnvironment.getApplication(),
                new androidx.work.Configuration.Builder().setExecutor(Runnable::run).build());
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
        java.lang.reflect.Field syncing = com.wellerix.todopro.data.remote.WebService.class.getDeclaredField("syncing");
        syncing.setAccessible(true);
        waitUntil(() -> {
            try {
                return !(Boolean) syncing.get(com.wellerix.todopro.data.remote.WebService.getInstance());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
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
