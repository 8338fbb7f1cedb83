package com.wellerix.todopro.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoList;
import com.wellerix.todopro.database.TodoUser;
import com.wellerix.todopro.database.TodoUserAll;
import com.wellerix.todopro.database.TodoUserUnassigned;
import com.wellerix.todopro.data.remote.IconCacheHandler;

public class UserPicker extends Dialog 
{
	protected UserPickerAdapter adapter;
	Boolean assignMode = false;
	public UserPickerListener listener;
	public TodoList currentList = null;
	public String selectedUserId = null;
		
	public interface UserPickerListener
	{
		public void onUserPicked(TodoUser user);
	} // <UserPickerListener>

	public UserPicker(Context context, Boolean mode) 
   	{
      	super(context);

        if (mode)
      	{
      		this.setTitle(R.string.assign_user_picker_title);
      	}
        else
      	{
        	this.setTitle(R.string.filter_user_picker_title);
      	}
		assignMode = mode;
		// An icon refresh is requested when the picker is built, before its rows ask
		// IconCacheHandler for cached images.
		IconCacheHandler.updateAllIcons();
      	
   	} // Constructor<UserPicker>
   	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.user_picker);
        
        final ListView userListView = (ListView)findViewById(R.id.user_listview);
    	adapter = new UserPickerAdapter(getContext(), currentList, assignMode);
    	// With no preselection, the check mark falls on the unassigned entry when assigning and on
    	// the all-users entry when filtering. Both entries are among the rows UserPickerAdapter
    	// builds for that mode.
    	if (assignMode)
    	{
	    	if (selectedUserId == null)
	    	{
	    		selectedUserId = TodoUserUnassigned.sharedInstance().user_id;
	    	}	    	
    	}
    	else
    	{
    		if (selectedUserId == null)
    		{
	    		selectedUserId = TodoUserAll.sharedInstance().user_id;
	    	}
    	}
		adapter.selectedUserId = selectedUserId;

    	userListView.setAdapter(adapter);
    	
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TodoUser user = (TodoUser)adapter.getItem(position);
				// A click with no listener still dismisses the dialog.
				if (user != null && listener != null)
				{
					listener.onUserPicked(user);
				}
				
				UserPicker.this.dismiss();
				
                return;
            }
        });

    } // onCreate

}
