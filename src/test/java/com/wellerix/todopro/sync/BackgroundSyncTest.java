package com.wellerix.todopro.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.diagnostic.UploadWorker;
import com.wellerix.todopro.data.model.TodoTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class BackgroundSyncTest extends AppTest {
    private SyncServer server;

    @Before
    public void serve() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stop() throws Exception {
        Flow.quiet();
        server.stop();
    }

    private static String session() {
        return PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getString("TDOSessionToken", null);
    }

    /**
     * One run of the periodic work the main screen enqueued, as WorkManager starts it (under Robolectric its job
     * scheduler runs no jobs, and its period check reads the real clock).
     */
    private static void runWorker() throws Exception {
        WorkInfo work = WorkManager.getInstance(TodoApp.getContext()).getWorkInfosForUniqueWork("my_worker").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        UploadWorker worker = new UploadWorker(TodoApp.getContext(), new WorkerParameters(work.getId(), Data.EMPTY, work.getTags(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null));
        Thread thread = new Thread(worker::doWork);
        thread.start();
        Flow.waitFor(() -> !thread.isAlive());
    }

    @Test
    public void theWorkerRenewsTheSessionAndUploadsABackgroundChange() throws Exception {
        TestServer.createAccount(server, "ann@example.com", "secret12");
        assertTrue(TestServer.signIn("ann@example.com", "secret12"));
        Flow.launch();
        Flow.quiet();
        runWorker();
        String before = session();

        // In the background and offline, a task is added; it stays on the device.
        ConnectivityManager cm = TodoApp.getContext().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TodoTask task = new TodoTask();
        task.name = "Water plants";
        task.pushToServer = true;
        task.list_id = Flow.rows("select list_id from lists").get(0);
        TodoTask.addTask(task, true);
        shadowOf(cm).setActiveNetworkInfo(network);

        // Five hours after the last sync the periodic work runs again (flagged by the receiver the main screen called).
        PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit()
                .putLong("TDOLastSyncDateMillis", System.currentTimeMillis() - 5 * 3600000L).commit();
        Flow.quiet();
        runWorker();
        Flow.waitFor(() -> !Flow.rows("select 1 from tasks where name='Water plants' and sync_id is not null").isEmpty());
        Flow.syncDone();

        assertNotEquals("a new session", before, session());
        String token = TestServer.call(server, "getSessionToken", "username", "ann@example.com", "password", "secret12").getString("sessionToken");
        assertTrue(TestServer.call(server, "syncTasks", "sessionToken", token).toString().contains("Water plants"));

        // Deleted on another device, the account's next background sync ends (it retried until the stack overflowed).
        org.json.JSONObject other = TestServer.call(server, "getSessionToken", "username", "ann@example.com", "password", "secret12");
        TestServer.call(server, "deleteAccount", "sessionToken", other.getString("sessionToken"), "userid", other.getString("userid"));
        PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit()
                .putLong("TDOLastSyncDateMillis", System.currentTimeMillis() - 5 * 3600000L).commit();
        new com.wellerix.todopro.util.WellerixPref(TodoApp.getContext()).setWorkerTime(System.currentTimeMillis() - 3600000L);
        runWorker();
        Flow.syncDone();
    }
}
