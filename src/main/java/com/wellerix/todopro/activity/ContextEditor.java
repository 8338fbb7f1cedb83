/*
 * Lets the user rename, delete and add task contexts in a list backed by ContextEditorAdapter.
 * Tapping a row, or choosing Edit from its long-press menu, stores that context in editedContext
 * and opens a StringEditorDialog. Choosing Delete asks for confirmation first. The dialog reports
 * back through onTextEdited, which renames editedContext when it is set and otherwise creates a
 * new context, so adding depends on editedContext being null at that moment. After every change
 * the adapter reloads from the database and redraws.
 */
package com.wellerix.todopro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoContext;

public class ContextEditor extends SherlockFragmentActivity implements StringEditorDialog.TextEditorListener {

	/**
	 * The group id tags the items added in onCreateContextMenu, so onContextItemSelected handles
	 * only its own items; MENU_EDIT and MENU_DELETE are the item ids within that group.
	 */
	static final int CONTEXT_MENU_GROUP_ID = 3;
    static final int MENU_EDIT = 0;
    static final int MENU_DELETE = 1;
    protected ContextEditorAdapter adapter;
    /**
     * The context that the open name dialog or delete prompt acts on; null means the next accepted
     * text creates a new context instead of renaming one.
     */
    protected TodoContext editedContext;

