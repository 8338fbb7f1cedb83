package com.wellerix.todopro;

import android.content.Context;

import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.data.diagnostic.DiagnosticData;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.data.local.helper.PrefsHelper;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.data.todo.TdoBackupDatabase;
import com.wellerix.todopro.data.todo.TodoDatabase;
import com.wellerix.todopro.data.todo.TodoOLDDatabase;
import com.wellerix.todopro.data.todo.UpdateOldDatabase;
import com.wellerix.todopro.data.tour.TourData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Base of the app's tests. Robolectric gives each test a new application, but the app keeps its
 * databases and web service in statics that outlive it; after each test they are dropped, so the
 * next test starts as a fresh install in a new process does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A new process: the settings helper reads through the new application, the app starts as
     * from the background, and no WorkManager or startup initializer is left from before.
     */
    @Before
    public void newProcess() throws Exception {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Field context = PrefsHelper.class.getDeclaredField("context");
        unsafe.putObject(unsafe.staticFieldBase(context), unsafe.staticFieldOffset(context),
                RuntimeEnvironment.getApplication());
        TodoApp.appWasBackgrounded = true;
        for (int sound : new int[] {R.raw.complete_task_pop, R.raw.create_task_drop}) { // played as a device would
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                    "android.resource://com.wellerix.todopro/" + sound), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        }
        for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
            Field workManager = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            workManager.setAccessible(true);
            workManager.set(null, null);
        }
        Field initializers = androidx.startup.AppInitializer.class.getDeclaredField("sInstance");
        initializers.setAccessible(true);
        initializers.set(null, null);
    }

    @After
    public void endProcess() throws Exception {
        quiet();
        for (String map : new String[] {"handlersByType", "producersByType"}) {
            Field handlers = com.squareup.otto.Bus.class.getDeclaredField(map);
            handlers.setAccessible(true);
            ((java.util.Map<?, ?>) handlers.get(TodoApp.getBus())).clear();
        }
        Field single = DatabaseHelper.class.getDeclaredField("single$delegate");
        single.setAccessible(true);
        Object lazy = single.get(null);
        Field value = lazy.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        if (value.get(lazy) instanceof DatabaseHelper) {
            ((DatabaseHelper) value.get(lazy)).close();
        }
        Constructor<DatabaseHelper> helper = DatabaseHelper.class.getDeclaredConstructor(Context.class);
        helper.setAccessible(true);
        Field initializer = lazy.getClass().getDeclaredField("initializer");
        initializer.setAccessible(true);
        initializer.set(lazy, (kotlin.jvm.functions.Function0<DatabaseHelper>) () -> {
            try {
                return helper.newInstance(TodoApp.getContext());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        value.set(lazy, kotlin.UNINITIALIZED_VALUE.INSTANCE);
        for (Class<?> type : new Class<?>[] {ActiveListData.class, DiagnosticData.class, TourData.class,
                TodoDatabase.class, TodoOLDDatabase.class, TdoBackupDatabase.class, UpdateOldDatabase.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) != null) {
                ((Closeable) instance.get(null)).close();
            }
            instance.set(null, null);
        }
        WebService.sInstance = null;
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache"); // roots read from the old app
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
    }

    /**
     * Lets the app's background threads of this test end (at most ten seconds), as they would before a process ends;
     * an AsyncTask that a finished one has just started counts too, before its thread reaches the app's code.
     */
    private static void quiet() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
            boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    busy |= thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.wellerix.todopro.");
                }
            }
            if (!busy) {
                return;
            }
        }
    }
}
