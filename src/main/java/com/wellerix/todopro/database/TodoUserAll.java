package com.wellerix.todopro.database;

/**
 * Shared pseudo-user standing for all users, with a fixed id that is not stored in the users table
 * by this code.
 */
public class TodoUserAll extends TodoUser {
	private static TodoUserAll _sharedInstance = null;
	public static final String ALL_USER_ID = "4BD35E04-8885-4546-8AC3-A42CCDCCEALL";
	
	private TodoUserAll() {
		name = "All";
		user_id = ALL_USER_ID;
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized TodoUserAll sharedInstance() {
		if (_sharedInstance == null) {
			_sharedInstance = new TodoUserAll();
		}
		
		return _sharedInstance;
	}
}
