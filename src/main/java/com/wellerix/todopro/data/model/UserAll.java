/*
 * Lazily created singleton User named "All" with a fixed ID; synchronized sharedInstance ensures
 * concurrent first calls create one instance.
 */
package com.wellerix.todopro.data.model;

public final class UserAll extends User {

	public static final String ALL_USER_ID = "4BD35E04-8885-4546-8AC3-A42CCDCCEALL";
	
	public static synchronized UserAll sharedInstance() {
		if (_sharedInstance == null) {
			_sharedInstance = new UserAll();
		}
        return _sharedInstance;
	}
	
	private UserAll() {
		super();
		setName("All");
		setUser_id(ALL_USER_ID);
	}
	
	private static UserAll _sharedInstance = null;

}
