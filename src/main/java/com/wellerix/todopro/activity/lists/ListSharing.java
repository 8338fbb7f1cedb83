/*
 * Shows the people who share one task list, with its pending invitations, and lets an owner change
 * them through the remote sync service. onCreate reads the list id from the launching intent,
 * attaches a ListSharingAdapter to the ListView and starts LoadUsersHandler. That task fetches
 * members and invitations off the UI thread and records the viewer's own role and the number of
 * owners. Those two fields decide what the long-press menu offers, and onContextItemSelected turns
 * the chosen entry into one of the AsyncTask handlers. Each handler shows a progress dialog and
 * makes one service call in doInBackground. Its onPostExecute then edits adapter.sharedObjects or
 * just redraws, or shows an alert when the call returns false or throws TDOConnectionException.
 */
package com.wellerix.todopro.activity.lists;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoInvitation;
import com.wellerix.todopro.database.TodoList;
import com.wellerix.todopro.database.TodoObject;
import com.wellerix.todopro.database.TodoUser;
import com.wellerix.todopro.data.remote.IconCacheHandler;
import com.wellerix.todopro.sync.TDOConnectionException;
import com.wellerix.todopro.sync.TDOService;

import java.util.ArrayList;

//------------------------------------------------------------------------------
public class ListSharing extends SherlockFragmentActivity 
{
	/**
	 * Every item of the long-press menu carries this group id, so onContextItemSelected can ignore
	 * items from other menus; the ids below are the item ids it switches on.
	 */
	static final int SHARE_MENU_GROUP_ID = 3;
	static final int MENU_DELETE = 0;
    static final int MENU_MAKE_OWNER = 1;
    static final int MENU_MAKE_MEMBER = 2;
    static final int MENU_REMOVE_INVITE = 3;
    static final int MENU_INVITE_OWNER = 4;
    static final int MENU_INVITE_MEMBER = 5;
    static final int MENU_RESEND_INVITE = 6;
    /**
     * Intent extra key that holds the id of the list to share. When the extra is absent,
     * sharingList stays null and the first load fails.
     */
    public static final String TODO_LIST_ID = "com.wellerix.todopro.TODO_LIST_ID";
    
//------------------------------------------------------------------------------    
    private ListSharingAdapter adapter = null;
    /**
     * The list being shared, looked up once in onCreate and handed to each handler that needs it.
     */
    private TodoList sharingList;
    /**
     * The row picked from the long-press menu. onContextItemSelected clears both fields before it
     * sets at most one, so an earlier choice never carries over.
     */
    private TodoUser selectedUser;
	private TodoInvitation selectedInvite;
	// Roles: 1 = member, 2 = owner
	private int currentRole = 1;
	/**
	 * Number of members holding role 2. The load, delete and role-change handlers recount it along
	 * with currentRole, and the context menu reads both. Until the first load finishes currentRole
	 * stays 1, so the menu does not open.
	 */
	private int ownerCount = 0;

//------------------------------------------------------------------------------
	protected ListSharing getOuter() 
	{
		// Inner listeners and tasks call this to get the activity as a Context, because inside
		// them this names the listener or task.
		return this;
	}
	
//--------------------------------------------------------------------------------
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
	
//------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_sharing_editor);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.edit_assignment);
		actionBar.setTitle(R.string.list_sharing_title);

		// A missing extra leaves sharingList null. Every handler given that null returns false and
		// shows its failure alert.
		String listId = getIntent().getStringExtra(TODO_LIST_ID);
		if (listId != null)
			sharingList = TodoList.todoListForListId(listId);
		
