/*
 * Supplies the built-in All list as a lazily created, synchronized singleton with a fixed id and
 * name, reporting itself special so removeListFromDatabase refuses it.
 */
package com.wellerix.todopro.database;

public class TodoListAll extends TodoList 
{
	private static TodoListAll _sharedInstance = null;

	public static final String ALL_LIST_ID = "9F6338F5-94C7-4B04-8E24-8F829F829ALL";

	
	public static synchronized TodoListAll sharedInstance() 
	{
		if (_sharedInstance == null) 
		{
			_sharedInstance = new TodoListAll();
		}
		return _sharedInstance;
	}

	private TodoListAll()
	{
		this.name = "All";
		this.list_id = ALL_LIST_ID;
	}
	
	@Override
	public Boolean isSpecialItem()
	{
		return true;
	}
}
