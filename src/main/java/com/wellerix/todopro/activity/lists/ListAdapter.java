package com.wellerix.todopro.activity.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.activity.tasks.BadgeCountView;
import com.wellerix.todopro.activity.tasks.TodoListDrawable;
import com.wellerix.todopro.database.TodoContext;
import com.wellerix.todopro.database.TodoList;
import com.wellerix.todopro.database.TodoListAll;
import com.wellerix.todopro.database.TodoListFocus;
import com.wellerix.todopro.database.TodoListInbox;
import com.wellerix.todopro.database.TodoListStarred;
import com.wellerix.todopro.database.TodoUser;
import com.wellerix.todopro.util.ColorFactory;

public class ListAdapter extends BaseAdapter
{
    private LayoutInflater inflater = null;
    /**
     * Position five is the custom header's slot, which leaves positions 1 to 4 for the rows
     * between the two headers.
     */
    private static int CUSTOM_LIST_HEADER_POS = 5;
    private TodoListSelectionHolder[] allLists;
    public Boolean isPicker = false;
    public Boolean filterCounts = false;
    private Boolean dropDownMode = false;
    private Boolean includeSpecialLists = true;
    
	public ListAdapter(Context context) 
	{
	    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	} // constructor<ListAdapter>
	
	/**
	 * Rebuilds every holder from scratch, so selected flags and stored views on earlier holders
	 * are dropped. The includeSpecialLists value at call time decides which lists come back.
	 */
	public void reloadData()
	{
		TodoList[] lists = TodoList.getAllLists(false, includeSpecialLists);
		allLists = new TodoListSelectionHolder[lists.length];
		TodoListSelectionHolder holder = null;
		for (int x = 0; x < lists.length; x++)
		{
			holder = new TodoListSelectionHolder();
			holder.list = lists[x];
			allLists[x] = holder;
		}
	} // reloadData()

	/**
	 * Worked example in sectioned mode: 0 stays 0, 1 to 4 become 0 to 3, and 6 becomes 4 because
	 * both headers are skipped. In picker mode, positions pass through unchanged.
	 */
	public int realPosition(int pos)
	{
		int position = pos;
		if (isPicker == false) // if it is one of the "special" adapters, we'll need to take into account the headers so the positions map correctly
		{
			if (position == 0) // special lists header
			{
				position = 0;
			}
			else if (position < CUSTOM_LIST_HEADER_POS)
			{
				position--;
			}
			else
			{
				position-=2;
			}
		}
		return position;
	} // realPosition(int)
	
	public void setDropDownMode(Boolean isDropDown)
	{
		this.dropDownMode = isDropDown;
	} // setDropDownMode(Boolean)
	
	public void setIncludeSpecialLists(Boolean includeSpecialLists)
	{
		this.includeSpecialLists = includeSpecialLists;
	} // setIncludeSpecialLists(Boolean)
	
	public TodoListSelectionHolder[] getHolders()
	{
		return allLists;
	}
	
	@Override
	public int getCount() 
	{
		// The first getCount call loads the data, so later calls on getItem and getView find
		// allLists filled in.
		if (allLists == null)
		{
			reloadData();
		}
		
		return isPicker ? allLists.length : (allLists.length + 2); // add headers if its the "tabbed" view, ignore if picker
	} // getCount()
	
	@Override
	public Object getItem(int position) 
	{
		int thePosition = realPosition(position);
		return thePosition == allLists.length ? null : allLists[realPosition(position)] ; // return null since this is always the "footer"
	} // getItem(int)

	@Override
	public long getItemId(int position) 
	{
	    return position;
	}
	
	@Override
	public boolean isEnabled(int position)
	{	
		// Header positions are reported as disabled, so the list view does not treat them as
		// clickable rows; picker mode enables every position.
		boolean enabled = true;
		if (!isPicker) // if this is the "tabbed" view (ie not picker)
		{
			if (position == 0 || position == CUSTOM_LIST_HEADER_POS)
			{
				enabled = false;
			}
			else if (position == allLists.length + 2)
			{
				enabled = false;
			}
		}
		return enabled;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) 
	{
		return getFullView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount()
	{
		// Two view types keep header rows and list rows in separate recycling pools. getFullView
		// relies on this because it only picks a layout when convertView is null. Picker mode uses
		// one type for all rows.
		return isPicker ? 1 : 2;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		int viewType = 0;
		if (!isPicker)
		{
			if (position != 0 && position != CUSTOM_LIST_HEADER_POS) // if this is not a Header view
			{
				viewType = 1;
			}

		}
		return viewType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Drop-down mode shows only the name in the closed spinner, while getDropDownView always
		// supplies the full row.
		return dropDownMode ? getNameOnlyView(position, convertView, parent) : getFullView(position, convertView, parent);
	}

	private View getNameOnlyView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		
		if (allLists != null)
		{
			if(convertView == null)
			{
				vi = inflater.inflate(R.layout.task_view_spinner_title, null);
			}
			TextView name = (TextView)vi.findViewById(R.id.list_name);
			
			// Unlike getFullView, this path has no header check, so every position is looked up
			// through realPosition.
			TodoListSelectionHolder holder = allLists[realPosition(position)];
			TodoList list = holder.list;
			name.setText(list.name);
		}

	    return vi;
	    
	} // getNameOnlyView(int, View, ViewGroup)
	
