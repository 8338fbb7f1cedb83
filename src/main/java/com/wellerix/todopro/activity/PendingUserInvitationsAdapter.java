package com.wellerix.todopro.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoInvitation;

import java.util.ArrayList;

public class PendingUserInvitationsAdapter extends BaseAdapter {
	private Context context = null;
    /**
     * Held per adapter, so it lives only as long as the activity that created it.
     */
    private LayoutInflater inflater=null;
    /**
     * Null until assigned from outside; while null, getCount reports 0 and getItem returns null,
     * so no rows are shown.
     */
    ArrayList<TodoInvitation> invitations = null;
    
    public PendingUserInvitationsAdapter(Context c) {
        context = c;
    	invitations = null;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return invitations == null ? 0 : invitations.size();
    }

    public Object getItem(int position) {
        return invitations == null ? null : invitations.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean isEnabled(int position) {
        return true;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as it is; every text, tag and listener below is rewritten on
        // each call, so nothing from its previous position survives.
        if(convertView == null) {
        	vi = inflater.inflate(R.layout.list_invitations_row, null);
        }    	

        TodoInvitation invitation = this.invitations.get(position);
        TextView listName = (TextView)vi.findViewById(R.id.invite_list_name);
        TextView inviterName = (TextView)vi.findViewById(R.id.invite_inviter_name);
        TextView acceptButton = (TextView)vi.findViewById(R.id.accept_button);
        TextView declineButton = (TextView)vi.findViewById(R.id.decline_button);
        // Tagging both buttons with the invitation lets the click listeners read the row's current
        // invitation from the clicked view, rather than capture a position that recycling could
        // make stale.
        acceptButton.setTag(invitation);
        declineButton.setTag(invitation);
        listName.setText(invitation.list_name);
        inviterName.setText(String.format(context.getString(R.string.invited_by_message), invitation.inviter));
        
        acceptButton.setOnClickListener(new View.OnClickListener() {
            
			@Override
            public void onClick(View v) {
				TodoInvitation invitation = (TodoInvitation)v.getTag();
                // With no handler assigned, the click is dropped without effect.
                if (invitation != null && handler != null) {
                	handler.handleAcceptInvitation(invitation.invitation_id);
                }
              }
        	});
        declineButton.setOnClickListener(new View.OnClickListener() {
            
			@Override
            public void onClick(View v) {
				TodoInvitation invitation = (TodoInvitation)v.getTag();
                if (invitation != null && handler != null) {
                	handler.handleDeclineInvitation(invitation.invitation_id);
                }
              }
        	});
        
        return vi;
    }
    
    public PendingUserInvitationsAdapter.ListInvitationHandler handler;
    
    public interface ListInvitationHandler {
        public void handleAcceptInvitation(String invite_id);
        public void handleDeclineInvitation(String invite_id);
    }
}
