package com.wellerix.todopro.activity.lists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoList;

public class ListPicker extends DialogFragment 
{
	
	private ListAdapter listAdapter;
	public OnListPickedListener listener = null;
	public String selectedListId = null;
	
	public interface OnListPickedListener
	{
		public void onListPicked(TodoList list);
	} // OnListPickedListener
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	
	    builder.setTitle(R.string.list_picker_title);
	    
	    View view = getActivity().getLayoutInflater().inflate(R.layout.list_picker, null);
	    ListView listView = (ListView)view.findViewById(R.id.todolist_listview);
		listView.setSelector(R.drawable.abs__list_selector_holo_light);
	    listAdapter = new ListAdapter(getActivity());
	    // Both settings must come before any loading: picker mode removes the header offsets, and
	    // the include flag is read when reloadData fetches the lists.
	    listAdapter.isPicker = true;
		listAdapter.setIncludeSpecialLists(false);
	    listView.setAdapter(listAdapter);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A null holder is ignored, and the dialog then stays open.
				TodoListSelectionHolder listHolder = (TodoListSelectionHolder)listAdapter.getItem(position);
				if (listHolder != null)
			    {
					listHolder.selected = true;
					if (listener != null)
					{
						listener.onListPicked(listHolder.list);
					}
					ListPicker.this.getDialog().dismiss();
				}
            }
        });
	    
	    // Reloads explicitly so the holders are fresh each time the dialog is built, even if
	    // setAdapter already loaded them through getCount.
	    listAdapter.reloadData();

	    builder.setView(view);

		// Create the AlertDialog object and return it
		return builder.create();
	}
	
}
