/*
 * Shows the user's lists in a list view backed by ListAdapter, with a non-selectable footer, and
 * makes a tapped list the app's current list. Local broadcasts about sync, tasks, lists, the
 * current user, context, tags and database erasure each trigger a full adapter reload. A long
 * press offers Edit, Share and Delete. Delete first asks the service for the caller's role and
 * member counts, then offers delete or leave in a dialog. The chosen action runs as a second
 * background task that, on success, removes the list from the local database.
 */
package com.wellerix.todopro.activity.lists;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoList;
import com.wellerix.todopro.database.TodoUser;
import com.wellerix.todopro.sync.TDOConnectionException;
import com.wellerix.todopro.sync.TDOService;

import org.json.JSONException;
import org.json.JSONObject;

public class TodoListsFragment extends SherlockListFragment {
	
	/**
	 * Created in onCreateView; the receivers and menu handlers use it, so they rely on the view
	 * having been created.
	 */
	private ListAdapter listAdapter;
	
	// Menus
	static final int LIST_MENU_GROUP_ID = 2;
    /**
     * Item ids within LIST_MENU_GROUP_ID. onContextItemSelected ignores items from other groups,
     * so these ids only need to be unique inside that group.
     */
    static final int MENU_EDIT = 1;
    static final int MENU_SHARE = MENU_EDIT + 1;
    static final int MENU_DELETE = MENU_SHARE + 1;
	
	/**
	 * Holds the most recent prompter. Each Delete choice replaces it with a new task, since an
	 * AsyncTask can be executed only once.
	 */
	private DeleteListPrompter mDeleteListPrompter = null;						// Async task that prompts for list delete.
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		
		// Returning null here also skips the receiver registration and adapter setup below.
		if (container == null) {
			// We have different layout, and the fragment is not showing, so just return null
			return null;
		}
		else {
			view = inflater.inflate(R.layout.lists_view, container, false);
		}
		
		// The list fragment looks up its list under android.R.id.list, so the selector and the
		// removed divider are applied to that view.
		final ListView listView = (ListView)view.findViewById(android.R.id.list);
		listView.setSelector(R.drawable.abs__list_selector_holo_light);
		listView.setDivider(null);
	    
		View footerView = inflater.inflate(R.layout.lists_view_footer, null, false);
		// Added with isSelectable false, so taps on the footer are not treated as list selections.
		listView.addFooterView(footerView, null, false);
		
