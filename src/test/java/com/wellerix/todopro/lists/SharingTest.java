package com.wellerix.todopro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.ui.listaddedit.attributes.ListMemberDetailActivity;
import com.wellerix.todopro.ui.listaddedit.attributes.ListMembersActivity;
import com.wellerix.todopro.ui.listaddedit.regular.ListEditActivity;
import com.wellerix.todopro.ui.signin.pay.PaymentActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.AddPersonActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.ListInvitationActivity;
import com.wellerix.todopro.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class SharingTest extends AppTest {
    private SyncServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The phone's address book: one contact, Dan, with one address. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", ContactsContract.CommonDataKinds.Email.DATA});
            c.addRow(new Object[] {7, "dan@example.com"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The members screen of a list, as the list editor opens it once the paywall lets the user through. */
    private static ListMembersActivity membersOf(String list) throws Exception {
        ListMembersActivity screen = Robolectric.buildActivity(ListMembersActivity.class, new Intent()
                .putExtra(Constants.EXTRA_LIST_ID, Ui.rows("SELECT list_id FROM lists WHERE name = ?", list).get(0))).setup().get();
        Ui.settle();
        return screen;
    }

    private static RecyclerView members(ListMembersActivity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    @Test
    public void inviteResendAndRemoveMembers() throws Exception {
        server = TestServer.start();
        String token = Ui.account(server, "ann@example.com");
        String bob = Ui.account(server, "bob@example.com");
        String work = Ui.list(server, token, "Work", 1);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity main = Ui.launch("ann@example.com");
        Ui.tab(main, R.id.nav_lists);
        Ui.row(main, "Work").findViewById(R.id.edit_button).performClick();
        ListEditActivity edit = Ui.open(main, ListEditActivity.class);
        edit.findViewById(R.id.members).performClick(); // unpaid account: the paywall first
        assertEquals(PaymentActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        ListMembersActivity screen = membersOf("Work");
        assertEquals("List Members", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Arrays.asList("Test User (me)", "Owner"), Ui.texts(members(screen)));
        shadowOf(screen).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.findViewById(R.id.ll_invite_link).performClick();
        shadowOf(screen).getNextStartedActivity(); // the permission question, answered yes
        screen.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {0});
        AddPersonActivity person = Ui.open(screen, AddPersonActivity.class);
        ((EditText) person.findViewById(R.id.contact_email)).setText("bob@example.com,eve@example.com");
        person.findViewById(R.id.invite).performClick();
        Ui.back(person);
        screen.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {0});
        person = Ui.open(screen, AddPersonActivity.class);
        person.findViewById(R.id.pick_contact).performClick();
        Intent pick = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        Ui.back(person);
        assertEquals(Arrays.asList("Test User (me)", "Owner", "bob@example.com", "Invited", "eve@example.com", "Invited",
                "dan@example.com", "Invited"), Ui.texts(members(screen)));
        assertTrue(server.outbox.containsAll(Arrays.asList("bob@example.com: Test User invites you to Work",
                "eve@example.com: Test User invites you to Work", "dan@example.com: Test User invites you to Work")));

        members(screen).getChildAt(2).performClick(); // eve's invitation
        ListMemberDetailActivity detail = Ui.open(screen, ListMemberDetailActivity.class);
        detail.findViewById(R.id.rl_resend_invitation).performClick();
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(server.outbox.contains("eve@example.com: reminder, you are invited to Work"));
        detail.findViewById(R.id.rl_remove_invitation).performClick();
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        Ui.back(detail);
        assertFalse(Ui.texts(members(screen)).contains("eve@example.com"));

        String invitation = TestServer.call(server, "getUserInvites", "sessionToken", bob).getJSONArray("invitations")
                .getJSONObject(0).getString("invitationid");
        TestServer.call(server, "acceptInvite", "sessionToken", bob, "invitationid", invitation);
        screen = membersOf("Work");
        assertEquals(Arrays.asList("Test User (me)", "Owner", "Test User", "Member", "dan@example.com", "Invited"), Ui.texts(members(screen)));
        members(screen).getChildAt(1).performClick(); // bob, now a member
        detail = Ui.open(screen, ListMemberDetailActivity.class);
        detail.findViewById(R.id.rl_remove_invitation).performClick();
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        Ui.back(detail);
        assertEquals(1, TestServer.call(server, "getMembersAndRoles", "sessionToken", token, "listid", work).getJSONArray("members").length());

        TestServer.call(server, "emailInvites", "sessionToken", token, "listid", work, "email", "bob@example.com", "role", "2"); // bob again, as a co-owner
        TestServer.call(server, "acceptInvite", "sessionToken", bob, "invitationid", TestServer.call(server, "getUserInvites", "sessionToken", bob)
                .getJSONArray("invitations").getJSONObject(0).getString("invitationid"));
        screen = membersOf("Work");
        members(screen).getChildAt(1).performClick(); // bob, a co-owner
        detail = Ui.open(screen, ListMemberDetailActivity.class);
        detail.findViewById(R.id.rl_remove_invitation).performClick();
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        Ui.back(detail);
        assertEquals(1, TestServer.call(server, "getMembersAndRoles", "sessionToken", token, "listid", work).getJSONArray("members").length());
    }

    @Test
    public void acceptDeclineInvitationsAndLeaveASharedList() throws Exception {
        server = TestServer.start();
        String bob = Ui.account(server, "bob@example.com");
        String trip = Ui.list(server, bob, "Trip", 1);
        String cat = Ui.account(server, "cat@example.com");
        String party = Ui.list(server, cat, "Party", 1);
        Ui.account(server, "ann@example.com");
        TestServer.call(server, "emailInvites", "sessionToken", bob, "listid", trip, "email", "ann@example.com", "role", "1");
        TestServer.call(server, "emailInvites", "sessionToken", cat, "listid", party, "email", "ann@example.com", "role", "1");
        Activity main = Ui.launch("ann@example.com");
        Ui.tab(main, R.id.nav_lists);
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Inbox", "List Invitations", "2"), Ui.texts(rv).subList(0, 3));

        Ui.row(main, "List Invitations").findViewById(R.id.detail_top).performClick();
        ListInvitationActivity invitations = Ui.open(main, ListInvitationActivity.class);
        RecyclerView offers = invitations.findViewById(R.id.rv_all_member);
        for (int i = 0; i < offers.getChildCount(); i++) {
            View offer = offers.getChildAt(i);
            offer.findViewById(Ui.texts(offer).contains("Trip") ? R.id.tv_accept : R.id.tv_decline).performClick();
            Ui.settle();
        }
        invitations.findViewById(R.id.rl_actionbar_done).performClick();
        Ui.back(invitations);
        assertTrue(Ui.texts(rv).contains("Trip"));
        assertFalse(Ui.texts(rv).contains("List Invitations") || Ui.texts(rv).contains("Party"));
        assertEquals(0, TestServer.call(server, "getInvitationsForList", "sessionToken", cat, "listid", party).getJSONArray("invitations").length());

        Ui.row(main, "Trip").findViewById(R.id.delete_button).performClick();
        Ui.settle();
        assertTrue(Ui.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Leave Trip?"));
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        Ui.waitFor(() -> !Ui.texts(rv).contains("Trip"));
        assertEquals(1, TestServer.call(server, "getMembersAndRoles", "sessionToken", bob, "listid", trip).getJSONArray("members").length());
    }
}
