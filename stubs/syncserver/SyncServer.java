// Stand-in for the app's account and sync server: in-memory, form POST /sync/ with method=<name>, JSON replies.
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;

public class SyncServer {

    static final String INBOX = "9F6338F5-94C7-4B04-8E24-8F829UNFILED";
    static final String REAUTH = "The user is not authenticated. Reauthentication is required";

    static class Account {
        String id, email, password, first, last, inboxColor;
        long created, paidUntil;
        final Map<String, Object> settings = new LinkedHashMap<>(), meta = new LinkedHashMap<>();
    }

    static class Item {
        String id, kind, owner;
        long rev, created;
        boolean deleted;
        final Map<String, Object> f = new LinkedHashMap<>();
    }

    private final HttpServer http;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>(), bearers = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> members = new HashMap<>();
    private final Map<String, Map<String, Object>> listSettings = new HashMap<>();
    /** Mails the server has sent (password resets, invitations), newest last. */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    private long rev;

    public static void main(String[] args) throws IOException {
        SyncServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Sync server on http://127.0.0.1:" + server.port() + " (set TDOServiceHost to this URL)");
    }

    /** Starts the server on 127.0.0.1 at the port (0 = a free one). */
    public static SyncServer start(int port) throws IOException {
        return new SyncServer(port);
    }

