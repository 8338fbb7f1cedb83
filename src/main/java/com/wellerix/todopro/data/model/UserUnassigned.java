/*
 * Lazily created singleton User named "Unassigned" with a fixed ID constant; sharedInstance is
 * synchronized, so concurrent first calls still share one instance.
 */
package com.wellerix.todopro.data.model;

public class UserUnassigned extends User {

	public static final String UNASSIGNED_USER_ID = "142F63FA-F450-4F0E-A5E4-E0UNASSIGNED";

	public static synchronized UserUnassigned sharedInstance() {
		if (_sharedInstance == null) {
			_sharedInstance = new UserUnassigned();
		}
        return _sharedInstance;
	}
	
	private UserUnassigned() {
		super();
		setName("Unassigned");
		setUser_id(UNASSIGNED_USER_ID);
	}
	
	private static UserUnassigned _sharedInstance = null;

}