		adapter  = new ListSharingAdapter();
		ListView listView = (ListView) findViewById(R.id.user_list_view);
		listView.setAdapter(adapter);
		// Builds the long-press menu for a row. Only a viewer with role 2 gets entries; for anyone
		// else the listener returns before adding items.
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				if (currentRole != 2) 
					return;
				
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				int itemIndex = info.position;	
				TodoObject sharedItem = (TodoObject)adapter.getItem(itemIndex);
				if (sharedItem != null) {
			   		if (sharedItem instanceof TodoUser) {
			   			Boolean showDelete = true;
			   			TodoUser user = (TodoUser)sharedItem;
			   			menu.setHeaderTitle(user.name);
			   			// The viewer's own row never offers Delete.
			   			if (user.isMeUser())
			   				showDelete = false;
			   			// The last owner cannot be deleted: with ownerCount 1 an owner row gets no
			   			// Delete, and with 2 or more it does.
			   			if (user.user_role == 2 && ownerCount < 2)
			   				showDelete = false;
			   			if (showDelete)
		   					menu.add(SHARE_MENU_GROUP_ID, MENU_DELETE, 0, "Delete");
			   			
			   			// Demoting needs another owner to remain, so Make Member appears only when
			   			// ownerCount is above 1. A member row offers Make Owner, and a role other
			   			// than 1 or 2 gets no role entry. Example: with two owners, the viewer's
			   			// own owner row shows Make Member but not Delete.
			   			if (user.user_role == 2 && ownerCount > 1)
		                    menu.add(SHARE_MENU_GROUP_ID, MENU_MAKE_MEMBER, 0, "Make Member");
		                else if (user.user_role == 1)
		                    menu.add(SHARE_MENU_GROUP_ID, MENU_MAKE_OWNER, 0, "Make Owner");
			   		} else if (sharedItem instanceof TodoInvitation) {
			   			// Invitation rows always offer removal and resend, plus the one role they
			   			// do not already carry.
			   			TodoInvitation invite = (TodoInvitation)sharedItem;
			   			menu.setHeaderTitle(invite.invitee);
			   			menu.add(SHARE_MENU_GROUP_ID, MENU_REMOVE_INVITE, 0, "Remove Invitation");
			   			
			   			if (invite.invited_role == 2)
			   				menu.add(SHARE_MENU_GROUP_ID, MENU_INVITE_MEMBER, 0, "Invite as Member");
			   			else if (invite.invited_role == 1)
		                    menu.add(SHARE_MENU_GROUP_ID, MENU_INVITE_OWNER, 0, "Invite as Owner");
			   			
		                menu.add(SHARE_MENU_GROUP_ID, MENU_RESEND_INVITE, 0, "Resend Invitation");
			   		}
				}			
			}
		});
		// A tap acts only when the adapter returns null for the position. That row is taken as the
		// request to invite someone, and taps on user or invitation rows do nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TodoObject item = (TodoObject)adapter .getItem(position);
		        if (item == null) {
			       	AlertDialog.Builder alert = new AlertDialog.Builder(getOuter());
			    	alert.setTitle("Invite Person");
			    	final EditText input = new EditText(getOuter());
			    	input.setHint(R.string.email_address_hint);
			    	input.setSingleLine();
			    	input.setFocusable(true);
			    	input.setFocusableInTouchMode(true);
			    	input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			    	alert.setView(input);
			    	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
			    		// The address is trimmed, so a blank or all-space entry sends nothing. Any
			    		// other text is sent as entered with role 1; the invitation menu can
			    		// switch it to owner afterwards.
			    		String value = input.getText().toString().trim();
			    		if ((value != null) && (value.length() > 0)) {
			    			SendInvitationHandler sendInviteHandler = new SendInvitationHandler();
			    			sendInviteHandler.todoList = sharingList;
			    			sendInviteHandler.emailAddress = value;
			    			sendInviteHandler.role = 1;
			    		    sendInviteHandler.execute((Void)null);
			    		}
		    		}});
			    	
			    	alert.setNegativeButton("Cancel",null);	    	
			    	alert.show();			    
		    	}
			}
		});
		
		// The load starts on every onCreate. Its result replaces the adapter list and sets
		// currentRole and ownerCount.
		LoadUsersHandler loadUsersHandler = new LoadUsersHandler();
		loadUsersHandler.todoList = sharingList;
		loadUsersHandler.execute((Void)null);	
		
        // Update all the icons
		IconCacheHandler.updateAllIcons();

		// RESULT_OK is set up front, whatever the later service calls return.
		setResult(RESULT_OK);
	}
	
