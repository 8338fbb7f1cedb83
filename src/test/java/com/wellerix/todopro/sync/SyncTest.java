package com.wellerix.todopro.sync;

import static org.junit.Assert.*;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.local.ListSqlRepository;
import com.wellerix.todopro.data.model.Notification;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.data.model.attributes.TodoContext;
import com.wellerix.todopro.data.model.smartlist.SmartList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Date;

import syncserver.SyncServer;

public class SyncTest extends AppTest {

    private static final String INBOX = "9F6338F5-94C7-4B04-8E24-8F829UNFILED";
    private SyncServer server;
    /** The session of a second device of the same account. */
    private String other;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        other = TestServer.createAccount(server, "ann@example.com", "secret1").getString("sessionToken");
    }

    @After
    public void tearDown() throws Exception {
        Flow.quiet();
        server.stop();
    }

    private JSONObject call(String method, String... nameValues) throws Exception {
        String[] all = new String[nameValues.length + 2];
        all[0] = "sessionToken";
        all[1] = other;
        System.arraycopy(nameValues, 0, all, 2, nameValues.length);
        return TestServer.call(server, method, all);
    }

    private static String added(JSONObject reply, String key) throws Exception {
        return reply.getJSONObject("results").getJSONArray("added").getJSONObject(0).getString(key);
    }

    private static String names(JSONArray items, String key) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < items.length(); i++) b.append(items.getJSONObject(i).optString(key)).append(';');
        return b.toString();
    }

    @Test
    public void firstSyncPullsTheInboxAndTheLists() throws Exception {
        call("changeLists", "addLists", "[{\"listName\":\"Work\",\"tmpListId\":\"w\",\"color\":\"10,20,30\"}]",
                "updateInbox", "[{\"listId\":\"" + INBOX + "\",\"color\":\"1,2,3\"}]");
        assertTrue(TestServer.signIn("ann@example.com", "secret1"));
        assertEquals("1,2,3", Flow.rows("SELECT color FROM lists WHERE list_id = ?", INBOX).get(0));
        assertEquals("10,20,30", Flow.rows("SELECT color FROM lists WHERE name = 'Work' AND sync_id IS NOT NULL").get(0));
        String serverSmartLists = names(call("getSmartLists").getJSONArray("smartLists"), "name");
        assertTrue(serverSmartLists, serverSmartLists.contains("Everything;"));
        assertEquals(0, Flow.rows("SELECT name FROM smart_lists WHERE sync_id IS NULL").size());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h1600dp")
    public void anotherDevicesChangesComeInOnPullToRefresh() throws Exception {
        String shop = added(call("changeLists", "addLists", "[{\"listName\":\"Shop\",\"tmpListId\":\"s\"}]"), "listId");
        assertTrue(TestServer.signIn("ann@example.com", "secret1"));
        Activity main = Flow.launch();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_lists);
        Flow.syncDone();
        String work = added(call("changeLists", "addLists", "[{\"listName\":\"Work\",\"tmpListId\":\"w\"}]"), "listId");
        call("changeLists", "updateLists", "[{\"listId\":\"" + shop + "\",\"listName\":\"Market\"}]");
        call("changeSmartLists", "addSmartLists", "[{\"listName\":\"Errands\",\"tmpListId\":\"e\",\"color\":\"5,5,5\",\"jsonFilter\":\"{\\\"showSubtasks\\\":true}\"}]");
        String home = added(call("syncContexts", "addContexts", "[{\"tmpcontextid\":\"c\",\"name\":\"Home\"}]"), "contextid");
        long due = System.currentTimeMillis() / 1000 + 86400;
        String report = added(call("syncTasks", "addTasks", "[{\"tmptaskid\":\"r\",\"name\":\"Report\",\"listid\":\"" + work
                + "\",\"contextid\":\"" + home + "\",\"tasktype\":1,\"duedate\":" + due + ",\"duedatehastime\":1,\"parentid\":\"0\"}]"), "taskid");
        call("syncTasks", "addTasks", "[{\"tmptaskid\":\"d\",\"name\":\"Draft\",\"listid\":\"" + work + "\",\"parentid\":\"" + report + "\"}]");
        String pack = added(call("syncTasks", "addTasks", "[{\"tmptaskid\":\"p\",\"name\":\"Pack\",\"listid\":\"" + work + "\",\"tasktype\":7,\"parentid\":\"0\","
                + "\"duedate\":" + due + ",\"duedatehastime\":1}]"), "taskid");
        call("syncTaskitos", "addTaskitos", "[{\"tmptaskitoid\":\"i\",\"name\":\"Socks\",\"parentid\":\"" + pack + "\",\"sort_order\":0}]");
        call("syncNotifications", "addNotifications", "[{\"tmpnotificationid\":\"n\",\"taskid\":\"" + report + "\",\"triggerdate\":" + (due - 3600) + "}]");
        String bob = TestServer.createAccount(server, "bob@example.com", "secret1").getString("sessionToken");
        String trip = added(TestServer.call(server, "changeLists", "sessionToken", bob, "addLists", "[{\"listName\":\"Trip\",\"tmpListId\":\"t\"}]"), "listId");
        TestServer.call(server, "emailInvites", "sessionToken", bob, "listid", trip, "email", "ann@example.com", "role", "1");

        SwipeRefreshLayout pull = main.findViewById(R.id.refreshLayout);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        Flow.syncDone();
        Flow.settle();
        java.util.List<String> tab = Flow.texts(main.findViewById(R.id.recyclerView));
        assertTrue(tab.toString(), tab.containsAll(java.util.Arrays.asList("Work", "Market")) && !tab.contains("Shop"));
        assertFalse(pull.isRefreshing());

        assertEquals(1, Flow.rows("SELECT name FROM lists WHERE name = 'Work' AND sync_id = ?", work).size());
        assertEquals(1, Flow.rows("SELECT name FROM smart_lists WHERE name = 'Errands' AND show_subtasks = 1").size());
        assertEquals("Home", Flow.rows("SELECT c.name FROM tasks t JOIN contexts c ON t.context_id = c.context_id WHERE t.sync_id = ?", report).get(0));
        assertEquals("Report", Flow.rows("SELECT p.name FROM tasks s JOIN tasks p ON s.parent_id = p.task_id WHERE s.name = 'Draft'").get(0));
        assertEquals("Pack", Flow.rows("SELECT t.name FROM taskitos i JOIN tasks t ON i.parent_id = t.task_id WHERE i.name = 'Socks'").get(0));
        assertEquals(String.valueOf((due - 3600) * 1000), Flow.rows("SELECT CAST(n.trigger_date * 1000 AS INTEGER) FROM notifications n JOIN tasks t ON n.task_id = t.task_id WHERE t.name = 'Report'").get(0));
        assertEquals(1, TodoApp.invitedPend);

        TodoTask packed = TodoTask.todoTaskForSyncId(pack); // changed here, the checklist keeps its due time
        packed.name = "Pack bags";
        packed.pushToServer = true;
        TodoTask.updateTask(packed, true);
        Flow.syncDone();
        JSONArray onServer = call("syncTasks").getJSONObject("actions").getJSONArray("update");
        JSONObject sent = onServer.getJSONObject(java.util.Arrays.asList(names(onServer, "name").split(";")).indexOf("Pack bags"));
        assertEquals(due + " 1", sent.getLong("duedate") + " " + sent.getInt("duedatehastime"));
    }

    @Test
    public void editsHereReachTheOtherDevice() throws Exception {
        assertTrue(TestServer.signIn("ann@example.com", "secret1"));
        TodoList garden = new TodoList();
        garden.setName("Garden");
        garden.setPushToServer(true);
        new ListSqlRepository().add(garden);
        SmartList soon = new SmartList();
        soon.setName("Soon");
        soon.setPushToServer(true);
        soon.jsonFilterString = "{\"showSubtasks\":true}";
        new ListSqlRepository().add(soon);
        TodoContext office = new TodoContext();
        office.setName("Office");
        office.setDirty(true);
        TodoContext.Companion.addContext(office);
        TodoTask dig = task("Dig", garden.getList_id(), null, 0);
        dig.context_id = office.getContext_id();
        TodoTask.addTask(dig, true);
        Flow.syncDone();
        TodoTask.addTask(task("Seeds", garden.getList_id(), dig.task_id, 0), true);
        TodoTask tools = task("Tools", garden.getList_id(), null, 7);
        TodoTask.addTask(tools, true);
        Flow.syncDone();
        TodoTaskito spade = new TodoTaskito();
        spade.name = "Spade";
        spade.parent_id = tools.task_id;
        spade.dirty = true;
        TodoTaskito.addTaskito(spade, true);
        Notification remind = new Notification();
        remind.setTask_id(dig.task_id);
        remind.setTrigger_date(new Date(System.currentTimeMillis() + 3600000L));
        remind.setDirty(true);
        Notification.Companion.addNotification(remind);
        dig.name = "Dig beds";
        dig.pushToServer = true;
        TodoTask.updateTask(dig, true);
        Flow.syncDone();

        String garden_ = Flow.rows("SELECT sync_id FROM lists WHERE name = 'Garden'").get(0);
        assertTrue(names(call("getLists").getJSONArray("lists"), "listid").contains(garden_));
        assertTrue(names(call("getSmartLists").getJSONArray("smartLists"), "name").contains("Soon;"));
        assertEquals("Office;", names(call("syncContexts", "contexttimestamp", "").getJSONObject("actions").getJSONArray("update"), "name"));
        JSONArray tasks = call("syncTasks").getJSONObject("actions").getJSONArray("update");
        assertEquals("Tools;Dig beds;Seeds;", names(tasks, "name"));
        assertEquals(tasks.getJSONObject(1).getString("taskid"), tasks.getJSONObject(2).getString("parentid"));
        assertEquals(garden_, tasks.getJSONObject(1).getString("listid"));
        assertEquals("Spade;", names(call("syncTaskitos").getJSONObject("actions").getJSONArray("update"), "name"));
        assertEquals(tasks.getJSONObject(1).getString("taskid"),
                call("syncNotifications").getJSONObject("actions").getJSONArray("update").getJSONObject(0).getString("taskid"));
    }

    private static TodoTask task(String name, String listId, String parentId, int type) {
        TodoTask task = new TodoTask();
        task.name = name;
        task.list_id = listId;
        task.parent_id = parentId;
        task.task_type = type;
        task.pushToServer = true;
        return task;
    }

    @Test
    public void startingTheAppPullsWhatChangedMeanwhile() throws Exception {
        String work = added(call("changeLists", "addLists", "[{\"listName\":\"Work\",\"tmpListId\":\"w\"}]"), "listId");
        call("syncTasks", "addTasks", "[{\"tmptaskid\":\"a\",\"name\":\"Call Bo\",\"listid\":\"" + work + "\"}]");
        assertTrue(TestServer.signIn("ann@example.com", "secret1"));
        call("changeLists", "updateLists", "[{\"listId\":\"" + work + "\",\"listName\":\"Job\"}]");
        call("syncTasks", "addTasks", "[{\"tmptaskid\":\"b\",\"name\":\"Call Al\",\"listid\":\"" + work + "\"}]");
        Flow.launch();
        Flow.syncDone();
        assertEquals("Job", Flow.rows("SELECT name FROM lists WHERE sync_id = ?", work).get(0));
        assertEquals("[Call Al, Call Bo]", Flow.rows("SELECT name FROM tasks ORDER BY name").toString());
    }
}
