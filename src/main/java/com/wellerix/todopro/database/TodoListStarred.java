package com.wellerix.todopro.database;

/** The built-in list of starred tasks. */
public class TodoListStarred extends TodoList
{
	private static TodoListStarred _sharedInstance = null;

	public static final String STARRED_LIST_ID = "9F6338F5-94C7-4B04-8E24-8F829STARRED";

	public static synchronized TodoListStarred sharedInstance()
	{
		if (_sharedInstance == null)
		{
			_sharedInstance = new TodoListStarred();
		}
		return _sharedInstance;
	}

	private TodoListStarred()
	{
		this.name = "Starred";
		this.list_id = STARRED_LIST_ID;
	}

	@Override
	public Boolean isSpecialItem()
	{
		return true;
	}
}
