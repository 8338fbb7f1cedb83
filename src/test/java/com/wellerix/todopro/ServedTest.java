package com.wellerix.todopro;

import org.junit.After;
import org.junit.Before;

import syncserver.SyncServer;

/** A job test with the sync server stand-in running on a free port, the app pointed at it. */
public abstract class ServedTest extends AppTest {
    protected SyncServer server;

    @Before
    public void serve() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }
}
