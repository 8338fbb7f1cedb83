/*
 * Manages tags: the list comes from TagEditorAdapter, and a StringEditorDialog is opened to rename
 * a tag (on tap or through the context menu) or to create one through addContextPressed. The
 * editedTag field carries the tag an edit or delete applies to, from the moment it is chosen until
 * onTextEdited or the delete confirmation uses it; when it is null, the next saved text creates a
 * new tag. After each change the adapter reloads and redraws. The activity result is set to
 * cancelled on create and on navigating up.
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
import com.wellerix.todopro.database.TodoTag;

public class TagEditor extends SherlockFragmentActivity implements StringEditorDialog.TextEditorListener {
	/**
	 * Lets the anonymous listeners pass the activity as the editor's listener, since this inside
	 * them refers to the listener object.
	 */
	private TagEditor getOuter() {
		return this;
	}
	
	@Override
	public void onStart() {
		TodoProApp.onStartActivity();
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		TodoProApp.onStopActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_editor);
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.tag_any);
		actionBar.setTitle(R.string.tag_editor_title);
		ListView tagListView = (ListView)findViewById(R.id.tag_listview);
		adapter = new TagEditorAdapter(this);
		tagListView.setAdapter(adapter);
		tagListView.setOnCreateContextMenuListener(this);
		// Rows the adapter reports as disabled, positions 0 to 3, do not reach this listener.
		tagListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TodoTag tag = (TodoTag)adapter.getItem(position);
				if (tag != null) {
					editedTag = tag;
			    	StringEditorDialog textEditor = new StringEditorDialog();
			    	textEditor.title = getString(R.string.tag_name_editor_title);
			    	textEditor.stringHint = getString(R.string.tag_name_hint);
			    	// Pre-fills the current name; the editedTag set above is what onTextEdited
			    	// will rename.
			    	textEditor.string = editedTag.name;
			    	textEditor.listener = getOuter();
			    	textEditor.show(TagEditor.this.getSupportFragmentManager(), "editTag");
				}
			}
		});
		
		setResult(RESULT_CANCELED);
	}

	@Override 
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) { 
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				this.finish();
				handled = true;
				break;
			default:
		}
		
		return handled;
	}
	
	/**
	 * The group id marks the items added here, so onContextItemSelected ignores menu items from
	 * any other source.
	 */
	final static int TAG_MENU_GROUP_ID = 3;
	final static int MENU_EDIT = 0;
	final static int MENU_DELETE = 1;
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The cast holds because the menu listener is registered on the ListView, which supplies
		// adapter position info.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemIndex = info.position;
		TodoTag tag = (TodoTag)adapter.getItem(itemIndex);
		if (tag != null) {
			menu.setHeaderTitle(tag.name);
			menu.add(TAG_MENU_GROUP_ID, MENU_EDIT, 0, R.string.context_edit_menu);
			menu.add(TAG_MENU_GROUP_ID, MENU_DELETE, 0, R.string.context_delete_menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;
		if (menuItem.getGroupId() == TAG_MENU_GROUP_ID) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
			int itemIndex = info.position;
			final TodoTag tag = (TodoTag)adapter.getItem(itemIndex);
			if (tag != null) {
				// Set before the switch so that both the edit dialog's callback and the delete
				// confirmation act on this tag.
				editedTag = tag;
				switch (menuItem.getItemId()) {
		        case MENU_EDIT:
		        	StringEditorDialog textEditor = new StringEditorDialog();
		        	textEditor.title = getString(R.string.tag_name_editor_title);
		        	textEditor.stringHint = getString(R.string.tag_name_hint);
		        	textEditor.string = editedTag.name;
		        	textEditor.listener = getOuter();
		        	textEditor.show(getSupportFragmentManager(), "EditTag");
		            break;
		        case MENU_DELETE:
		            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		            alertDialogBuilder.setTitle(R.string.tag_delete_title);
		            alertDialogBuilder.setMessage(String.format(getString(R.string.tag_delete_prompt), tag.name));
		            // Not cancelable, so the user must choose yes or no.
		            alertDialogBuilder.setCancelable(false);
		            
		            alertDialogBuilder.setPositiveButton(R.string.prompt_yes, new DialogInterface.OnClickListener() {
		            	@Override
		            	public void onClick(DialogInterface dialog,int id) {
		            		// Deletes the tag held in editedTag, then clears it so that a later
		            		// text edit adds a new tag rather than renaming.
		            		TodoTag.deleteTag(editedTag);
		            		editedTag = null;
		            		adapter.reloadData();
		            		adapter.notifyDataSetChanged();
		            	}
		            });
		            alertDialogBuilder.setNegativeButton(R.string.prompt_no, null);
		            
		            AlertDialog alertDialog = alertDialogBuilder.create();
		            alertDialog.show();
		            break;
		        default:
				}
				// Any item in this group with a tag under it counts as handled, including unknown
				// item ids.
				handled = true;
			}
		}
		
		return handled;
	}

	public void addContextPressed(View view) {
		// A tag left over from a cancelled edit or delete must not be renamed
		editedTag = null;
    	StringEditorDialog textEditor = new StringEditorDialog();
    	textEditor.title = getString(R.string.tag_add_title);
    	textEditor.stringHint = getString(R.string.tag_name_hint);
    	textEditor.listener = this;
    	textEditor.show(getSupportFragmentManager(), "AddTag");
	}

	protected TagEditorAdapter adapter;
	protected TodoTag editedTag;

	@Override
	public void onTextEdited(int editorId, String newText) {
		// StringEditorDialog only calls this with non-empty trimmed text; the check keeps an empty
		// name from being stored if another caller does not.
		if (newText.length() > 0)
		{
			if (editedTag != null) {
				editedTag.name = newText;
				TodoTag.updateTag(editedTag);
				TodoTag.markAllAssociatedTasksDirty(editedTag.tag_id, null);
			}
			else {
				TodoTag newTag = new TodoTag();
				newTag.name = newText;
				TodoTag.addTag(newTag);
			}
			adapter.reloadData();
			adapter.notifyDataSetChanged();
			// Cleared so the next dialog result counts as a new tag unless a row is chosen again.
			editedTag = null;
		}
	}
}
