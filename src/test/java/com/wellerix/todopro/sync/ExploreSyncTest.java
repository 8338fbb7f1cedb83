package com.wellerix.todopro.sync;

import android.database.Cursor;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.data.remote.WebService;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class ExploreSyncTest {
    static void q(String sql) {
        System.out.println("Q " + sql);
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) { StringBuilder b = new StringBuilder("  R"); for (int i = 0; i < c.getColumnCount(); i++) b.append(" | ").append(c.getColumnName(i)).append("=").append(c.getString(i)); System.out.println(b); }
        }
    }
    static String first(JSONObject r, String kind, String key) throws Exception { return r.getJSONObject("results").getJSONArray(kind).getJSONObject(0).getString(key); }
    //@Test
    public void explore() throws Exception {
        Flow.startWorkManager();
        SyncServer s = TestServer.start();
        String t = TestServer.createAccount(s, "ann@example.com", "secret1").getString("sessionToken");
        String w = first(TestServer.call(s, "changeLists", "sessionToken", t, "addLists", "[{\"listName\":\"Work\",\"tmpListId\":\"w\",\"color\":\"10,20,30\",\"iconName\":\"list-normal\",\"sortOrder\":\"1\"}]"), "added", "listId");
        TestServer.call(s, "changeLists", "sessionToken", t, "updateInbox", "[{\"listId\":\"9F6338F5-94C7-4B04-8E24-8F829UNFILED\",\"color\":\"1,1,1\"}]");
        String c = first(TestServer.call(s, "syncContexts", "sessionToken", t, "addContexts", "[{\"tmpcontextid\":\"c\",\"name\":\"Home\"}]"), "added", "contextid");
        long due = System.currentTimeMillis() / 1000 + 86400;
        String p = first(TestServer.call(s, "syncTasks", "sessionToken", t, "addTasks", "[{\"tmptaskid\":\"p\",\"name\":\"Report\",\"listid\":\"" + w + "\",\"contextid\":\"" + c + "\",\"priority\":9,\"duedate\":" + due + ",\"duedatehastime\":1,\"tasktype\":1,\"parentid\":\"0\",\"starred\":1,\"tags\":\"blue\",\"note\":\"n\"}]"), "added", "taskid");
        String k = first(TestServer.call(s, "syncTasks", "sessionToken", t, "addTasks", "[{\"tmptaskid\":\"k\",\"name\":\"Pack\",\"listid\":\"0\",\"tasktype\":7,\"parentid\":\"0\"}]"), "added", "taskid");
        TestServer.call(s, "syncTasks", "sessionToken", t, "addTasks", "[{\"tmptaskid\":\"d\",\"name\":\"Draft\",\"listid\":\"" + w + "\",\"parentid\":\"" + p + "\",\"tasktype\":0}]");
        TestServer.call(s, "syncTaskitos", "sessionToken", t, "addTaskitos", "[{\"tmptaskitoid\":\"i\",\"name\":\"Socks\",\"parentid\":\"" + k + "\",\"sort_order\":0,\"completiondate\":0}]");
        TestServer.call(s, "syncNotifications", "sessionToken", t, "addNotifications", "[{\"tmpnotificationid\":\"n\",\"taskid\":\"" + p + "\",\"sound_name\":\"none\",\"triggerdate\":" + (due - 3600) + "}]");
        String bt = TestServer.createAccount(s, "bob@example.com", "secret1").getString("sessionToken");
        String sh = first(TestServer.call(s, "changeLists", "sessionToken", bt, "addLists", "[{\"listName\":\"Trip\",\"tmpListId\":\"s\"}]"), "added", "listId");
        System.out.println("INVITE " + TestServer.call(s, "emailInvites", "sessionToken", bt, "listid", sh, "email", "ann@example.com", "role", "1"));
        System.out.println("SIGNIN " + TestServer.signIn("ann@example.com", "secret1"));
        q("SELECT * FROM lists"); q("SELECT * FROM smart_lists"); q("SELECT * FROM contexts"); q("SELECT * FROM tasks"); q("SELECT * FROM taskitos"); q("SELECT * FROM notifications"); q("SELECT * FROM users"); q("SELECT * FROM list_memberships");
        System.out.println("INVPEND " + com.wellerix.todopro.TodoApp.invitedPend);
        System.out.println("PREFS " + android.preference.PreferenceManager.getDefaultSharedPreferences(com.wellerix.todopro.TodoApp.getContext()).getAll());
        System.out.println("SERVER TASKS " + TestServer.call(s, "syncTasks", "sessionToken", t));
        System.out.println("SERVER SMART " + TestServer.call(s, "getSmartLists", "sessionToken", t));
        // second sync: nothing should change
        WebService.getInstance().syncBlocking();
        q("SELECT name, sync_id, dirty, deleted FROM tasks");
        s.stop();
    }

    static boolean syncing() { try { java.lang.reflect.Field f = WebService.class.getDeclaredField("syncing"); f.setAccessible(true); return (Boolean) f.get(WebService.getInstance()); } catch (Exception e) { throw new RuntimeException(e); } }

    @Test
    public void upload() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Flow.startWorkManager();
        SyncServer s = TestServer.start();
        String t = TestServer.createAccount(s, "ann@example.com", "secret1").getString("sessionToken");
        System.out.println("SIGNIN " + TestServer.signIn("ann@example.com", "secret1"));
        com.wellerix.todopro.data.model.TodoList l = new com.wellerix.todopro.data.model.TodoList();
        l.setName("Home"); l.setPushToServer(true);
        new com.wellerix.todopro.data.local.ListSqlRepository().add(l);
        com.wellerix.todopro.data.model.attributes.TodoContext c = new com.wellerix.todopro.data.model.attributes.TodoContext();
        c.setName("Office"); c.setDirty(true);
        com.wellerix.todopro.data.model.attributes.TodoContext.Companion.addContext(c);
        com.wellerix.todopro.data.model.TodoTask task = new com.wellerix.todopro.data.model.TodoTask();
        task.name = "Paint"; task.list_id = l.getList_id(); task.pushToServer = true; task.context_id = c.getContext_id();
        task.due_date = new java.util.Date(System.currentTimeMillis() + 86400000L);
        com.wellerix.todopro.data.model.TodoTask.addTask(task, true);
        com.wellerix.todopro.data.model.TodoTask inbox = new com.wellerix.todopro.data.model.TodoTask();
        inbox.name = "Call mum"; inbox.list_id = "9F6338F5-94C7-4B04-8E24-8F829UNFILED"; inbox.pushToServer = true; inbox.task_type = 7;
        com.wellerix.todopro.data.model.TodoTask.addTask(inbox, true);
        Flow.waitUntil(() -> !syncing());
        com.wellerix.todopro.data.model.TodoTask sub = new com.wellerix.todopro.data.model.TodoTask();
        sub.name = "Buy brush"; sub.list_id = l.getList_id(); sub.parent_id = task.task_id; sub.pushToServer = true;
        com.wellerix.todopro.data.model.TodoTask.addTask(sub, true);
        com.wellerix.todopro.data.model.TodoTaskito ito = new com.wellerix.todopro.data.model.TodoTaskito();
        ito.name = "Milk"; ito.parent_id = inbox.task_id; ito.dirty = true;
        com.wellerix.todopro.data.model.TodoTaskito.addTaskito(ito, true);
        com.wellerix.todopro.data.model.Notification n = new com.wellerix.todopro.data.model.Notification();
        n.setTask_id(task.task_id); n.setTrigger_date(new java.util.Date(System.currentTimeMillis() + 3600000L)); n.setDirty(true);
        com.wellerix.todopro.data.model.Notification.Companion.addNotification(n);
        Flow.waitUntil(() -> !syncing());
        q("SELECT name, sync_id, dirty, deleted, list_id, parent_id FROM tasks");
        System.out.println("HAS " + com.wellerix.todopro.data.model.TodoTask.hasTasksToSubmit() + " " + com.wellerix.todopro.data.model.TodoTask.hasSubtasksToSubmit());
        WebService.getInstance().syncBlocking();
        q("SELECT name, sync_id, dirty, deleted, list_id, parent_id FROM tasks"); q("SELECT * FROM lists"); q("SELECT * FROM contexts"); q("SELECT * FROM taskitos"); q("SELECT * FROM notifications");
        String t2 = TestServer.call(s, "getSessionToken", "username", "ann@example.com", "password", "secret1").getString("sessionToken");
        System.out.println("SERVER LISTS " + TestServer.call(s, "getLists", "sessionToken", t2));
        System.out.println("SERVER CTX " + TestServer.call(s, "syncContexts", "sessionToken", t2, "contexttimestamp", ""));
        System.out.println("SERVER TASKS " + TestServer.call(s, "syncTasks", "sessionToken", t2));
        System.out.println("SERVER ITOS " + TestServer.call(s, "syncTaskitos", "sessionToken", t2));
        System.out.println("SERVER NOTES " + TestServer.call(s, "syncNotifications", "sessionToken", t2));
        s.stop();
    }
}