	    // Broadcast receivers for sync and data changes
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brTodoDBErased, new IntentFilter("todo-db-erased"));
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brSyncFinished, new IntentFilter("todo-sync-finished"));
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brSyncError, new IntentFilter("todo-sync-error"));
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brTaskChanged, new IntentFilter("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT"));
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brListChanged, new IntentFilter("com.wellerix.todopro.TODO_LIST_CHANGE_INTENT"));
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brCurrentUserChanged, new IntentFilter("current-todo-user-changed"));
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brCurrentContextChanged, new IntentFilter("current-todo-context-changed"));
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brCurrentTagsChanged, new IntentFilter("current-todo-tags-changed"));
	    
	    // Enables the long-press menu that onCreateContextMenu builds.
	    registerForContextMenu(listView);
	    
	    listAdapter = new ListAdapter(getActivity());
    	listAdapter.filterCounts = true;
        setListAdapter(listAdapter);
	    
	    return view;
	}
	
	@Override
    public void onDestroy() {
	    // Unregisters the same eight receivers registered in onCreateView. A receiver added there
	    // must also be removed here, or the broadcast manager keeps holding it after the fragment
	    // is gone.
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brTodoDBErased);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brSyncFinished);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brSyncError);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brTaskChanged);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brListChanged);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brCurrentUserChanged);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brCurrentContextChanged);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brCurrentTagsChanged);
	    super.onDestroy();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		TodoListSelectionHolder listHolder = (TodoListSelectionHolder) listAdapter.getItem(position);
		if (listHolder != null) {
			TodoProApp.setCurrentList(listHolder.list, true);
		}
	}
    
    /*8***************************************************************
    syncReload
    *****************************************************************/
    private void syncReload(Intent intent) {
    	// Reloads the adapter's data and then notifies the view so it redraws. The intent is not
    	// read, so every receiver below causes the same full reload.
    	listAdapter.reloadData();
    	listAdapter.notifyDataSetChanged();
    }
	
	/*8***************************************************************
    BROADCAST RECEIVERS
    *****************************************************************/
    
    private BroadcastReceiver brSyncFinished = new BroadcastReceiver(){
        // Each receiver only forwards to syncReload; they differ only in the broadcast action they
        // were registered for.
        @Override
        public void onReceive(Context context, final Intent intent) {
        	syncReload(intent);
        }
    };
    
    private BroadcastReceiver brSyncError = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, final Intent intent) {
        	syncReload(intent);
        }
    };
    
    private BroadcastReceiver brTaskChanged = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, final Intent intent) {
        	syncReload(intent);
        }
    };
    
    private BroadcastReceiver brListChanged = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, final Intent intent) {
        	syncReload(intent);
        }
    };
    
    private BroadcastReceiver brCurrentUserChanged = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, final Intent intent) {
        	syncReload(intent);
        }
    };
    
    private BroadcastReceiver brCurrentContextChanged = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, final Intent intent) {
        	syncReload(intent);
        }
    };
    
    private BroadcastReceiver brCurrentTagsChanged = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, final Intent intent) {
        	syncReload(intent);
        }
    };
    
    private BroadcastReceiver brTodoDBErased = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, final Intent intent) {
        	syncReload(intent);
        }
    };
	
	/*8***************************************************************
    Show Context Menu
    *****************************************************************/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast holds because the menu was registered on the ListView, which supplies
        // AdapterContextMenuInfo carrying the pressed row's position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int itemIndex = info.position;
        
        // A null holder, or a list whose id equals the first constant, adds no items at all.
        TodoListSelectionHolder listHolder = (TodoListSelectionHolder) listAdapter.getItem(itemIndex);
    	if (listHolder != null) {
    		TodoList list = listHolder.list;
    		
    		if (!list.list_id.equals("9F6338F5-94C7-4B04-8E24-8F829F829ALL"))
    		{
    			menu.setHeaderTitle(list.name);
			    menu.add(LIST_MENU_GROUP_ID, MENU_EDIT, 0, "Edit");
			    // A list whose id equals the second constant gets Edit and Delete but no Share.
			    if (!list.list_id.equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED")) {
				    menu.add(LIST_MENU_GROUP_ID, MENU_SHARE, 0, "Share");
			    }
			    menu.add(LIST_MENU_GROUP_ID, MENU_DELETE, 0, "Delete");
    		}
    	}
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
    	// Stays false for items outside LIST_MENU_GROUP_ID or rows with no list holder, which lets
    	// other handlers receive the selection.
    	boolean result = false;

    	if (menuItem.getGroupId() == LIST_MENU_GROUP_ID) {
	        // Reads the position again from the menu item's info, because the menu was built for
	        // the row that was long-pressed.
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
	        int itemIndex = info.position;
	        TodoListSelectionHolder listHolder = (TodoListSelectionHolder) listAdapter.getItem(itemIndex);
	        if (listHolder != null) {
	    		TodoList list = listHolder.list;
				switch (menuItem.getItemId()) {
				case MENU_EDIT:
				    // The editor and sharing screens both receive the list by id under the same
				    // extra key.
				    Intent intent = new Intent(getActivity(), ListEditor.class);
				    intent.putExtra("com.wellerix.todopro.TODO_LIST_ID", list.list_id);
				    startActivity(intent);
					break;

				case MENU_SHARE:
					Intent shareIntent = new Intent(getActivity(), ListSharing.class);
					shareIntent.putExtra("com.wellerix.todopro.TODO_LIST_ID", list.list_id);
					startActivity(shareIntent);
					break;

				case MENU_DELETE:
					// Deletion starts with a lookup of the caller's role and member counts, not
					// with the delete itself.
					mDeleteListPrompter = new DeleteListPrompter();
					mDeleteListPrompter.todoList = list;
					mDeleteListPrompter.execute((Void) null);
					
					break;
				}
				
				// Reports the item as handled for any item in the group once a list is found, even
				// when the item id matches no case.
				result = true;
    		}
	    }

		return result;
    }
    
    /**
	 * Represents an asynchronous delete list prompter task.
	 */
	public class DeleteListPrompter extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Must be set before execute; it is read on both the background thread and the UI thread.
		 */
		public TodoList todoList = null;

		private ProgressDialog progressDialog;

		private JSONObject deleteListInfo = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Indeterminate dialog that stays up until onPostExecute or onCancelled dismisses it.
			progressDialog = ProgressDialog.show(getActivity(), null, "Connecting...", true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Only a TDOConnectionException maps to false. A successful call can still leave
				// deleteListInfo null, and onPostExecute then shows nothing.
				deleteListInfo = TDOService.sharedInstance().getDeleteListInfo(todoList);
			} catch (TDOConnectionException e) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Dismissed before the activity check, so the dialog never outlives the task.
			progressDialog.dismiss();

			// Dialogs need a live activity; if the fragment is detached or the activity is
			// finishing, the result is dropped.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			if (success) {
				if (deleteListInfo != null) {

					try {
						// Get list info
						int userRole = deleteListInfo.getInt("role");
						int memberCount = deleteListInfo.getInt("people_count");
						int ownerCount = deleteListInfo.getInt("owner_count");

						// Show an alert accordingly
						if (userRole == 2) {
							// Role 2 is the value the sharing adapter labels as owner. With
							// people_count 1 the caller is the only member, so a plain
							// confirmation leads straight to DeleteListHandler.
							if (memberCount == 1) {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
								alertDialogBuilder.setTitle("Delete List");
								alertDialogBuilder.setMessage("Are you sure you want to delete the list \"" + todoList.name + "\"?");
								alertDialogBuilder.setCancelable(false);
								alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										DeleteListHandler delListHandler = new DeleteListHandler();
										delListHandler.todoList = todoList;
										delListHandler.execute((Void) null);
									}
								});
								alertDialogBuilder.setNegativeButton("No", null);

								AlertDialog alertDialog = alertDialogBuilder.create();

								// show it
								alertDialog.show();
							} else {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
								alertDialogBuilder.setTitle("Delete List");
								alertDialogBuilder.setCancelable(false);

								// Example: people_count 3 and owner_count 2 reach this branch,
								// where the caller can leave through RemoveUserHandler while
								// another owner remains. With owner_count 1, the else branch shows
								// a Manage Members button instead.
								if (ownerCount > 1) {
									alertDialogBuilder.setMessage("There are other members using this list. You may leave the list or remove all other members from the list and then delete it.");
									alertDialogBuilder.setPositiveButton("Leave List", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											// LEAVE LIST
											TodoUser meUser = TodoUser.getMeUser();
											// If no current user is found, choosing Leave List
											// does nothing.
											if (meUser != null) {
												RemoveUserHandler removeUserHandler = new RemoveUserHandler();
												removeUserHandler.todoUser = meUser;
												removeUserHandler.todoList = todoList;
												removeUserHandler.execute((Void) null);
											}
										}
									});
									alertDialogBuilder.setNegativeButton("Cancel", null);
								} else {
									alertDialogBuilder.setMessage("There are other members using this list. You may assign another owner and leave the list or remove all other members from the list and then delete it.");
									alertDialogBuilder.setPositiveButton("Manage Members", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											// MANAGE MEMBERS
										}
									});
									alertDialogBuilder.setNegativeButton("Cancel", null);
								}

								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder.create();

								// show it
								alertDialog.show();
							}
						} else {
							// Any role other than 2 can only leave the list; this path never
							// deletes it for the other members.
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
							alertDialogBuilder.setTitle("Delete List");
							alertDialogBuilder.setMessage("Are you sure you want to leave this list? All tasks will be removed from your device?");
							alertDialogBuilder.setCancelable(false);
							alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// LEAVE LIST
									TodoUser meUser = TodoUser.getMeUser();
									if (meUser != null) {
										RemoveUserHandler removeUserHandler = new RemoveUserHandler();
										removeUserHandler.todoUser = meUser;
										removeUserHandler.todoList = todoList;
										removeUserHandler.execute((Void) null);
									}
								}
							});
							alertDialogBuilder.setNegativeButton("No", null);

							AlertDialog alertDialog = alertDialogBuilder.create();

							// show it
							alertDialog.show();
						}
					} catch (JSONException e) {
					}
				}
			} else {
				// Reached only when the connection failed; success with null info shows no dialog
				// at all.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setTitle("Delete List Failed");
				alertDialogBuilder.setMessage("Unable to communicate with Todo Cloud service to delete the list: \"" + todoList.name + "\"");
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}
		}

		@Override
		protected void onCancelled() {
			// AsyncTask calls onCancelled instead of onPostExecute after a cancel, so the dialog
			// must be dismissed here as well.
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Represents an asynchronous delete list task.
	 */
	public class DeleteListHandler extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Must be set before execute; it is passed to the service and, on success, to local
		 * removal.
		 */
		public TodoList todoList = null;

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Follows the same pattern as the prompter: the dialog is shown here and dismissed
			// first thing in onPostExecute or onCancelled.
			progressDialog = ProgressDialog.show(getActivity(), null, "Removing list...", true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Returns the service's own Boolean result; a connection error becomes false.
				return TDOService.sharedInstance().deleteList(todoList);
			} catch (TDOConnectionException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			progressDialog.dismiss();

			// Local removal happens only after the service reports success. It does not need the
			// activity, so it runs even if the screen is gone; only the error dialog requires a
			// live activity.
			if (success) {
				TodoList.removeListFromDatabase(todoList);
			} else if (getActivity() != null && !getActivity().isFinishing()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setTitle("Delete List Failed");
				alertDialogBuilder.setMessage("Unable to communicate with Todo Cloud service to delete the list: \"" + todoList.name + "\"");
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}
		}

		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}
	}

	public void deleteFailed() {
		
	}
	
	/**
	 * Represents an asynchronous remove user task.
	 */
	public class RemoveUserHandler extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Both fields must be set before execute; the delete flows pass the current user together
		 * with the list being left.
		 */
		public TodoUser todoUser = null;
		public TodoList todoList = null;

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(getActivity(), null, "Removing list...", true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Asks the service to drop this user from the list; a connection error becomes
				// false, like a refused request.
				return TDOService.sharedInstance().removeUserFromList(todoUser, todoList);
			} catch (TDOConnectionException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			progressDialog.dismiss();

			if (success) {
				// On success the whole list is removed locally, the same as after a delete,
				// because the user no longer belongs to it.
				TodoList.removeListFromDatabase(todoList);
			} else if (getActivity() != null && !getActivity().isFinishing()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setTitle("Remove List Failed");
				alertDialogBuilder.setMessage("Unable to communicate with Todo Cloud service to remove the list: \"" + todoList.name + "\"");
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}
		}

		@Override
		protected void onCancelled() {
			// Dismisses the progress dialog when the task is cancelled, since onPostExecute will
			// not run.
			progressDialog.dismiss();
		}
	}
    
}
