/*
 * Lists the user's pending invitations, loaded from TDOService, and lets the user accept or
 * decline each one. Three AsyncTasks do the network work off the UI thread: each shows a progress
 * dialog in onPreExecute, calls the service in doInBackground, and then, back on the UI thread in
 * onPostExecute, either updates the screen or shows an error alert. The adapter calls back into
 * handleAcceptInvitation and handleDeclineInvitation. A successful accept or decline starts a
 * fresh load, and a load that finds no invitations finishes the activity.
 */
package com.wellerix.todopro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoContext;
import com.wellerix.todopro.database.TodoInvitation;
import com.wellerix.todopro.sync.TDOConnectionException;
import com.wellerix.todopro.sync.TDOService;

import java.util.ArrayList;

public class PendingUserInvitations extends SherlockFragmentActivity  implements PendingUserInvitationsAdapter.ListInvitationHandler {
	
    protected MenuItem clearMenuItem;
    protected ProgressDialog progressDialog = null;
    private ListView invitationListView = null;
    private PendingUserInvitationsAdapter adapter = null;
    

    static final int CONTEXT_MENU_GROUP_ID = 3;
    static final int MENU_EDIT = 0;
    static final int MENU_DELETE = 1;
    protected TodoContext editedContext;


     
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
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.pending_user_invitations);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.list_invitation);
				
		invitationListView = (ListView) findViewById(android.R.id.list);
		
		
		adapter = new PendingUserInvitationsAdapter(this);
		// The adapter reports accept and decline choices back to this activity through handler.
		adapter.handler = this;
		invitationListView.setAdapter(adapter);

		// The list stays empty until this first load completes.
		LoadPendingUserInvitationsTask pendingUserInvitationsTask = new LoadPendingUserInvitationsTask();
        pendingUserInvitationsTask.execute((Void) null);
    }
    
    /**
     * Fetches the invitation list. Success with a null or empty list closes the activity, success
     * with entries hands them to the adapter, and failure keeps the current list and shows an
     * alert.
     */
    public class LoadPendingUserInvitationsTask extends AsyncTask<Void, Void, Boolean> {

        public String invitationId;
        /**
         * Each task owns its own progress dialog, shown in onPreExecute and dismissed in
         * onPostExecute or onCancelled.
         */
        private ProgressDialog progressDialog;
        /**
         * Written on the background thread from the exception and read in onPostExecute; AsyncTask
         * makes those writes visible on the UI thread.
         */
        private int errorNumber = 0;
        private String errorMessage = null;
        ArrayList<TodoInvitation> invitations = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(PendingUserInvitations.this, null, "Loading Invitations...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean wasSuccessful = false;

            try {
            	// Only TDOConnectionException is caught; it leaves wasSuccessful false and records
            	// the error code and message.
            	invitations = TDOService.sharedInstance().getUserInvites();
            	
                wasSuccessful = true;
            }
            catch (TDOConnectionException e) {
                errorNumber = e.errorCode;
                errorMessage = e.errorMessage;
            }

            return wasSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();

            if (success) {
            	// With nothing left to show the screen closes itself; this is also how it exits
            	// after the last invitation is accepted or declined.
            	if ((invitations == null) || (invitations.size() == 0)) {
            		finish();
            	}
            	else {
            		// The whole list is replaced, and notifying the adapter redraws the rows.
            		adapter.invitations = invitations;
            		adapter.notifyDataSetChanged();
            	} 
                
            }
            else {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PendingUserInvitations.this);

                alertDialogBuilder.setTitle("Loading Invitations Failed");
                // The error code is shown only when the exception carried a message.
                if (errorMessage != null) {
                    alertDialogBuilder.setMessage("Unable to load invitations due to error: " + errorNumber + " " + errorMessage);
                }
                else {
                        alertDialogBuilder.setMessage("Unable to load invitations due to an unknown error.");
                }
                alertDialogBuilder.setCancelable(false);
                // OK only closes the alert; the activity stays open with its previous list.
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
            // onPostExecute does not run for a cancelled task, so the progress dialog must be
            // dismissed here too.
            progressDialog.dismiss();
        }

    }
    
    /**
     * Called by the adapter; each request runs in a new task, since an AsyncTask instance can
     * execute only once.
     */
    public void handleAcceptInvitation(String invitationId) {
    	AcceptListInvitationHandler acceptHandler = new AcceptListInvitationHandler();
	    acceptHandler.invitationId = invitationId;
	    acceptHandler.execute((Void)null);
    }

    public void handleDeclineInvitation(String invitationId) {
    	DeleteListInvitationHandler deleteHandler = new DeleteListInvitationHandler();
    	deleteHandler.invitationId = invitationId;
    	deleteHandler.execute((Void)null);
    }

    /**
     * Accepts one invitation through TDOService, then synchronizes and reloads the list.
     */
    public class AcceptListInvitationHandler extends AsyncTask<Void, Void, Boolean> {

        public String invitationId;
        private ProgressDialog progressDialog;
        private int errorNumber = 0;
        private String errorMessage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(PendingUserInvitations.this, null, "Accepting Invitation...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean wasSuccessful = false;

            try {

                // A null id skips the service call and returns false with no message, which shows
                // as the unknown-error alert.
                if (invitationId == null) {

                }
                else {
                	// A false reply from the service also counts as failure with no message.
                	if (TDOService.sharedInstance().acceptInvite(invitationId)) {
            			wasSuccessful = true;
            		}
                }
            }
            catch (TDOConnectionException e) {
                errorNumber = e.errorCode;
                errorMessage = e.errorMessage;
            }

            return wasSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();

            if (success) {
            	// After an accept, synchronize is called here on the UI thread and then the
            	// invitations are reloaded; a reload that comes back empty ends the activity.
            	TDOService.sharedInstance().synchronize();
		    	
	    		LoadPendingUserInvitationsTask pendingUserInvitationsTask = new LoadPendingUserInvitationsTask();
	            pendingUserInvitationsTask.execute((Void) null);		            
            }
            else {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PendingUserInvitations.this);

                alertDialogBuilder.setTitle("Invitation Failed");
                if (errorMessage != null) {
                    alertDialogBuilder.setMessage("Unable to accept invitation due to error: " + errorNumber + " " + errorMessage);
                }
                else {
                        alertDialogBuilder.setMessage("Unable to accept invitation due to an unknown error.");
                }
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
    
    /**
     * Declines one invitation through deleteInvite; the flow matches accepting, except that
     * success only reloads the list without synchronizing.
     */
    public class DeleteListInvitationHandler extends AsyncTask<Void, Void, Boolean> {

        public String invitationId;
        private ProgressDialog progressDialog;
        private int errorNumber = 0;
        private String errorMessage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(PendingUserInvitations.this, null, "Declining Invitation...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean wasSuccessful = false;

            try {

                // A null id is handled as in accept: false with no message, shown as the
                // unknown-error alert.
                if (invitationId == null) {

                }
                else {
                	if (TDOService.sharedInstance().deleteInvite(invitationId)) {
            			wasSuccessful = true;
            		}
                }
            }
            catch (TDOConnectionException e) {
                errorNumber = e.errorCode;
                errorMessage = e.errorMessage;
            }

            return wasSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();

            if (success) {
		    	
            	// Reloading drops the declined invitation from the list; if none remain, the
            	// activity finishes.
            	LoadPendingUserInvitationsTask pendingUserInvitationsTask = new LoadPendingUserInvitationsTask();
	            pendingUserInvitationsTask.execute((Void) null);		            
            }
            else {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PendingUserInvitations.this);

                alertDialogBuilder.setTitle("Invitation Failed");
                if (errorMessage != null) {
                    alertDialogBuilder.setMessage("Unable to decline invitation due to error: " + errorNumber + " " + errorMessage);
                }
                else {
                        alertDialogBuilder.setMessage("Unable to decline invitation due to an unknown error.");
                }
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
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // The menu comes from user_notifications_menu, whose refresh item is handled in
        // onOptionsItemSelected.
        getSupportMenuInflater().inflate(R.menu.user_notifications_menu, menu);
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledItemSelection = true;
        switch (item.getItemId()) {
        // Up closes the screen and reports RESULT_CANCELED.
        case android.R.id.home:
            this.setResult(RESULT_CANCELED);
            this.finish();
        	break;
        case R.id.menu_refresh: 
        	// Load data on background
            LoadPendingUserInvitationsTask pendingUserInvitationsTask = new LoadPendingUserInvitationsTask();
            pendingUserInvitationsTask.execute((Void) null);		
            break;
            
        default:
        	handledItemSelection = false;
            break;
        }
        return handledItemSelection;
	}
	
    
}
