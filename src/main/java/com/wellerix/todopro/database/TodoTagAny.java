/*
 * Lazily created single instance of a placeholder meaning any tag; getAllTags can list it, and
 * sqlFilterStringForTag recognises it by identity.
 */
package com.wellerix.todopro.database;

public class TodoTagAny extends TodoTag {
	public final static String ANY_TAG_ID = "658F2BCD-A3C0-402A-B6E1-44D70317BANY";
	private static TodoTagAny _sharedInstance = null;

	private TodoTagAny ()
	{
		name = "Any Tag";	
		tag_id = ANY_TAG_ID;
	}
	public static synchronized TodoTagAny sharedInstance()
	{
		if (_sharedInstance == null) {
			_sharedInstance = new TodoTagAny();
		}
		return _sharedInstance;
	}
}
