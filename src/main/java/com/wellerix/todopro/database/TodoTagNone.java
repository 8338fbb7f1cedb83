/*
 * Lazily created single instance of a placeholder meaning no tag; when used alone,
 * sqlFilterStringForTag turns it into a filter for tasks with no associations.
 */
package com.wellerix.todopro.database;

public class TodoTagNone extends TodoTag {
	public final static String NONE_TAG_ID = "E64B548B-5760-45B0-B40A-2F08161FNONE";
	private static TodoTagNone _sharedInstance = null;

	private TodoTagNone ()
	{
		name = "No Tag";	
		tag_id = NONE_TAG_ID;
	}
	public static synchronized TodoTagNone sharedInstance()
	{
		if (_sharedInstance == null) {
			_sharedInstance = new TodoTagNone();
		}
		return _sharedInstance;
	}
}