//------------------------------------------------------------------------------
	@Override
    public boolean onContextItemSelected(MenuItem item) 
	{
		// Returning false for other groups leaves menu items this screen did not add to other
		// handlers.
		if (item.getGroupId() != SHARE_MENU_GROUP_ID) 
            return false;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int itemIndex = info.position;	
		TodoObject sharedItem = (TodoObject)adapter.getItem(itemIndex);
		// Both selections are reset so only the row under this menu is acted on.
		selectedUser = null;
		selectedInvite = null;
		
		if (sharedItem != null) {
			if (sharedItem instanceof TodoUser) 
				selectedUser = (TodoUser)sharedItem;
			else if (sharedItem instanceof TodoInvitation) 
				selectedInvite = (TodoInvitation)sharedItem;
	    }	
		
		switch (item.getItemId())
		{
			case MENU_DELETE:
				// The check repeats the menu rule, so a Delete item that arrives for the viewer's
				// own row removes nothing.
				if ((selectedUser != null) && !selectedUser.isMeUser()) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		            alertDialogBuilder.setTitle("Remove User");
		            alertDialogBuilder.setMessage(selectedUser.name + " will no longer be able to view or edit this list. Remove " + selectedUser.name + "?");
		            alertDialogBuilder.setCancelable(false);
		            // The Yes callback reads selectedUser at the moment it is pressed and hands it
		            // to the handler. No just closes the dialog.
		            alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog,int id) {
            	        	DeleteUserHandler delUserHandler = new DeleteUserHandler();
            	        	delUserHandler.todoList = sharingList;
            	        	delUserHandler.todoUser = selectedUser;
            	        	delUserHandler.execute((Void)null);
						}
					  });
					
            	    alertDialogBuilder.setNegativeButton("No",null);
					AlertDialog alertDialog = alertDialogBuilder.create();	            
            	    alertDialog.show();				
				}
				break;
			case MENU_REMOVE_INVITE:
				if (selectedInvite != null) {
    	        	DeleteInviteHandler delInviteHandler = new DeleteInviteHandler();
					delInviteHandler.todoInvite = selectedInvite;
					delInviteHandler.execute((Void)null);					
				}
				break;
			// Role changes pass the target role, 2 to promote and 1 to demote. The handler
			// recounts owners after the server accepts the change.
			case MENU_MAKE_OWNER:
				if (selectedUser != null) {
					UserRoleChangeHandler roleChangeHandler = new UserRoleChangeHandler();
					roleChangeHandler.todoList = sharingList;
					roleChangeHandler.todoUser = selectedUser;
					roleChangeHandler.newRole = 2;
					roleChangeHandler.execute((Void)null);					
				}
				break;
			case MENU_MAKE_MEMBER:
				if (selectedUser != null) {
					UserRoleChangeHandler roleChangeHandler = new UserRoleChangeHandler();
					roleChangeHandler.todoList = sharingList;
					roleChangeHandler.todoUser = selectedUser;
					roleChangeHandler.newRole = 1;
					roleChangeHandler.execute((Void)null);					
				}
				break;
			// Invite as Owner and Invite as Member share one handler and differ only in newRole.
			case MENU_INVITE_OWNER:
				if (selectedInvite != null) {
					InviteRoleChangeHandler upInviteHandler = new InviteRoleChangeHandler();
					upInviteHandler.todoInvite = selectedInvite;
					upInviteHandler.newRole = 2;
					upInviteHandler.execute((Void)null);					
				}
				break;
			case MENU_INVITE_MEMBER:
				if (selectedInvite != null) {
					InviteRoleChangeHandler upInviteHandler = new InviteRoleChangeHandler();
					upInviteHandler.todoInvite = selectedInvite;
					upInviteHandler.newRole = 1;
					upInviteHandler.execute((Void)null);					
				}
				break;
			case MENU_RESEND_INVITE:
				if (selectedInvite != null) {
					ResendInvitationHandler resendInviteHandler = new ResendInvitationHandler();
					resendInviteHandler.todoInvite = selectedInvite;
					resendInviteHandler.execute((Void)null);					
				}
				break;
		}
		
		// Every item of this group counts as handled, including ids with no case.
		return true;
	}
	
//------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) 
	{
        // Only the action bar home button is handled, and it closes the screen.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }	
        return false;
    }	
	
