/*
 * A lazily created singleton sentinel named "All". sqlFilterStringForContext treats its id as no
 * filter, and it is placed first in lists and arrays.
 */
package com.wellerix.todopro.database;

public class TodoContextAll extends TodoContext{
	public final static String ALL_CONTEXT_ID =  "59FB1E4B-0E22-4DDB-9944-5AC87FC48ALL";
	private static TodoContextAll _sharedInstance = null; 
	
	private TodoContextAll() {
		this.name = "All";
		this.context_id = ALL_CONTEXT_ID;
	}
	
	public static synchronized TodoContextAll sharedInstance(){
		if(_sharedInstance == null){
			_sharedInstance = new TodoContextAll();
		}
		return _sharedInstance;
	}

}