    private SyncServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/sync", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        byte[] out;
        int status = 200;
        if (!"POST".equals(ex.getRequestMethod())) {
            status = 405;
            out = new byte[0];
        } else {
            Object reply;
            synchronized (this) {
                reply = dispatch(p);
                if (System.getProperty("dbg") != null) { Map<String,String> q = new TreeMap<>(p); q.remove("sessionToken"); System.out.println("SRV " + q + " -> " + json(reply).substring(0, Math.min(200, json(reply).length()))); }
            }
            out = json(reply).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- dispatch ----

    private Map<String, Object> dispatch(Map<String, String> p) {
        String m = p.getOrDefault("method", "");
        switch (m) {
            case "createUser": return createUser(p);
            case "getSessionToken": return login(p);
            case "sendResetPasswordEmail": {
                Account a = byEmail(p.get("username"));
                if (a != null) outbox.add(a.email + ": reset your password");
                return map("success", true);
            }
            case "socialAuthentication": return err(4702, "Social sign-in is not available on this server");
            case "refreshToken": {
                String uid = refreshTokens.remove(p.getOrDefault("refreshToken", ""));
                if (uid == null) return err(4702, "Bad refresh token");
                return map("userid", uid, "token", issue(bearers, uid), "refreshToken", issue(refreshTokens, uid));
            }
        }
        Account t = accounts.get(bearers.get(p.getOrDefault("token", "")));
        switch (m) {
            case "completeProfile": case "getUserData": case "getMetaData": case "updatePriority": case "postMetaData":
                return t == null ? err(4706, REAUTH) : tokenCall(m, t, p);
        }
        Account a = accounts.get(sessions.get(p.getOrDefault("sessionToken", "")));
        if (a == null) return err(4706, REAUTH);
        switch (m) {
            case "getSyncInformation": return syncInfo(a, p.get("sessionToken"));
            case "jwtLogin": {
                String user = p.get("username");
                if (user != null && !user.equalsIgnoreCase(a.email)) return err(4702, "Bad username");
                return map("token", issue(bearers, a.id));
            }
            case "deleteAccount": return deleteAccount(a, p);
            case "processGooglePlayAutorenewPurchaseToken":
            case "processGooglePlayAutorenewSubscriptionPurchase":
                return map("errcode", 48002, "errdesc", "The purchase could not be verified");
            case "getLists": return listsReply(a);
            case "changeLists": return changeLists(a, p);
            case "getSmartLists": return map("smartLists", smartLists(a));
            case "changeSmartLists": return changeSmartLists(a, p);
            case "getUsers": return usersReply(a);
            case "syncContexts": return syncContexts(a, p);
            case "syncTasks": return syncItems(a, p, "task", "Tasks");
            case "syncTaskitos": return syncItems(a, p, "taskito", "Taskitos");
            case "syncNotifications": return syncItems(a, p, "notification", "Notifications");
            case "getUserInvites": return map("invitations", invitesFor(a));
            case "getMembersAndRoles": case "getInvitationsForList": case "emailInvites":
            case "changeRole": case "getDeleteListInfo": case "deleteList": case "updateListSettings":
                return listCall(m, a, p);
            case "acceptInvite": case "deleteInvite": case "updateInvite": case "resendInvite":
                return inviteCall(m, a, p);
            case "getCommentsForObject": case "postComment": case "removeComment": return commentCall(m, a, p);
            case "updateUserSettings":
                for (String k : new String[]{"task", "comment", "user", "assigned_only"})
                    a.settings.put("default_" + k + "_setting", "1".equals(p.get(k + "_email_notifications")));
                return map("success", true);
            case "applyNotificationSettingsToAllLists":
                for (String l : memberLists(a)) listSettings.remove(a.id + "/" + l);
                return map("success", true);
            case "getEmailNotificationInfo": return emailInfo(a);
            case "getDashboardData": {
                int done = 0;
                for (Item i : live("task")) if (sees(a, i) && num(i.f.get("completiondate")) > 0) done++;
                return map("total_completed_tasks", done, "user_account_created_on", a.created);
            }
            case "getUserProductivityData": {
                int created = 0, done = 0, assigned = 0;
                for (Item i : live("task")) {
                    if (!sees(a, i)) continue;
                    if (a.id.equals(i.owner)) created++;
                    if (a.id.equals(i.owner) && num(i.f.get("completiondate")) > 0) done++;
                    if (a.id.equals(str(i.f.get("assigneduserid")))) assigned++;
                }
                return map("productivity_measures", map("task_created", created, "task_completed", done, "task_assigned_to_me", assigned));
            }
            default: return err(4701, "Unknown method " + m);
        }
    }

    // ---- accounts ----

    private Map<String, Object> createUser(Map<String, String> p) {
        String email = p.getOrDefault("username", "").trim(), pw = p.getOrDefault("password", "");
        if (email.isEmpty() || pw.isEmpty()) return err(4701, "Missing parameters");
        if (byEmail(email) != null) return err(4722, "A user with this e-mail address already exists");
        if (pw.length() < 6) return err(4721, "The password must have at least 6 characters");
        Account a = new Account();
        a.id = newId();
        a.email = email;
        a.password = pw;
        a.first = p.getOrDefault("firstname", "");
        a.last = p.getOrDefault("lastname", "");
        a.created = next();
        for (String k : new String[]{"task", "comment", "user", "assigned_only"}) a.settings.put("default_" + k + "_setting", true);
        a.settings.put("default_priority", 0);
        a.settings.put("favourite", 0);
        accounts.put(a.id, a);
        return syncInfo(a, issue(sessions, a.id));
    }

    private Map<String, Object> login(Map<String, String> p) {
        Account a = byEmail(p.get("username"));
        if (a == null || !a.password.equals(p.get("password"))) return err(4702, "Bad username or password");
        return syncInfo(a, issue(sessions, a.id));
    }

    private Map<String, Object> deleteAccount(Account a, Map<String, String> p) {
        if (!a.id.equals(p.get("userid"))) return map("success", false, "error", "Wrong user");
        for (String l : memberLists(a)) leaveOrDelete(a, l);
        for (Item i : items.values()) if (a.id.equals(i.owner) && !i.deleted && !"task".equals(i.kind)) touch(i).deleted = true;
        sessions.values().removeIf(a.id::equals);
        bearers.values().removeIf(a.id::equals);
        refreshTokens.values().removeIf(a.id::equals);
        accounts.remove(a.id);
        return map("success", true);
    }

    private Map<String, Object> tokenCall(String m, Account a, Map<String, String> p) {
        switch (m) {
            case "completeProfile":
                a.first = p.getOrDefault("firstname", a.first);
                a.last = p.getOrDefault("lastname", a.last);
                return map("success", true, "account", map("userid", a.id));
            case "getUserData":
                return map("user_settings", map("default_priority", a.settings.get("default_priority"), "favourite", a.settings.get("favourite")));
            case "getMetaData": {
                Map<String, Object> r = new LinkedHashMap<>(a.meta);
                r.putIfAbsent("skip_onboarding", "");
                return r;
            }
            case "updatePriority": {
                int local = (int) num(p.get("default_priority"));
                a.settings.put("default_priority", local == 1 ? 9 : local == 2 ? 5 : local == 3 ? 1 : 0);
                a.settings.put("favourite", (int) num(p.get("favourite")));
                return map("success", true);
            }
            default:
                for (String k : new String[]{"organizing", "prioritizing", "remembering", "finishing", "productivity_familiarity",
                        "when_plan", "plan_time", "plan_due_date", "skip_onboarding"})
                    if (p.containsKey(k)) a.meta.put(k, p.get(k));
                return map("success", true);
        }
    }

    private Map<String, Object> syncInfo(Account a, String session) {
        long expires = a.paidUntil > 0 ? a.paidUntil : a.created - 1;
        return map("userid", a.id, "sessionToken", session,
                "listHash", hash(listsReply(a)), "smartListHash", hash(smartLists(a)), "userHash", hash(usersReply(a)),
                "contexttimestamp", String.valueOf(contextStamp(a)),
                "alltasktimestamps", stamps(a, "task"), "alltaskitotimestamps", stamps(a, "taskito"),
                "allnotificationtimestamps", stamps(a, "notification"),
                "lastresetdatatimestamp", String.valueOf(a.created), "pendinginvitations", invitesFor(a).size(),
                "subscriptionLevel", 0, "subscriptionExpirationDate", expires,
                "subscriptionExpirationSecondsFromNow", expires - System.currentTimeMillis() / 1000,
                "subscriptionPaymentService", 0);
    }

    // ---- lists and smart lists ----

    private Map<String, Object> listsReply(Account a) {
        List<Object> lists = new ArrayList<>();
        for (String l : memberLists(a)) {
            Item i = items.get(l);
            lists.add(map("name", i.f.get("listName"), "listid", i.id, "color", i.f.getOrDefault("color", "0,0,0"),
                    "sortOrder", (int) num(i.f.get("sortOrder")), "iconName", i.f.getOrDefault("iconName", "4012-list-normal")));
        }
        Map<String, Object> inbox = map("listid", INBOX, "iconName", "menu-inbox", "sortOrder", 0);
        if (a.inboxColor != null) inbox.put("color", a.inboxColor);
        return map("lists", lists, "speciallists", List.of(inbox));
    }

    private Map<String, Object> changeLists(Account a, Map<String, String> p) {
        List<Object> added = new ArrayList<>(), updated = new ArrayList<>(), deleted = new ArrayList<>();
        for (Map<String, Object> in : array(p.get("addLists"))) {
            Item i = create("list", a.id, in, "listId", "tmpListId");
            members.computeIfAbsent(i.id, k -> new LinkedHashMap<>()).put(a.id, 2);
            added.add(map("listId", i.id, "tmpListId", in.get("tmpListId")));
        }
        for (Map<String, Object> in : array(p.get("updateLists"))) {
            String id = str(in.get("listId"));
            if (role(a, id) < 1) {
                updated.add(map("listId", id, "errorCode", 4709, "errorDesc", "Access denied"));
                continue;
            }
            copy(in, touch(items.get(id)), "listId", "tmpListId");
            updated.add(map("listId", id));
        }
        for (Map<String, Object> in : array(p.get("deleteLists"))) {
            String id = str(in.get("listId"));
            if (role(a, id) >= 0) leaveOrDelete(a, id);
            deleted.add(map("listId", id));
        }
        for (Map<String, Object> in : array(p.get("updateInbox"))) if (in.get("color") != null) a.inboxColor = str(in.get("color"));
        return map("results", map("added", added, "updated", updated, "deleted", deleted), "listHash", hash(listsReply(a)));
    }

    private void leaveOrDelete(Account a, String listId) {
        if (role(a, listId) == 2) {
            touch(items.get(listId)).deleted = true;
            for (Item t : live("task")) if (listId.equals(str(t.f.get("listid")))) touch(t).deleted = true;
        } else {
            members.get(listId).remove(a.id);
        }
    }

    private List<Object> smartLists(Account a) {
        List<Object> r = new ArrayList<>();
        for (Item i : live("smart")) {
            if (!a.id.equals(i.owner)) continue;
            Map<String, Object> o = map("name", i.f.get("listName"), "listId", i.id);
            o.putAll(i.f);
            o.remove("listName");
            o.remove("tmpListId");
            o.putIfAbsent("color", "0,0,0");
            o.putIfAbsent("jsonFilter", "{}");
            r.add(o);
        }
        return r;
    }

    private Map<String, Object> changeSmartLists(Account a, Map<String, String> p) {
        List<Object> added = new ArrayList<>(), updated = new ArrayList<>(), deleted = new ArrayList<>();
        for (Map<String, Object> in : array(p.get("addSmartLists"))) {
            Item i = create("smart", a.id, in, "listId", "tmpListId");
            added.add(map("listId", i.id, "tmpListId", in.get("tmpListId")));
        }
        for (Map<String, Object> in : array(p.get("updateSmartLists"))) {
            Item i = items.get(str(in.get("listId")));
            if (i != null && "smart".equals(i.kind) && a.id.equals(i.owner) && !i.deleted) copy(in, touch(i), "listId", "tmpListId");
            updated.add(map("listId", in.get("listId")));
        }
        for (Map<String, Object> in : array(p.get("deleteSmartLists"))) {
            Item i = items.get(str(in.get("listId")));
            if (i != null && "smart".equals(i.kind) && a.id.equals(i.owner)) touch(i).deleted = true;
            deleted.add(map("listId", in.get("listId")));
        }
        return map("results", map("added", added, "updated", updated, "deleted", deleted), "listHash", hash(smartLists(a)));
    }

    // ---- users, sharing, invitations ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> usersReply(Account a) {
        Map<String, Object> users = new TreeMap<>();
        List<Object> mine = new ArrayList<>();
        for (String l : memberLists(a)) {
            if (members.get(l).size() < 2) continue;
            mine.add(l);
            for (String uid : members.get(l).keySet()) {
                if (uid.equals(a.id) || !accounts.containsKey(uid)) continue;
                Map<String, Object> u = (Map<String, Object>) users.computeIfAbsent(uid, k -> user(accounts.get(k), new ArrayList<>()));
                ((List<Object>) u.get("lists")).add(l);
            }
        }
        return map("users", users, "me", user(a, mine));
    }