//------------------------------------------------------------------------------
	public class LoadUsersHandler extends AsyncTask<Void, Void, Boolean>
	{
		public TodoList todoList = null;
		private ProgressDialog progressDialog;
		private ArrayList<TodoObject> members;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An indeterminate progress dialog stays up for the whole fetch. onPostExecute and
			// onCancelled dismiss it.
			progressDialog = ProgressDialog.show(getOuter(), null, "Loading Members...", true);
		}
		
		@Override
		protected Boolean doInBackground(Void ... o) {
			if (todoList == null)
				return false;
			// The viewer's role and owner count are reset before the fetch so a reload never keeps
			// old values. A failed service call leaves them at 1 and 0, which closes the
			// long-press menu.
			currentRole = 1;
			ownerCount = 0;
			try {
				ArrayList<TodoUser> users;
				users = TDOService.sharedInstance().getMembersForList(todoList);
				// A null member list is not an error. In that case members stays null, true is
				// returned, and onPostExecute leaves the current adapter contents untouched.
				if (users != null) {
					TodoUser curUser = TodoUser.getMeUser();
					ArrayList<TodoInvitation> invitations;
					invitations = TDOService.sharedInstance().pendingInvitationsForList(todoList);
					members = new ArrayList<TodoObject>();
					for (int x = 0; x < users.size(); x++) {
						TodoUser aUser = users.get(x);
						// Matching user_id against the local me-user finds the viewer's role. If
						// the viewer is not in the list, currentRole stays 1.
						if (aUser.user_id.equals(curUser.user_id))
							currentRole = aUser.user_role;
						// Example: roles 2, 1, 2 give ownerCount 2, so each owner row can be
						// deleted or demoted.
						if (aUser.user_role == 2) 
							ownerCount++;
						members.add(aUser);
					}
					for (int x = 0; x < invitations.size(); x++) {
						TodoInvitation invite = invitations.get(x);
						members.add(invite);
					}
				}
			} catch (TDOConnectionException e) {
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			progressDialog.dismiss();
			if (success) {
				if (members != null) {
					// The new list replaces the old one, and the add row is shown only to an
					// owner.
					adapter.sharedObjects = members;
					if (currentRole == 2) {
						adapter.showAddItem = true;
					}
					else
						adapter.showAddItem = false;
					adapter.notifyDataSetChanged();	
				}
			}
			else {
				// A null list and a connection failure both end here; the alert's OK only closes
				// it.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getOuter());
				alertDialogBuilder.setTitle("Read Members Failed");
				alertDialogBuilder.setMessage("Unable to communicate with Todo Cloud service to read members");
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog,int id) {
	        	        }
					  });
				AlertDialog alertDialog = alertDialogBuilder.create();	            
	    	    alertDialog.show();				
			}
		}
		
		/**
		 * A cancelled task skips onPostExecute, so the progress dialog must also be closed here.
		 */
		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}
	}

//------------------------------------------------------------------------------
	public class SendInvitationHandler extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Sends one email invitation and appends what the service returns to the current adapter
		 * list, without reloading the members.
		 */
		public TodoList todoList = null;
		public String emailAddress = null;
		public int role = 1;
		private ProgressDialog progressDialog;
		private ArrayList<TodoObject> members;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getOuter(), null, "Sending Invitation...", true);
		}
		
		@Override
		protected Boolean doInBackground(Void ... o) {
			// Either missing input skips the service call, and onPostExecute shows the failure
			// alert.
			if (todoList == null)
				return false;
			if (emailAddress == null)
				return false;
			try {
				ArrayList<TodoInvitation> invitations;
				invitations = TDOService.sharedInstance().sendEmailInvitationForList(todoList,emailAddress,role);
				// Each returned invitation is appended. An empty list still counts as success and
				// adds nothing.
				members = new ArrayList<TodoObject>();
				for (int x = 0; x < invitations.size(); x++) {
					TodoInvitation invite = invitations.get(x);
					members.add(invite);
				}
			} catch (TDOConnectionException e) {
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			progressDialog.dismiss();
			if (success) {
				if (members != null) {
					// The results are appended to the existing adapter list rather than replacing
					// it, so members and earlier invitations keep their positions.
					adapter.sharedObjects.addAll(members);
					adapter.notifyDataSetChanged();
				}
			}
			else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getOuter());
				alertDialogBuilder.setTitle("Send Invitation Failed");
				alertDialogBuilder.setMessage("Unable to communicate with Todo Cloud service to send invitation");
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog,int id) {
	        	        }
					  });
				AlertDialog alertDialog = alertDialogBuilder.create();	            
	    	    alertDialog.show();				
			}
		}
		
		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}
	}	

