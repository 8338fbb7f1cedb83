/*
 * A lazily created singleton sentinel named "No Context". Its id makes sqlFilterStringForContext
 * match NULL context_id, and getAllContexts always includes it.
 */
package com.wellerix.todopro.database;

public class TodoContextNone extends TodoContext{
	public final static String NONE_CONTEXT_ID = "";
	private static TodoContextNone _sharedInstance = null; 
	
	private TodoContextNone() {
		this.name = "No Context";
		this.context_id = NONE_CONTEXT_ID;
	}
	
	public static synchronized TodoContextNone sharedInstance(){
		if(_sharedInstance == null){
			_sharedInstance = new TodoContextNone();
		}
		return _sharedInstance;
	}

}
