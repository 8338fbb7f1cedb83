package com.wellerix.todopro.lists;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.ui.listaddedit.attributes.ListMemberDetailActivity;
import com.wellerix.todopro.ui.listaddedit.attributes.ListMembersActivity;
import com.wellerix.todopro.ui.listaddedit.regular.ListEditActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.AddPersonActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.ListInvitationActivity;
import com.wellerix.todopro.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ExploreTest {
    static void p(Object o) { System.out.println("## " + o); }
    static String L = "SELECT name, sort_order, deleted, dirty, sync_id, list_id FROM lists ORDER BY sort_order";
    @Test
    public void explore() throws Exception {
        SyncServer server = TestServer.start();
        String bob = Ui.account(server, "bob@example.com");
        String trip = Ui.list(server, bob, "Trip", 1);
        String cat = Ui.account(server, "cat@example.com");
        String party = Ui.list(server, cat, "Party", 1);
        String tok = Ui.account(server, "ann@example.com");
        String work = Ui.list(server, tok, "Work", 1);
        p(TestServer.call(server, "emailInvites", "sessionToken", bob, "listid", trip, "email", "ann@example.com", "role", "1"));
        TestServer.call(server, "emailInvites", "sessionToken", cat, "listid", party, "email", "ann@example.com", "role", "1");
        Activity main = Ui.launch("ann@example.com");
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_lists);
        Ui.settle(); Thread.sleep(1000); Ui.settle();
        shadowOf(main).getNextStartedActivity();
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        p(Ui.texts(rv));
        p("invitedPend " + com.wellerix.todopro.TodoApp.invitedPend);
        Ui.row(main, "List Invitations").findViewById(R.id.detail_top).performClick(); Ui.settle();
        ListInvitationActivity inv = Ui.open(main, ListInvitationActivity.class);
        Ui.settle(); Thread.sleep(1000); Ui.settle();
        p(Ui.texts(inv.getWindow().getDecorView()));
        RecyclerView irv = inv.findViewById(R.id.rv_all_member);
        for (int k = 0; k < irv.getChildCount(); k++) {
            View r = irv.getChildAt(k);
            String n = ((android.widget.TextView) r.findViewById(R.id.list_name)).getText().toString();
            r.findViewById(n.equals("Trip") ? R.id.tv_accept : R.id.tv_decline).performClick();
            Ui.settle(); Thread.sleep(500); Ui.settle();
        }
        p(Ui.texts(inv.getWindow().getDecorView()));
        inv.findViewById(R.id.rl_actionbar_done).performClick();
        Ui.back(inv); Thread.sleep(1500); Ui.settle();
        p(Ui.texts(rv));
        p(Ui.rows(L));
        p("bob trip members " + TestServer.call(server, "getMembersAndRoles", "sessionToken", bob, "listid", trip));
        p("cat party invites " + TestServer.call(server, "getInvitationsForList", "sessionToken", cat, "listid", party));
        // members of Work through the editor: paywall for an unpaid account
        Ui.row(main, "Work").findViewById(R.id.edit_button).performClick(); Ui.settle();
        ListEditActivity le = Ui.open(main, ListEditActivity.class);
        le.findViewById(R.id.members).performClick(); Ui.settle();
        Intent next = shadowOf(le).getNextStartedActivity(); p("members -> " + next);
        le.finish(); Ui.back(le);
        String workId = Ui.rows("SELECT list_id FROM lists WHERE name='Work'").get(0);
        ListMembersActivity mem = Robolectric.buildActivity(ListMembersActivity.class, new Intent().putExtra(Constants.EXTRA_LIST_ID, workId)).setup().get();
        Ui.settle(); Thread.sleep(1000); Ui.settle();
        p(Ui.texts(mem.getWindow().getDecorView()));
        mem.findViewById(R.id.ll_invite_link).performClick(); Ui.settle();
        shadowOf(mem).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        mem.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_CONTACTS}, new int[]{0});
        Intent ap = shadowOf(mem).getNextStartedActivity(); p("perm -> " + ap);
        p(shadowOf(mem).getLastRequestedPermission());
        server.stop();
    }
}