	/**
	 * Returns this activity, so the anonymous click listener can hand the activity rather than
	 * itself to the dialog as its listener.
	 */
	private ContextEditor getOuter() {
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
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.context_editor);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.context_all);
		actionBar.setTitle(R.string.context_editor_title);
				
		ListView contextListView = (ListView) findViewById(R.id.context_listview);
		// The adapter loads its context list lazily, on the first getCount call.
		adapter = new ContextEditorAdapter(ContextEditor.this);
		contextListView.setAdapter(adapter);
		// Registering the activity makes onCreateContextMenu run on long presses of list rows.
		contextListView.setOnCreateContextMenuListener(this);
		
		contextListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include two header rows, so getItem maps the position and returns null
				// when it falls past the list; the adapter reports rows before position 4 as
				// disabled, so taps normally arrive only for custom contexts.
				TodoContext theContext = (TodoContext) adapter.getItem(position);
				
				if (theContext != null)
				{
					editedContext = theContext;
					
					StringEditorDialog textEditor = new StringEditorDialog();
					textEditor.title = ContextEditor.this.getString(R.string.context_name_editor_title);
		            textEditor.stringHint = ContextEditor.this.getString(R.string.context_name_hint);
		            textEditor.string = editedContext.name;
					// The listener is the activity, so the result arrives in onTextEdited with
					// editedContext already set to the tapped context.
					textEditor.listener = getOuter();
			        textEditor.show(getSupportFragmentManager(), "editContext");
				}				
			}
		});

        // This activity sets only RESULT_CANCELED, here and on Up, so the caller never receives an
        // OK result from it.
        setResult(RESULT_CANCELED);
    }
     
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledItemSelection = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            setResult(RESULT_CANCELED);
            finish();
            break;
        default:
            handledItemSelection = false;
            break;
        }
        return handledItemSelection;
    }
    
    public void onCreateContextMenu(ContextMenu menu, 
								    View v, 
								    ContextMenu.ContextMenuInfo menuInfo)
    {      
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemIndex = info.position;
        // info.position counts the header rows, so getItem maps it; when it maps past the list, no
        // items are added and the menu stays empty.
        TodoContext todoContext = (TodoContext)adapter.getItem(itemIndex);
        if (todoContext != null)
        {
            menu.setHeaderTitle(todoContext.name);

            menu.add(CONTEXT_MENU_GROUP_ID, MENU_EDIT, 0, R.string.context_edit_menu);
            menu.add(CONTEXT_MENU_GROUP_ID, MENU_DELETE, 0, R.string.context_delete_menu);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) 
    {   
    	boolean handledItemSelection = false;
        // Only items from this activity's group are handled; any other group returns false so the
        // framework can pass the item on.
        switch (menuItem.getGroupId()) 
        {
        case CONTEXT_MENU_GROUP_ID:
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
            int itemIndex = info.position;
            TodoContext todoContext = (TodoContext)adapter.getItem(itemIndex);
            if (todoContext != null)
            {
            	// Stored for both actions: the edit dialog's result and the delete confirmation
            	// both read editedContext, not this local variable.
            	editedContext = todoContext;
            	switch (menuItem.getItemId()) 
            	{
	                case MENU_EDIT:
	                {
	                    StringEditorDialog textEditor = new StringEditorDialog();
	                    textEditor.title = ContextEditor.this.getString(R.string.context_name_editor_title);
	                    textEditor.stringHint = getString(R.string.context_name_hint);
	                    textEditor.string = editedContext.name;
	                    textEditor.listener = this.getOuter();
	                    textEditor.show(getSupportFragmentManager(), "EditContext");
	
	                    break;
	                }
	                case MENU_DELETE:
	                {
	                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	
	                    alertDialogBuilder.setTitle(R.string.context_delete_title);
	                    // The context name is substituted into the resource's format string.
	                    alertDialogBuilder.setMessage(String.format(getString(R.string.context_delete_prompt), todoContext.name));
	                    // Not cancelable, so the prompt closes only through Yes or No; No has no
	                    // listener and leaves the list unchanged.
	                    alertDialogBuilder.setCancelable(false);
	                    alertDialogBuilder.setPositiveButton(R.string.prompt_yes, new DialogInterface.OnClickListener() 
	                    {
                            @Override
                            public void onClick(DialogInterface dialog, int id) 
                            {
                            	// Deletes the context captured when the menu item was chosen, then
                            	// clears it so a later add is not taken as a rename.
                            	TodoContext.deleteContext(ContextEditor.this.editedContext);
                            	ContextEditor.this.editedContext = null;
                            	
                            	adapter.reloadData();
	                	        adapter.notifyDataSetChanged();
                            }
	                    });
	                    alertDialogBuilder.setNegativeButton(R.string.prompt_no,null);
	                    AlertDialog alertDialog = alertDialogBuilder.create();
	                    alertDialog.show();
	                    
	                    break;
	                }
            	}
        		// Set inside the null check, so a menu item whose row maps to no context reports
        		// false.
        		handledItemSelection = true;
            }
            
        default:
        	break;
        }

        return handledItemSelection;
    }

    /**
     * Opens the name dialog with no preset text; onTextEdited creates a new context only if
     * editedContext is null when the text comes back. The view argument is unused.
     */
    public void addContextPressed(View view) {
        editedContext = null;
        StringEditorDialog textEditor = new StringEditorDialog();
        textEditor.title = ContextEditor.this.getString(R.string.context_add_title);
        textEditor.stringHint = getString(R.string.context_name_hint);
        textEditor.listener = this;
        textEditor.show(getSupportFragmentManager(), "AddContext");
    }

	@Override
    public void onTextEdited(int editorId, String text) {
        // Empty text is ignored entirely: nothing is saved, the list is not reloaded and
        // editedContext keeps its value.
        if (text.length() > 0)
        {
            if (editedContext != null)
            {
                editedContext.name = text;
                editedContext.dirty = true;
                
                TodoContext.updateContext(editedContext);
            }
            else
            {
            	TodoContext newContext = new TodoContext();
            	newContext.name = text;
                newContext.dirty = true;
                
                TodoContext.addContext(newContext);
            }
            
        	// reloadData replaces the adapter's list from the database and notifyDataSetChanged
        	// makes the ListView redraw with it; clearing editedContext afterwards returns the
        	// editor to add mode.
        	adapter.reloadData();
	        adapter.notifyDataSetChanged();
	        editedContext = null;
        }
    }
}
