/*
 * Builds the ordered user rows for UserPicker and binds each one to a user_picker_row with a name,
 * a cached icon and a check mark. The constructor fixes the row order once. getView then reads
 * users by position and compares each user's id with selectedUserId, which the dialog sets after
 * construction.
 */
package com.wellerix.todopro.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoList;
import com.wellerix.todopro.database.TodoListInbox;
import com.wellerix.todopro.database.TodoUser;
import com.wellerix.todopro.database.TodoUserAll;
import com.wellerix.todopro.database.TodoUserUnassigned;
import com.wellerix.todopro.data.remote.IconCacheHandler;

import java.util.ArrayList;

public class UserPickerAdapter extends BaseAdapter
{
    private LayoutInflater inflater = null;
    public ArrayList<TodoUser> users = new ArrayList<TodoUser>(); // of TodoUser
    public TodoList currentList = null;
    public Boolean assignMode = false;
    public String selectedUserId = null;

	public UserPickerAdapter(Context context, TodoList currentList, Boolean mode) 
	{
	    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    this.currentList = currentList;
	    // Only assign mode falls back to the inbox when no list is given; filter mode passes null
	    // on to allUsersForList.
	    if (mode && currentList == null)
	    {
	    	this.currentList = TodoListInbox.sharedInstance();
	    }
	    
	    users = TodoUser.allUsersForList(this.currentList);
	    // Removing and then inserting at index 0 puts the current user first, and only once,
	    // wherever allUsersForList had placed it.
	    users.remove(TodoUser.getMeUser());
	    users.add(0, TodoUser.getMeUser());

	    // Each insert at index 0 pushes earlier entries down. Filter mode ends as all, unassigned,
	    // me, then the rest; assign mode ends as unassigned, me, then the rest.
	    if (!mode)
	    {
	    	users.add(0, TodoUserUnassigned.sharedInstance());
		    users.add(0, TodoUserAll.sharedInstance());
	    }
	    else
	    {
	    	users.add(0, TodoUserUnassigned.sharedInstance());
	    }
	    
	} // Constructor<UserPickerAdapter>
	
	@Override
	public int getCount() 
	{
	    return users.size();
	} // getCount()

	@Override
	public Object getItem(int position) 
	{
	    return users.get(position);
	} // getItem(int)

	@Override
	public long getItemId(int position) 
	{
	    return position;
	} // getItemId(int)

	@Override
 	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    View vi=convertView;
	    if(convertView == null)
	    {
	        vi = inflater.inflate(R.layout.user_picker_row, null);
	    }
	    
	    ImageView userImage = (ImageView)vi.findViewById(R.id.user_image);
	    TextView userName = (TextView)vi.findViewById(R.id.user_name);
	    ImageView selectedImage = (ImageView)vi.findViewById(R.id.row_selected);
	    	    		
		TodoUser user = users.get(position);
			    
	    if (user != null)
	    {	
			if (user.name == null)
			{
				userName.setText("User with no name");
			}
			else
			{
				userName.setText(user.name);
			}

			// Icons come only from IconCacheHandler's cache, keyed by user_id; a cache miss shows
			// the unknown_user drawable.
			Bitmap userBitmap = null;
			userBitmap = IconCacheHandler.getCachedImage(user.user_id);
		       	    
			if (userBitmap == null)
			{
				userImage.setImageResource(R.drawable.unknown_user);
			}
	        else
	        {
	        	userImage.setImageBitmap(userBitmap);
			}

	    	// Selection is checked by id rather than by object, so a selectedUserId that matches
	    	// no row leaves every row unchecked.
	    	if (selectedUserId != null && selectedUserId.equals(user.user_id))
	    	{
	    		selectedImage.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
	    		selectedImage.setVisibility(View.INVISIBLE);
	    	}
	    	
	    } // if
		else
		{
			userName.setText("Invalid User");
			userImage.setImageResource(R.drawable.unknown_user);
			selectedImage.setVisibility(View.INVISIBLE);
		}

	    
	    return vi;
	   
	} // getView(int position, View convertView, ViewGroup parent)
	
} // UserPickerAdapter
