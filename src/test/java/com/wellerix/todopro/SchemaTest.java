package com.wellerix.todopro;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellerix.todopro.data.local.table.ListTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SchemaTest {

    @Test
    public void listsTableTakesAList() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        new ListTable().onCreate(db);
        db.execSQL("INSERT INTO lists (list_id, name, mod_date, deleted, dirty, sort_order,"
                + " icon, sort_type, default_due_date) VALUES ('a', 'Inbox', 0, 0, 0, 0, 'menu-inbox', 0, 0)");
        Cursor cursor = db.rawQuery("SELECT name FROM lists", null);
        cursor.moveToFirst();
        assertEquals("Inbox", cursor.getString(0));
    }
}