    private static Map<String, Object> user(Account a, List<Object> lists) {
        return map("id", a.id, "name", name(a), "email", a.email, "imgurl", "", "lists", lists);
    }

    private Map<String, Object> listCall(String m, Account a, Map<String, String> p) {
        String l = p.getOrDefault("listid", "");
        int role = role(a, l);
        if (role < 0) return map("success", false, "errorCode", 4709, "errorDesc", "Access denied", "error", "Access denied");
        switch (m) {
            case "getMembersAndRoles": {
                List<Object> r = new ArrayList<>();
                members.get(l).forEach((uid, ro) -> {
                    Account u = accounts.get(uid);
                    if (u != null) r.add(map("id", uid, "name", name(u), "role", ro, "email", u.email));
                });
                return map("members", r);
            }
            case "getInvitationsForList": {
                List<Object> r = new ArrayList<>();
                for (Item i : live("invite")) if (l.equals(i.f.get("listid"))) r.add(invite(i));
                return map("invitations", r);
            }
            case "emailInvites": {
                String email = p.getOrDefault("email", "").trim();
                Account u = byEmail(email);
                if (role < 1 || email.isEmpty()) return map("success", false, "error", "You cannot invite to this list");
                if (u != null && members.get(l).containsKey(u.id)) return map("success", false, "error", "Already a member of this list");
                Item i = new Item();
                i.id = newId();
                i.kind = "invite";
                i.owner = a.id;
                i.f.putAll(map("listid", l, "email", email, "role", (int) num(p.get("role")), "timestamp", next()));
                items.put(i.id, i);
                outbox.add(email + ": " + name(a) + " invites you to " + items.get(l).f.get("listName"));
                return map("success", true, "invitations", List.of(invite(i)));
            }
            case "changeRole": {
                String uid = p.getOrDefault("uid", "");
                boolean remove = "remove".equals(p.get("role"));
                if (!members.get(l).containsKey(uid) || !(role == 2 || (remove && uid.equals(a.id))))
                    return map("success", false, "error", "Access denied");
                // Leaving is leaveOrDelete; an owner removing someone else removes that member only.
                if (remove && uid.equals(a.id)) leaveOrDelete(a, l);
                else if (remove) members.get(l).remove(uid);
                else members.get(l).put(uid, (int) num(p.get("role")));
                return map("success", true);
            }
            case "getDeleteListInfo": {
                int tasks = 0;
                for (Item t : live("task")) if (l.equals(str(t.f.get("listid")))) tasks++;
                return map("success", true, "taskCount", tasks, "memberCount", members.get(l).size());
            }
            case "deleteList":
                leaveOrDelete(a, l);
                return map("success", true);
            default:
                listSettings.put(a.id + "/" + l, map("task_setting", num(p.get("notifications[task]")), "comment_setting", num(p.get("notifications[comment]")),
                        "user_setting", num(p.get("notifications[user]")), "assigned_only_setting", num(p.get("notify_assigned"))));
                return map("success", true);
        }
    }

