package com.wellerix.todopro.database;

/**
 * Shared pseudo-user standing for tasks with no assignee, matched by its fixed id.
 */
public class TodoUserUnassigned extends TodoUser {
	private static TodoUserUnassigned _sharedInstance = null;
	public static final String UNASSIGNED_USER_ID = "142F63FA-F450-4F0E-A5E4-E0UNASSIGNED";

	
	private TodoUserUnassigned() {
		name = "Unassigned";
		user_id = UNASSIGNED_USER_ID;
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized TodoUserUnassigned sharedInstance() {
		if (_sharedInstance == null) {
			_sharedInstance = new TodoUserUnassigned();
		}
		
		return _sharedInstance;
	}
}
