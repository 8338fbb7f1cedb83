package com.wellerix.todopro.activity.lists;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoInvitation;
import com.wellerix.todopro.database.TodoObject;
import com.wellerix.todopro.database.TodoUser;
import com.wellerix.todopro.data.remote.IconCacheHandler;

import java.util.ArrayList;

public class ListSharingAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares one inflater; each constructor call replaces it with one
     * from the application context.
     */
    private static LayoutInflater inflater=null;
    public ArrayList<TodoObject> sharedObjects = null;
    /**
     * Adds the trailing add-person row, but only takes effect when sharedObjects is non-empty (see
     * getCount).
     */
    public Boolean showAddItem = false;

    public ListSharingAdapter() {
    	sharedObjects = new ArrayList<TodoObject>();
    	inflater = (LayoutInflater)TodoProApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
    	// An empty list yields zero rows even with showAddItem set, so the add row never appears
    	// on its own. Example: 3 objects with showAddItem true give 4 rows, the fourth at index 3
    	// being the add row.
    	int size = sharedObjects.size();
        if (size == 0) return 0;
    	
    	if (showAddItem) {
            return sharedObjects.size() + 1;
        } else {
            return sharedObjects.size();
        }
    }

    @Override
    public Object getItem(int position) {
    	// Positions at or past the end, such as the add row at index size, return null.
    	if (position < sharedObjects.size()) {
            return sharedObjects.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
    	return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
    	// The index equal to size is the add row (type 1) and every earlier index is a member row
    	// (type 0). This matches the two types declared above, so a recycled view is only ever
    	// handed back for a row of its own kind.
    	if (position == sharedObjects.size()) {
    		return 1;
    	}
    	
    	return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled view is reused as is; its layout already fits because getItemViewType keeps
        // the two row kinds apart.
        if(convertView == null) {
        	if (position == sharedObjects.size()) {
                vi = inflater.inflate(R.layout.generic_new_row, null);
            } else {
            	vi = inflater.inflate(R.layout.list_sharing_row, null);
            }
        }
        
        // Same test as getItemViewType: the row at index size is the add-person row.
        if (position == sharedObjects.size()) {
            TextView rowName = (TextView)vi.findViewById(R.id.row_name);
            rowName.setText(TodoProApp.getContext().getString(R.string.add_new_person));
        } else {
            ImageView userImage = (ImageView)vi.findViewById(R.id.user_image);
            TextView userName = (TextView)vi.findViewById(R.id.user_name);
            TextView userRole = (TextView)vi.findViewById(R.id.user_role);
            
            TodoObject member = sharedObjects.get(position);
            // An object that is neither a user nor an invitation leaves the recycled row's old
            // text and image in place.
            if (member instanceof TodoUser) {
            	TodoUser user = (TodoUser)member;

            	userName.setText(user.name);

                // Role value 2 shows the owner label; any other value falls to member.
                switch (user.user_role) {
                    case 2:
                        userRole.setText(TodoProApp.getContext().getString(R.string.role_owner));
                        break;

                    default:
                        userRole.setText(TodoProApp.getContext().getString(R.string.role_member));
                        break;
                }

                userRole.setTextColor(Color.GRAY);

                // Uses only an icon already in the cache, keyed by user id; with none cached, the
                // placeholder image is shown.
                Bitmap userBitmap = IconCacheHandler.getCachedImage(user.user_id);
                if (userBitmap == null) {
                    userImage.setImageResource(R.drawable.unknown_user);
                } else {
                    userImage.setImageBitmap(userBitmap);
                }
            } else if (member instanceof TodoInvitation) {
            	TodoInvitation invite = (TodoInvitation)member;
            	
            	userName.setText(invite.invitee);
            	userImage.setImageResource(R.drawable.unknown_user);

                // Invitations always use the placeholder image; invited_role 2 shows the pending
                // owner label, and anything else shows pending member.
                switch (invite.invited_role) {
                case 2:
                    userRole.setText(TodoProApp.getContext().getString(R.string.pending_owner));
                    break;

                default:
                    userRole.setText(TodoProApp.getContext().getString(R.string.pending_member));
                    break;
            }

            userRole.setTextColor(Color.GRAY);
            }
        }
        
        return vi;
    }
    
}