    private Map<String, Object> inviteCall(String m, Account a, Map<String, String> p) {
        Item i = items.get(p.getOrDefault("invitationid", ""));
        if (i == null || i.deleted || !"invite".equals(i.kind)) return map("success", false, "error", "Invitation not found");
        String l = str(i.f.get("listid"));
        boolean invitee = a.email.equalsIgnoreCase(str(i.f.get("email")));
        if (!invitee && role(a, l) < 1) return map("success", false, "error", "Access denied");
        switch (m) {
            case "acceptInvite":
                if (!invitee || items.get(l).deleted) return map("success", false, "error", "This invitation is not for you");
                members.get(l).put(a.id, (int) num(i.f.get("role")));
                i.deleted = true;
                break;
            case "deleteInvite": i.deleted = true; break;
            case "updateInvite": i.f.put("role", (int) num(p.get("role"))); break;
            default: outbox.add(i.f.get("email") + ": reminder, you are invited to " + items.get(l).f.get("listName"));
        }
        return map("success", true);
    }

    private List<Object> invitesFor(Account a) {
        List<Object> r = new ArrayList<>();
        for (Item i : live("invite"))
            if (a.email.equalsIgnoreCase(str(i.f.get("email"))) && !items.get(str(i.f.get("listid"))).deleted) r.add(invite(i));
        return r;
    }

