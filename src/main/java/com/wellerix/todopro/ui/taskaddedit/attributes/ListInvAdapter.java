/*
 * Shows pending list invitations as rows with list name, inviter and accept and decline buttons. A
 * click hides both buttons and shows the answer text. The answer is stored in a map by invitation
 * id, and the id goes to the owning ListInvitationActivity, which makes the server call.
 * RecyclerView reuses holders, so every bind resets the buttons and result text from that map. The
 * layout id serves as the view type, so onCreateViewHolder can inflate it directly.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.Invitation;
import com.wellerix.todopro.util.ListIndicator;
import com.github.ivbaranov.mli.MaterialLetterIcon;

import java.util.ArrayList;
import java.util.HashMap;

public class ListInvAdapter extends RecyclerView.Adapter<ListInvAdapter.ViewHolder>{



    private final Context context;
    /**
     * Holds the list passed in by reference, so item count and positions follow that list.
     */
    ArrayList<Invitation> users;
    private final ListInvitationActivity lstInvActivity;
    // The answer given to each invitation on this screen, by invitation id, so a rebind shows it.
    private final HashMap<String, Integer> answered = new HashMap<>();



    ListInvAdapter(Context context, ArrayList<Invitation> users, ListInvitationActivity lstInvActivity, boolean isInvite) {
        this.context = context;
        this.users = users;
        this.lstInvActivity = lstInvActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id, since getItemViewType returns one.
        View view = LayoutInflater.from(this.context).inflate(viewType, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Invitation user = users.get(position);
        holder.name.setText(user.list_name);
        holder.tv_invited_by.setText(context.getString(R.string.label_invited_by) + " " + user.inviter);
        Integer answer = answered.get(user.invitation_id);
        // Each view's visibility is set on every bind, so a reused holder never shows a stale
        // answer from another row.
        holder.tv_accept.setVisibility(answer == null ? View.VISIBLE : View.GONE);
        holder.tv_decline.setVisibility(answer == null ? View.VISIBLE : View.GONE);
        holder.tv_result.setVisibility(answer == null ? View.GONE : View.VISIBLE);
        // The stored resource id is turned into text here; unanswered rows get an empty string.
        holder.tv_result.setText(answer == null ? "" : context.getString(answer));

        holder.tv_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are hidden before the request is sent, so a row cannot be answered
                // twice. The answer is kept by invitation id, so a later bind shows it again.
                holder.tv_accept.setVisibility(View.GONE);
                holder.tv_decline.setVisibility(View.GONE);
                holder.tv_result.setVisibility(View.VISIBLE);
                holder.tv_result.setText(R.string.label_accept_invitation);
                answered.put(user.invitation_id, R.string.label_accept_invitation);
                // The row shows the answer before the request finishes, and the activity's task
                // result does not change it afterwards.
                lstInvActivity.acceptButton(user.invitation_id);
            }

        });
        holder.tv_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tv_accept.setVisibility(View.GONE);
                holder.tv_decline.setVisibility(View.GONE);
                holder.tv_result.setVisibility(View.VISIBLE);
                holder.tv_result.setText(R.string.label_declined_invitation);
                answered.put(user.invitation_id, R.string.label_declined_invitation);
                // The decline path mirrors accept, with the declined label and the activity's
                // decline call.
                lstInvActivity.declineButton(user.invitation_id);
            }
        });


    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, which is also the single view type.
        return R.layout.invitedpend_list_item;
    }
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView name;
        public MaterialLetterIcon mIcon;
        public TextView tv_invited_by;
        public TextView tv_accept;
        public TextView tv_decline;
        public TextView tv_result;
        public ListIndicator indicator;


        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.list_name);
            tv_invited_by = (TextView) itemView.findViewById(R.id.tv_invited_by);
            tv_accept = (TextView) itemView.findViewById(R.id.tv_accept);
            tv_decline = (TextView) itemView.findViewById(R.id.tv_decline);
            tv_result = (TextView) itemView.findViewById(R.id.tv_result);
        }
    }
}
