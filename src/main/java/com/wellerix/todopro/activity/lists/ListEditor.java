package com.wellerix.todopro.activity.lists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.activity.ColorPicker;
import com.wellerix.todopro.activity.tasks.ColorSphereView;
import com.wellerix.todopro.database.TodoList;
import com.wellerix.todopro.util.ColorFactory;

public class ListEditor extends SherlockFragmentActivity implements ColorPicker.ColorPickerListener 
{
	public static final String TODO_LIST_ID = "com.wellerix.todopro.TODO_LIST_ID";
	private TodoList originalList; // this can be null
	private TodoList editingList; // this is never null
	
	/**
	 * Lets the anonymous click listeners below pass the activity itself, since "this" inside them
	 * is the listener object.
	 */
	protected ListEditor getOuter()
	{
		return this;
	}
	
	@Override
	public void onStart()
	{
		TodoProApp.onStartActivity();
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		TodoProApp.onStopActivity();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.list_editor);

	    ActionBar actionBar = this.getSupportActionBar();
       	// Hides the title, home and logo and shows only the custom bar view holding the done and
       	// cancel buttons, which findViewById finds once setCustomView has run.
       	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_USE_LOGO);
       	
	    View customActionBarView = this.getLayoutInflater().inflate(R.layout.task_editor_actionbar, null, true);
	    ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
	    actionBar.setCustomView(customActionBarView, lp);
		actionBar.setDisplayShowCustomEnabled(true);

		View doneButton = this.findViewById(R.id.actionbar_done);
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				doneButtonPressed(v);
			} // onClick
		});

		View cancelButton = this.findViewById(R.id.actionbar_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				cancelButtonPressed(v);
			} // onClick
		});
		
		Intent intent = getIntent();
		String listId = intent.getStringExtra(TODO_LIST_ID);
		EditText nameEditText = (EditText)findViewById(R.id.edit_list_name);
		
		ColorSphereView colorSphere = (ColorSphereView)findViewById(R.id.list_color_sphere);
		   
		if (listId != null)
		{
			// A lookup that finds nothing leaves originalList null, so pressing done later adds a
			// new list instead of updating one.
			this.originalList = TodoList.todoListForListId(listId);
			if (this.originalList != null)
			{
				// Editing works on the loaded object itself, so every change made here goes into
				// that same instance before updateList receives it.
				this.editingList = this.originalList;
				
				nameEditText.setText(editingList.name);
				// Renaming is blocked for this one fixed list id, but its color can still be
				// changed.
				if (originalList.list_id.equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED"))
				{
					nameEditText.setEnabled(false);
				}
			}
		}
		else
		{
			// Focus for keyboard entry is requested only when creating a new list.
			nameEditText.setFocusableInTouchMode(true);
			nameEditText.requestFocus();
		}
		
		if (this.editingList == null)
		{
			this.editingList = new TodoList();
		}
		
		View listColorButton = findViewById(R.id.list_color_button);
		listColorButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				ColorPicker dialog = new ColorPicker(getOuter());
				dialog.listener = getOuter();
				dialog.show();
			}	
		});
		
		// A list without a color leaves the sphere at the view's own default.
		if (this.editingList.color != null)
		{
			colorSphere.setColor(ColorFactory.INSTANCE.parse(this.editingList.color));
		}
		
	} // onCreate(Bundle)
	
	public void changeListColorPressed(View view)
	{
		this.showNotImplemented("Change List Color");
	}

	public void changeListSharingPressed(View view)
	{
		this.showNotImplemented("Change List Sharing");
	}
	
	public void showNotImplemented(String featureName)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Feature not implemented");
	
		alertDialogBuilder.setMessage("The feature \"" + featureName + "\" has not yet been implemented but will be coming soon.");
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setPositiveButton("Close",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) 
			{
			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onColorPicked(int color) 
	{
		ColorSphereView colorSphere = (ColorSphereView)findViewById(R.id.list_color_sphere);
		colorSphere.setColor(color);
		// The color is held as a string on editingList and reaches the store only when done is
		// pressed.
		editingList.color = ColorFactory.INSTANCE.getColorString(color);
	} // onColorPicked(int)
	
	public void doneButtonPressed(View view)
	{
		EditText editText = (EditText)findViewById(R.id.edit_list_name);
		String listName = editText.getText().toString().trim();
		// An empty or all-space name leaves the list's existing name unchanged.
		if (listName.length() > 0)
		{
			this.editingList.name = listName;
		} // listName.length() > 0
		
		// The list is marked dirty on every save, even when nothing was edited.
		this.editingList.dirty = true;
		// RESULT_OK is set only when the store reports success. Otherwise the activity still
		// finishes, returning the default canceled result.
		if (this.originalList == null)
		{
			if (TodoList.addList(this.editingList))
			{
				this.setResult(RESULT_OK);
			}
		}
		else
		{
			if (TodoList.updateList(this.editingList))
			{
				this.setResult(RESULT_OK);
			}
		}
		
		this.finish();
	} // doneButtonPressed(View)
	public void cancelButtonPressed(View view)
	{
		finish();
	} // cancelButtonPressed(View)
	
} // ListEditor