    private Map<String, Object> invite(Item i) {
        Account inviter = accounts.get(i.owner), invitee = byEmail(str(i.f.get("email")));
        return map("invitationid", i.id, "invitee", i.f.get("email"), "inviter", inviter == null ? "" : name(inviter),
                "timestamp", i.f.get("timestamp"), "userid", i.owner, "membershiptype", i.f.get("role"),
                "invitedUserId", invitee == null ? "" : invitee.id, "listName", items.get(str(i.f.get("listid"))).f.get("listName"));
    }

    private Map<String, Object> emailInfo(Account a) {
        List<Object> lists = new ArrayList<>();
        for (String l : memberLists(a)) {
            Map<String, Object> s = listSettings.get(a.id + "/" + l), o = map("listid", l);
            for (String k : new String[]{"task", "comment", "user", "assigned_only"})
                o.put(k + "_setting", s != null ? s.get(k + "_setting") : Boolean.TRUE.equals(a.settings.get("default_" + k + "_setting")) ? 1 : 0);
            lists.add(o);
        }
        Map<String, Object> r = map("success", true, "lists", lists);
        for (String k : new String[]{"task", "comment", "user", "assigned_only"}) r.put("default_" + k + "_setting", a.settings.get("default_" + k + "_setting"));
        return r;
    }

    // ---- comments ----