	private View getFullView(int position, View convertView, ViewGroup parent) 
	{
	    View vi = convertView;
	    
	    if (allLists != null)
		{
		    if(convertView == null)
		    {
		    	if (isPicker == false && (position == 0 || position == CUSTOM_LIST_HEADER_POS))
		    	{
		    		vi = inflater.inflate(R.layout.lists_view_header_row, null);
		    	}
		    	else if (isPicker)
		    	{
		    		vi = inflater.inflate(R.layout.list_picker_row, null);
		    	}
		    	else
		    	{
		    		vi = inflater.inflate(R.layout.lists_view_row, null);
		    	}
		    }
	
		    // Header rows are filled with section text, and the add button shows only on the
		    // custom-lists header.
		    if (isPicker == false && (position == 0 || position == CUSTOM_LIST_HEADER_POS))
		    {
		    	TextView name = (TextView)vi.findViewById(R.id.section_name);
		    	ImageButton addList = (ImageButton)vi.findViewById(R.id.add_custom_list_button);
		    	if (position == 0)
		    	{
		    		name.setText("STANDARD LISTS");
		    		addList.setVisibility(View.GONE);
		    	}
		    	else
		    	{
		    		name.setText("CUSTOM LISTS");
		    		if (isPicker)
		    		{
		    			addList.setVisibility(View.GONE);
		    		}
		    		else
		    		{
		    			addList.setVisibility(View.VISIBLE);
		    		}
		    	}
		    }
		    else
		    {
		    	TextView name = (TextView)vi.findViewById(R.id.list_name);
		    	ImageView listImage = (ImageView)vi.findViewById(R.id.list_image);
		    	BadgeCountView badgeCount = (BadgeCountView)vi.findViewById(R.id.list_badge_count);
		    	
		    	TodoListSelectionHolder holder = allLists[realPosition(position)];
		    	TodoList list = holder.list;
		    	name.setText(list.name);
				
				// The holder keeps the row it was last bound to, and the custom-list icon below
				// takes its resources from that view.
				holder.view = vi;
				
				if (holder.list == TodoListAll.sharedInstance())
				{
					listImage.setImageResource(R.drawable.list_type_all);
				}
				else if (holder.list == TodoListInbox.sharedInstance())
				{
					listImage.setImageResource(R.drawable.list_type_inbox);
				}
				else if (holder.list == TodoListStarred.sharedInstance())
				{
					listImage.setImageResource(R.drawable.list_type_starred);
				}
				else if (holder.list == TodoListFocus.sharedInstance())
				{
					listImage.setImageResource(R.drawable.list_type_focus);
				}
				else
				{
					int userCount = TodoUser.userCountForList(list);
					int resourceId;
					if (userCount > 0)
					{
						resourceId = R.drawable.list_type_normal_shared;
					}
					else
					{
						resourceId = R.drawable.list_type_normal;
					}
	
					TodoListDrawable listDrawable = TodoListDrawable.makeTodoListDrawable(holder.view.getResources(), resourceId);
					listDrawable.setColor(ColorFactory.INSTANCE.parse(holder.list.color));
					listImage.setImageDrawable(listDrawable);
				}
		    	
		    	// Counts are queried only when the row's layout contains a badge view.
		    	if (badgeCount != null)
		    	{
		            TodoUser todoUser = null;
		            TodoContext todoContext = null;

		    		// Without filterCounts, the user and context stay null in the count queries;
		    		// the current tags are passed either way.
		    		if (filterCounts)
		    		{
				        todoUser = TodoProApp.getCurrentUser();
				        todoContext = TodoProApp.getCurrentTodoContext();
		    		}

		            // Counts are recomputed on every bind and stored on the list itself. The query
		            // with the true flag fills cachedOverdueSubtaskCount and the alternate badge
		            // number.
		            list.cachedSubtaskCount = TodoList.taskCountForList(list, false, todoContext, todoUser, TodoProApp.getCurrentTags(), null, null, null);
			    	badgeCount.setBadgeNumber(list.cachedSubtaskCount);

			    	list.cachedOverdueSubtaskCount = TodoList.taskCountForList(list, true, todoContext, todoUser, TodoProApp.getCurrentTags(), null, null, null);
			    	badgeCount.setAltBadgeNumber(list.cachedOverdueSubtaskCount);
		    	}
		    }
		}

	    return vi;
	   
	} // getFullView(int, View, ViewGroup)
}
