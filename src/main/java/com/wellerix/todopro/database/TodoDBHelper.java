package com.wellerix.todopro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellerix.todopro.TodoProApp;

public class TodoDBHelper extends SQLiteOpenHelper {

	
	private static TodoDBHelper _sharedInstance = null;
	private SQLiteDatabase writableDB = null;

	public static final int DATABASE_VERSION_3 = 3;
	public static final int DATABASE_VERSION_4 = 4;
	public static final int DATABASE_VERSION_5 = 5;
	public static final int DATABASE_VERSION_6 = 6;
	public static final int DATABASE_VERSION_7 = 7;
	public static final int DATABASE_VERSION_8 = 8;
	public static final int DATABASE_VERSION_9 = 9;
	public static final int DATABASE_VERSION_10 = 10;
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file, so raising it makes
	 * existing installs run onUpgrade.
	 */
	public static final int DATABASE_VERSION  = 10;

	public static final String DATABASE_NAME = "TodoDB.db";


	
	private TodoDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public static synchronized TodoDBHelper sharedInstance(){
		if(_sharedInstance == null){
			_sharedInstance = new TodoDBHelper(TodoProApp.getContext());
		}
		return _sharedInstance;
	}
	
	/**
	 * The method is synchronized so that concurrent first calls open only one handle. The handle
	 * is never closed here and is reused by all later calls.
	 */
	public synchronized SQLiteDatabase writeableDB(){
		if(writableDB == null){
			writableDB = getWritableDatabase();
		}
		return writableDB;
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {
		ListTable.onCreate(database);
		ContextTable.onCreate(database);
		TaskTable.onCreate(database);
		TaskitoTable.onCreate(database);
		NotificationTable.onCreate(database);
		UserTable.onCreate(database);
		ListMembershipTable.onCreate(database);
		TagTable.onCreate(database);

	}

	// Method is called during an upgrade of the database
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Each table gets the whole range in one call, so going from version 3 to 10 passes
		// oldVersion 3 and newVersion 10, and each table must apply every step in between itself.
		ListTable.onUpgrade(database, oldVersion, newVersion);
		ContextTable.onUpgrade(database, oldVersion, newVersion);
		TaskTable.onUpgrade(database, oldVersion, newVersion);
		TaskitoTable.onUpgrade(database, oldVersion, newVersion);
		NotificationTable.onUpgrade(database, oldVersion, newVersion);
		UserTable.onUpgrade(database, oldVersion, newVersion);
		ListMembershipTable.onUpgrade(database, oldVersion, newVersion);
		TagTable.onUpgrade(database, oldVersion, newVersion);
	}

}
