/*
 * Lists the user's pending list invitations and sends each accept or decline to the server.
 * onCreate starts getPenInvList, which fetches the invitations in the background behind a progress
 * dialog. When the result is not empty, getData then builds the adapter and RecyclerView. The
 * adapter calls acceptButton or declineButton, and each starts its own task with that id. When the
 * server succeeds, the task sets accept_or_decline and calls repository.syncData. Done and every
 * options item run saveData, which returns RESULT_OK with a saveActiveList extra only after at
 * least one success.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.local.ListSqlRepository;
import com.wellerix.todopro.data.model.Invitation;
import com.wellerix.todopro.data.remote.TodoConnectionException;
import com.wellerix.todopro.data.remote.WebService;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;

public class ListInvitationActivity extends AppCompatActivity {


    Toolbar toolbar;

   /**
    * Written by getPenInvList on its background thread and read in that task's onPostExecute on
    * the main thread.
    */
   private   ArrayList<Invitation> invitations;

   public final Intent data = new Intent();
   RecyclerView recyclerView;

    private ListInvAdapter assignAdapter;

    /**
     * Holds only the most recently clicked invitation. Each background task keeps its own copy of
     * the id it was started with.
     */
    private String invitationID;
    private ListSqlRepository repository = new ListSqlRepository();

    /**
     * Set when an accept or decline server call succeeds.
     */
    boolean accept_or_decline = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_invitation);

        getPenInvList getPenInv = new getPenInvList("");
        // The fetch starts before the done button is wired; the list views are built only after it
        // returns.
        getPenInv.execute();

        RelativeLayout rl_actionbar_done = (RelativeLayout)findViewById(R.id.rl_actionbar_done);

        rl_actionbar_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
    }

    private void saveData(){
        if(accept_or_decline){
            // The extra goes onto the launching intent, and that intent is sent back, so the
            // caller gets its own extras plus saveActiveList.
            getIntent().putExtra("saveActiveList", true);
            setResult(RESULT_OK, getIntent());
            finish();
        }else
            finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        saveData();
       return true;
    }

    private void getData() {
        // The adapter gets the same invitations list and this activity as the target for its
        // accept and decline callbacks.
        assignAdapter = new ListInvAdapter(this, invitations, this, true);
        recyclerView = (RecyclerView)findViewById(R.id.rv_all_member);

        RecyclerView.LayoutManager layoutManagerAll = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManagerAll);
        recyclerView.setAdapter(assignAdapter);
        // The 1 passed here is DividerItemDecoration.VERTICAL, which matches the vertical
        // LinearLayoutManager.
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                this, 1);
        recyclerView.addItemDecoration(dividerItemDecoration);

    }

    public void acceptButton(String invitationID){
        // Each click overwrites this field; the task below takes the id as its own argument.
        this.invitationID = invitationID;
        acceptPenInv acceptPenInv = new acceptPenInv(invitationID);
        acceptPenInv.execute();
    }

    public void declineButton(String invitationID){
        this.invitationID = invitationID;
        declinePenInv declinePenInv = new declinePenInv(invitationID);
        declinePenInv.execute();

    }

    public class getPenInvList extends AsyncTask<Void, Void, Boolean> {
        /**
         * The dialog is built with the activity as context, so it must be created on the main
         * thread, as execute does here.
         */
        private final ProgressDialog dialog = new ProgressDialog(ListInvitationActivity.this);
        String userId;
        String syncId;

        public getPenInvList(String userId) {
            this.userId = userId;
            this.syncId = syncId;
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(getText(R.string.label_loading));
            this.dialog.show();
        }

        @Override
        protected Boolean doInBackground(final Void... args) {
            boolean result = false;
            try {
                invitations = WebService.getInstance().getUserInvites();
            } catch (TodoConnectionException e) {
                Log.d("ListMembersActivity", "doInBackground: failed to updatePending Invitation ");
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // onPostExecute checks the fetched list rather than the success flag; null or empty
            // leaves the RecyclerView without an adapter.
            if(invitations != null  && invitations.size() > 0)
              getData();
        }
    }

    public class acceptPenInv extends AsyncTask<Void, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(ListInvitationActivity.this);

        private final String invitationID;

        public acceptPenInv(String userId) {
            this.invitationID = userId;
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(getText(R.string.label_loading));
            this.dialog.show();
        }

        @Override
        protected Boolean doInBackground(final Void... args) {
            boolean result = false;
            try {
                // A connection failure leaves result false, so it is treated the same as a refused
                // accept.
                result = WebService.getInstance().acceptInvite(invitationID);
            } catch (TodoConnectionException e) {
                Log.d("ListMembersActivity", "doInBackground: failed to updatePending Invitation ");
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A failed accept leaves accept_or_decline as it was, so an earlier success still
            // makes saveData report the change.
            if(success){
               accept_or_decline = true;
               // syncData runs on the main thread, only after the server confirms the accept.
               repository.syncData();
            }
        }
    }


    public class declinePenInv extends AsyncTask<Void, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(ListInvitationActivity.this);
        String userId;
        String syncId;
        ArrayList<Invitation> invitations;
        private boolean isChecked;

        private final String invitationID;

        public declinePenInv(String userId) {
            this.invitationID = userId;
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(getText(R.string.label_loading));
            this.dialog.show();
        }

        @Override
        protected Boolean doInBackground(final Void... args) {
            boolean result = false;
            try {
                // A decline is sent as a delete of the invitation; a connection failure leaves
                // result false.
                result = WebService.getInstance().deleteInvite(invitationID);
            } catch (TodoConnectionException e) {
                Log.d("ListMembersActivity", "doInBackground: failed to updatePending Invitation ");
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if(success){
                accept_or_decline = true;
                repository.syncData();
                // The invitations list is not changed, so the row stays, and the adapter's
                // answered map keeps showing its declined label after the rebind.
                assignAdapter.notifyDataSetChanged();
            }
        }
    }
}