    private Map<String, Object> commentCall(String m, Account a, Map<String, String> p) {
        if (m.equals("removeComment")) {
            Item c = items.get(p.getOrDefault("commentid", ""));
            if (c == null || c.deleted || !a.id.equals(c.owner)) return map("success", false, "error", "The comment cannot be removed");
            c.deleted = true;
            touch(items.get(str(c.f.get("itemid"))));
            return map("success", true);
        }
        Item task = items.get(p.getOrDefault("itemid", ""));
        if (task == null || task.deleted || !sees(a, task)) return map("success", false, "error", "Task not found");
        if (m.equals("postComment")) {
            Item c = new Item();
            c.id = newId();
            c.kind = "comment";
            c.owner = a.id;
            c.f.putAll(map("itemid", task.id, "itemname", p.get("itemname"), "itemtype", (int) num(p.get("itemtype")),
                    "text", p.getOrDefault("comment", ""), "timestamp", next()));
            items.put(c.id, c);
            touch(task);
            return map("success", true, "comment", comment(a, c));
        }
        List<Object> r = new ArrayList<>();
        for (Item c : live("comment")) if (task.id.equals(c.f.get("itemid"))) r.add(comment(a, c));
        return map("comments", r);
    }

    private Map<String, Object> comment(Account viewer, Item c) {
        Account author = accounts.get(c.owner);
        Map<String, Object> o = map("commentid", c.id, "imgurl", "", "canremove", viewer.id.equals(c.owner), "userid", c.owner,
                "username", author == null ? "" : name(author), "readabledate", new Date(num(c.f.get("timestamp")) * 1000).toString());
        o.putAll(c.f);
        return o;
    }

    // ---- contexts, tasks, checklist items, reminders ----

    private Map<String, Object> syncContexts(Account a, Map<String, String> p) {
        String stampText = p.getOrDefault("contexttimestamp", "");
        long stamp = stampText.isEmpty() ? -1 : num(stampText);
        Set<String> touched = new HashSet<>();
        List<Object> added = new ArrayList<>(), updated = new ArrayList<>(), deleted = new ArrayList<>();
        for (Map<String, Object> in : array(p.get("addContexts"))) {
            Item i = create("context", a.id, in, "contextid", "tmpcontextid");
            touched.add(i.id);
            added.add(map("contextid", i.id, "tmpcontextid", in.get("tmpcontextid")));
        }
        for (Map<String, Object> in : array(p.get("updateContexts"))) {
            Item i = items.get(str(in.get("contextid")));
            if (i != null && a.id.equals(i.owner) && !i.deleted) {
                copy(in, touch(i), "contextid", "tmpcontextid");
                touched.add(i.id);
            }
            updated.add(map("contextid", in.get("contextid")));
        }
        for (Map<String, Object> in : array(p.get("deleteContexts"))) {
            Item i = items.get(str(in.get("contextid")));
            if (i != null && a.id.equals(i.owner) && !i.deleted) touch(i).deleted = true;
            if (i != null) touched.add(i.id);
            deleted.add(map("contextid", in.get("contextid")));
        }
        List<Object> update = new ArrayList<>(), delete = new ArrayList<>();
        for (Item i : items.values()) {
            if (!"context".equals(i.kind) || !a.id.equals(i.owner) || touched.contains(i.id) || i.rev <= stamp) continue;
            if (!i.deleted) update.add(map("contextid", i.id, "name", i.f.get("name")));
            else if (stamp >= 0 && i.created <= stamp) delete.add(map("contextid", i.id));
        }
        return map("results", map("added", added, "updated", updated, "deleted", deleted),
                "actions", map("update", update, "delete", delete), "contexttimestamp", String.valueOf(contextStamp(a)));
    }

