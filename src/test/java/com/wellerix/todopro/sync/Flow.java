package com.wellerix.todopro.sync;

import com.wellerix.todopro.UiSteps;

/** What the sync job tests add to the shared steps: waiting on the app's background work. */
final class Flow extends UiSteps {

    private Flow() {
    }

    /** Waits for the app's background work (syncs, tasks queued on AsyncTask's serial executor) before its server goes. */
    static void quiet() throws Exception {
        syncDone();
        for (int round = 0; round < 3; round++) {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            waitFor(() -> done.getCount() == 0);
        }
    }
}
