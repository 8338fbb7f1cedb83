/*
 * Shows a dialog offering two ways to recover sync data: a full sync or an erase-and-resync. Each
 * choice opens its own confirmation alert. Confirming calls the matching TDOService step, starts
 * synchronize, tells the listener and closes this fragment. Cancelling the fragment's own dialog
 * also tells the listener, so either way out reaches it once.
 */
package com.wellerix.todopro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.wellerix.todopro.R;
import com.wellerix.todopro.sync.TDOService;

public class ResolveSyncDataReset extends DialogFragment {
    
	public ResolveSyncDataReset getOuter() {
		return this;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Keeps this fragment instance across configuration changes, so the public listener field,
		// which is saved in no bundle, stays set.
		setRetainInstance(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		builder.setTitle(R.string.reset_sync_data_title);
		View view = inflater.inflate(R.layout.resolve_sync_reset, null);
		Button fullSyncButton = (Button)view.findViewById(R.id.full_sync_button);
		Button eraseSyncButton = (Button)view.findViewById(R.id.erase_sync_button);
		
		fullSyncButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	            alertDialogBuilder.setTitle(R.string.reset_sync_data_full_button);
	            alertDialogBuilder.setMessage(R.string.reset_sync_full_sync_message);
	            alertDialogBuilder.setCancelable(true);
	            
	            alertDialogBuilder.setPositiveButton(R.string.reset_sync_perform_sync_button, new DialogInterface.OnClickListener() {
	            	@Override
	            	public void onClick(DialogInterface dialog,int id) {
	            		// The full-sync preparation is requested before the sync is started, in
	            		// the same click.
	            		TDOService.sharedInstance().prepareFullSync();
	            		TDOService.sharedInstance().synchronize();
						if (listener != null)
							listener.onResolveSyncDataResetDismissed();
						// The listener is told before dismiss; dismiss does not pass through
						// onCancel, so it is not notified a second time.
						dismiss();
	            	}
	            });
	            // Cancelling the confirmation closes only that alert; the reset dialog beneath
	            // stays open for another choice.
	            alertDialogBuilder.setNegativeButton(R.string.button_cancel, null);
	            
	            AlertDialog alertDialog = alertDialogBuilder.create();
	            alertDialog.show();
			}
        });

		eraseSyncButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	            alertDialogBuilder.setTitle(R.string.reset_sync_data_reset_button);
	            alertDialogBuilder.setMessage(R.string.reset_sync_erase_sync_message);
	            alertDialogBuilder.setCancelable(true);
	            
	            alertDialogBuilder.setPositiveButton(R.string.reset_sync_perform_sync_button, new DialogInterface.OnClickListener() {
	            	@Override
	            	public void onClick(DialogInterface dialog, int id) {
	            		// Same sequence as the full-sync path, except the first step wipes all
	            		// sync and database data before the new sync starts.
	            		TDOService.sharedInstance().wipeAllSyncAndDBData();
	            		TDOService.sharedInstance().synchronize();
						if (listener != null)
							listener.onResolveSyncDataResetDismissed();
						dismiss();
	            	}
	            });
	            alertDialogBuilder.setNegativeButton(R.string.button_cancel, null);
	            
	            AlertDialog alertDialog = alertDialogBuilder.create();
	            alertDialog.show();
			}
        });
		
        builder.setView(view);
        
		return builder.create();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (listener != null)
			listener.onResolveSyncDataResetDismissed();
	}
	
	public ResolveSyncResetListener listener = null;
	public interface ResolveSyncResetListener {
		public void onResolveSyncDataResetDismissed();
	}
}