    /** Tasks, checklist items (taskitos) and reminders (notifications): one protocol, stamps per list. */
    private Map<String, Object> syncItems(Account a, Map<String, String> p, String kind, String plural) {
        String idKey = kind + "id", tmpKey = "tmp" + idKey;
        Set<String> touched = new HashSet<>();
        List<Object> added = new ArrayList<>(), updated = new ArrayList<>(), deleted = new ArrayList<>();
        for (Map<String, Object> in : array(p.get("add" + plural))) {
            Item i = create(kind, a.id, in, idKey, tmpKey);
            touched.add(i.id);
            added.add(map(idKey, i.id, tmpKey, in.get(tmpKey)));
        }
        for (Map<String, Object> in : array(p.get("update" + plural))) {
            String id = str(in.get(idKey));
            Item i = items.get(id);
            if (i == null) {
                i = create(kind, a.id, in, idKey, tmpKey);
                items.remove(i.id);
                i.id = id;
                items.put(id, i);
                touched.add(id);
            } else if (!i.deleted && visible(a, i)) {
                copy(in, touch(i), idKey, tmpKey);
                // The app sends a checklist item's completiondate only while it is set: without it the item is not done.
                if ("taskito".equals(kind) && !in.containsKey("completiondate")) i.f.put("completiondate", 0);
                touched.add(id);
            }
            updated.add(map(idKey, id));
        }
        for (Map<String, Object> in : array(p.get("delete" + plural))) {
            Item i = items.get(str(in.get(idKey)));
            if (i != null && !i.deleted && visible(a, i)) touch(i).deleted = true;
            if (i != null) touched.add(i.id);
            deleted.add(map(idKey, in.get(idKey)));
        }
        // Reminders go out as the full set once anything changed: the client replaces a task's reminders with them.
        boolean full = "notification".equals(kind) && (!touched.isEmpty()
                || !stamps(a, kind).entrySet().stream().allMatch(e -> e.getValue().equals(p.get(e.getKey()))));
        List<Item> changed = new ArrayList<>();
        for (Item i : items.values()) {
            if (!kind.equals(i.kind) || !visible(a, i)) continue;
            String stamp = p.get(listKey(i));
            boolean newer = (stamp == null ? !i.deleted : i.rev > num(stamp)) && !touched.contains(i.id);
            if (newer || full && !i.deleted) changed.add(i);
        }
        changed.sort(Comparator.comparing((Item i) -> !"0".equals(str(i.f.getOrDefault("parentid", "0"))) && "task".equals(kind))
                .thenComparingLong(i -> i.rev));
        List<Object> update = new ArrayList<>(), delete = new ArrayList<>();
        for (Item i : changed) {
            if (i.deleted) delete.add(map(idKey, i.id));
            else update.add(out(i, idKey, tmpKey));
        }
        return map("results", map("added", added, "updated", updated, "deleted", deleted), "actions", map("update", update, "delete", delete),
                "alltasktimestamps", stamps(a, "task"), "alltaskitotimestamps", stamps(a, "taskito"),
                "allnotificationtimestamps", stamps(a, "notification"));
    }

    private Map<String, Object> out(Item i, String idKey, String tmpKey) {
        Map<String, Object> o = new LinkedHashMap<>();
        String[] renames = {"tasktype", "task_type", "tasktypedata", "type_data", "repeattype", "recurrence_type",
                "advancedrepeat", "advanced_recurrence_string", "sortorder", "sort_order", "locationalert", "location_alert"};
        for (Map.Entry<String, Object> e : i.f.entrySet()) {
            String k = e.getKey();
            if (k.equals(tmpKey)) continue;
            if ("task".equals(i.kind)) for (int r = 0; r < renames.length; r += 2) if (renames[r].equals(k)) k = renames[r + 1];
            o.put(k, e.getValue());
        }
        o.put(idKey, i.id);
        if ("task".equals(i.kind)) {
            int comments = 0;
            for (Item c : live("comment")) if (i.id.equals(c.f.get("itemid"))) comments++;
            o.put("commentcount", comments);
        }
        return o;
    }

    private boolean visible(Account a, Item i) {
        if ("task".equals(i.kind)) return sees(a, i);
        if ("taskito".equals(i.kind)) {
            Item parent = items.get(str(i.f.get("parentid")));
            return parent != null && "task".equals(parent.kind) ? sees(a, parent) : a.id.equals(i.owner);
        }
        return a.id.equals(i.owner);
    }

