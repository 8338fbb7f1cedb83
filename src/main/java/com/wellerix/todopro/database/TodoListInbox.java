package com.wellerix.todopro.database;

/** The built-in list of tasks filed in no list. */
public class TodoListInbox extends TodoList
{
	private static TodoListInbox _sharedInstance = null;

	public static final String UNFILED_LIST_ID = "9F6338F5-94C7-4B04-8E24-8F829UNFILED";

	public static synchronized TodoListInbox sharedInstance()
	{
		if (_sharedInstance == null)
		{
			_sharedInstance = new TodoListInbox();
		}
		return _sharedInstance;
	}

	private TodoListInbox()
	{
		this.name = "Inbox";
		this.list_id = UNFILED_LIST_ID;
	}

	@Override
	public Boolean isSpecialItem()
	{
		return true;
	}
}