//------------------------------------------------------------------------------
	public class DeleteInviteHandler extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Removes one pending invitation on the server, then drops the same object from the
		 * adapter list.
		 */
		public TodoInvitation todoInvite = null;
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getOuter(), null, "Removing Invitation...", true);
		}
		
		@Override
		protected Boolean doInBackground(Void ... o) {
			if (todoInvite == null)
				return false;
			try {
				if (TDOService.sharedInstance().deletePendingInvitation(todoInvite)) {
					// The item leaves the adapter list in onPostExecute, on the UI thread.
					return true;
				}
			} catch (TDOConnectionException e) {
				return false;
			}
			// A false reply from the service gets the same alert as a connection failure.
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			progressDialog.dismiss();
			if (success) {			
				adapter.sharedObjects.remove(todoInvite);
				adapter.notifyDataSetChanged();	
			}
			else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getOuter());
				alertDialogBuilder.setTitle("Remove Invite Failed");
				alertDialogBuilder.setMessage("Unable to communicate with Todo Cloud service to remove the invitation for: \"" + todoInvite.invitee );
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog,int id) {
	        	        }
					  });
				AlertDialog alertDialog = alertDialogBuilder.create();	            
	    	    alertDialog.show();				
			}
		}
		
		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}
	}

//------------------------------------------------------------------------------
	public class InviteRoleChangeHandler extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Switches a pending invitation between roles 1 and 2. On success the invitation object
		 * itself is updated in the background, so the redraw and the next menu show the new role.
		 */
		public TodoInvitation todoInvite = null;
		public int newRole = 1;
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getOuter(), null, "Updating Invitation...", true);
		}
		
		@Override
		protected Boolean doInBackground(Void ... o) {
			if (todoInvite == null)
				return false;
			try {
				if (TDOService.sharedInstance().updatePendingInvitationWithRole(todoInvite, newRole)) {
					// The local object changes only after the server accepts. A rejected change
					// leaves invited_role as it was, so the row and the next long-press menu still
					// match the server.
					todoInvite.invited_role = newRole;
					return true;
				}
			} catch (TDOConnectionException e) {
				return false;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			progressDialog.dismiss();
			if (success) {			
				adapter.notifyDataSetChanged();	
			}
			else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getOuter());
				alertDialogBuilder.setTitle("Update Invitation Failed");
				alertDialogBuilder.setMessage("Unable to communicate with Todo Cloud service to modify the invitation: \"" + todoInvite.invitee );
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog,int id) {
	        	        }
					  });
				AlertDialog alertDialog = alertDialogBuilder.create();	            
	    	    alertDialog.show();				
			}
		}
		
		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}
	}

//------------------------------------------------------------------------------
	public class ResendInvitationHandler extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Asks the service to send an invitation again. Nothing local changes, so success only
		 * redraws the list.
		 */
		public TodoInvitation todoInvite = null;
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getOuter(), null, "Resending Invitation...", true);
		}
		
		@Override
		protected Boolean doInBackground(Void ... o) {
			if (todoInvite == null)
				return false;
			try {
				if (TDOService.sharedInstance().resendInvitation(todoInvite))
					return true;
			} catch (TDOConnectionException e) {
				return false;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			progressDialog.dismiss();
			if (success) {
				adapter.notifyDataSetChanged();	
			}
			else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getOuter());
				alertDialogBuilder.setTitle("Resending Invitation Failed");
				alertDialogBuilder.setMessage("Unable to communicate with Todo Cloud service to resend the invitation: \"" + todoInvite.invitee );
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog,int id) {
	        	        }
					  });
				AlertDialog alertDialog = alertDialogBuilder.create();	            
	    	    alertDialog.show();				
			}
		}
		
		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}
	}