    private boolean sees(Account a, Item task) {
        Item list = items.get(str(task.f.get("listid")));
        return list != null && "list".equals(list.kind) ? role(a, list.id) >= 0 : a.id.equals(task.owner);
    }

    /** The list a task, checklist item or reminder counts under in the time stamps. */
    private String listKey(Item i) {
        Item task = "task".equals(i.kind) ? i : items.get(str(i.f.get("taskito".equals(i.kind) ? "parentid" : "taskid")));
        String l = task == null || !"task".equals(task.kind) ? null : str(task.f.get("listid"));
        return l == null || l.isEmpty() ? "0" : l;
    }

    private Map<String, Object> stamps(Account a, String kind) {
        Map<String, Object> r = new TreeMap<>();
        for (Item i : items.values())
            if (kind.equals(i.kind) && visible(a, i)) r.merge(listKey(i), String.valueOf(i.rev), (x, y) -> num(x) >= num(y) ? x : y);
        return r;
    }

    private long contextStamp(Account a) {
        long s = a.created;
        for (Item i : items.values()) if ("context".equals(i.kind) && a.id.equals(i.owner)) s = Math.max(s, i.rev);
        return s;
    }

    // ---- storage helpers ----

    private Item create(String kind, String owner, Map<String, Object> in, String... skip) {
        Item i = new Item();
        i.id = newId();
        i.kind = kind;
        i.owner = owner;
        copy(in, touch(i), skip);
        i.created = i.rev;
        items.put(i.id, i);
        return i;
    }

    private static void copy(Map<String, Object> in, Item i, String... skip) {
        Map<String, Object> m = new LinkedHashMap<>(in);
        for (String k : skip) m.remove(k);
        i.f.putAll(m);
    }

    private Item touch(Item i) {
        i.rev = next();
        return i;
    }

    /** Server time in seconds, strictly increasing, so every change gets its own stamp. */
    private long next() {
        rev = Math.max(rev + 1, System.currentTimeMillis() / 1000);
        return rev;
    }

    private List<Item> live(String kind) {
        List<Item> r = new ArrayList<>();
        for (Item i : items.values()) if (kind.equals(i.kind) && !i.deleted) r.add(i);
        return r;
    }

    private List<String> memberLists(Account a) {
        List<String> r = new ArrayList<>();
        for (Item i : live("list")) if (role(a, i.id) >= 0) r.add(i.id);
        return r;
    }

    private int role(Account a, String listId) {
        Item l = items.get(listId);
        Map<String, Integer> m = members.get(listId);
        return l == null || l.deleted || m == null ? -1 : m.getOrDefault(a.id, -1);
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email == null ? "" : email.trim())) return a;
        return null;
    }

    private static String name(Account a) {
        String n = (a.first + " " + a.last).trim();
        return n.isEmpty() ? a.email : n;
    }

    private static String issue(Map<String, String> tokens, String uid) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, uid);
        return t;
    }

    private static String newId() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    private static Map<String, Object> err(int code, String desc) {
        return map("errorCode", code, "errorDesc", desc);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(Object o) {
        return o == null ? null : o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : o.toString();
    }

    private static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return o == null ? 0 : (long) Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String hash(Object o) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(json(o).getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- JSON ----

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> array(String text) {
        if (text == null || text.isBlank()) return List.of();
        Object v = new Parser(text).value();
        List<Map<String, Object>> r = new ArrayList<>();
        if (v instanceof List) for (Object o : (List<Object>) v) if (o instanceof Map) r.add((Map<String, Object>) o);
        return r;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                sep = ",";
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object e : (Collection<?>) o) {
                b.append(sep);
                sep = ",";
                write(b, e);
            }
            b.append(']');
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            b.append(o);
        }
    }

    private static class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    ws();
                    String k = string();
                    ws();
                    i++;
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') return string();
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(start, i);
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            if (t.equals("null")) return null;
            return t.matches("-?\\d{1,18}") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
        }

        String string() {
            StringBuilder b = new StringBuilder();
            i++;
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                    else if ("nrtbf".indexOf(c) >= 0) c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                }
                b.append(c);
            }
            return b.toString();
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
