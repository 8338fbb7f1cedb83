package com.wellerix.todopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.ui.signin.SignInActivity;
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void newInstallPutsTheInboxInAndShowsTheSignInWall() throws Exception {
        Activity wall = Start.launch();
        assertEquals(PayCheckActivity.class, wall.getClass());

        Cursor inbox = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT name FROM lists WHERE list_id = ?", new String[] {"9F6338F5-94C7-4B04-8E24-8F829UNFILED"});
        assertTrue(inbox.moveToFirst());
        assertEquals("Inbox", inbox.getString(0));

        wall.findViewById(R.id.sign_up).performClick();
        Intent form = shadowOf(wall).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), form.getComponent().getClassName());
        Activity signUp = Robolectric.buildActivity(SignInActivity.class, form).setup().get();
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.firstName).getVisibility());
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.email).getVisibility());
    }
}