//------------------------------------------------------------------------------
	public class DeleteUserHandler extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Removes a member from the list on the server, then rebuilds the viewer's role and owner
		 * count from the rows left in the adapter.
		 */
		public TodoList todoList = null;
		public TodoUser todoUser = null;
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getOuter(), null, "Removing Member...", true);
		}
		
		@Override
		protected Boolean doInBackground(Void ... o) {
			if (todoList == null)
				return false;
			if (todoUser == null)
				return false;
			try {
				if (TDOService.sharedInstance().removeUserFromList(todoUser, todoList)) {
					return true;
				}
			} catch (TDOConnectionException e) {
				return false;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			progressDialog.dismiss();
			if (success) {			
				adapter.sharedObjects.remove(todoUser);
				// The counts restart from 1 and 0 and are rebuilt from the remaining users;
				// invitation rows are skipped. Example: with owners A (the viewer) and B and
				// member C, removing B leaves ownerCount 1, so A's row no longer offers Delete or
				// Make Member.
				currentRole = 1;
				ownerCount = 0;
				// Lets check to see if we are an owner and still a part of the list, how many owners are left?
				TodoUser curUser = TodoUser.getMeUser();
        			for (int x = 0; x < adapter.sharedObjects.size(); x++) {
        				TodoObject tdoObject = adapter.sharedObjects.get(x);
        				if (tdoObject instanceof TodoUser) {
        					TodoUser aUser = (TodoUser)tdoObject;
        					if (aUser.user_id.equals(curUser.user_id))
        						currentRole = aUser.user_role;
        					if (aUser.user_role == 2) 
        						ownerCount++;
        				}
        			}					
				// Only an owner keeps the add row.
				if (currentRole == 2) 
					adapter.showAddItem = true;
				else
					adapter.showAddItem = false;
				adapter.notifyDataSetChanged();	
			}
			else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getOuter());
				alertDialogBuilder.setTitle("Remove User Failed");
				alertDialogBuilder.setMessage("Unable to communicate with Todo Cloud service to remove the user: \"" + todoUser.name );
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog,int id) {
	        	        }
					  });
				AlertDialog alertDialog = alertDialogBuilder.create();	            
	    	    alertDialog.show();				
			}
		}
		
		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}
	}

//------------------------------------------------------------------------------
	public class UserRoleChangeHandler extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Changes a member's role on the server. On success it updates the user object and
		 * recounts currentRole and ownerCount from the adapter list before returning.
		 */
		public TodoList todoList = null;
		public TodoUser todoUser = null;
		public int newRole = 1;
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getOuter(), null, "Updating Member...", true);
		}
		
		@Override
		protected Boolean doInBackground(Void ... o) {
			if (todoList == null)
				return false;
			if (todoUser == null)
				return false;
			try {
				if (TDOService.sharedInstance().setRoleOnListForUser(newRole, todoList, todoUser)) {
					// The new role is written to the object in the adapter list first, so the
					// recount below already sees it.
					todoUser.user_role = newRole;
					// Example: an owner who shares ownership with one other owner demotes
					// themself. currentRole drops to 1, so onPostExecute hides the add row and
					// later long-presses show no menu.
					currentRole = 1;
					ownerCount = 0;
					// Lets check to see if we are an owner and still a part of the list, how many owners are left?
					TodoUser curUser = TodoUser.getMeUser();
        			for (int x = 0; x < adapter.sharedObjects.size(); x++) {
        				TodoObject tdoObject = adapter.sharedObjects.get(x);
        				if (tdoObject instanceof TodoUser) {
        					TodoUser aUser = (TodoUser)tdoObject;
        					if (aUser.user_id.equals(curUser.user_id))
        						currentRole = aUser.user_role;
        					if (aUser.user_role == 2) 
        						ownerCount++;
        				}
        			}					
					return true;
				}
			} catch (TDOConnectionException e) {
				return false;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			progressDialog.dismiss();
			if (success) {			
				// Whether the add row shows follows the recount done in doInBackground.
				if (currentRole == 2) 
					adapter.showAddItem = true;
				else
					adapter.showAddItem = false;
				adapter.notifyDataSetChanged();	
			}
			else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getOuter());
				alertDialogBuilder.setTitle("Modify User Failed");
				alertDialogBuilder.setMessage("Unable to communicate with Todo Cloud service to modify the user: \"" + todoUser.name );
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog,int id) {
	        	        }
					  });
				AlertDialog alertDialog = alertDialogBuilder.create();	            
	    	    alertDialog.show();				
			}
		}
		
		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}
	}
}
