/*
 * Shows a pick list for assigning a task: row 0 is an unassign choice and each later row is one
 * user. Binding reads selection state from three places: the adapter's assigned flag, its
 * userAssigned id, and the user id stored through WellerixPref. A row click writes the choice
 * through WellerixPref, updates the flag, and sets the clicked row's indicator. It then calls
 * AssignActivity.userSelectedMenuUpdate. Every row uses one layout, so the view type is the layout
 * id itself.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.ListIndicator;
import com.github.ivbaranov.mli.MaterialLetterIcon;

import java.util.ArrayList;

public class AssignAdapter extends RecyclerView.Adapter<AssignAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        public MaterialLetterIcon mIcon;
        public TextView name;
        public ListIndicator indicator;

        public ViewHolder(View itemView) {

            super(itemView);

            mIcon =  (MaterialLetterIcon)itemView.findViewById(R.id.iconSomeone);
            name = (TextView)itemView.findViewById(R.id.txtListName);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }
    private WellerixPref wellerixPref;
    private final Context context;

    ArrayList<User> users;
    /**
     * Starts from the constructor argument. The unassign row clears it and user rows set it, and
     * bind reads it to choose each row's indicator mode.
     */
    private boolean assigned = false;
    /**
     * Id of the user picked in this adapter or passed in by the caller. Bind compares it, ignoring
     * case, with each user's id.
     */
    private String userAssigned = null;
    private final AssignActivity assignActivity;
    AssignAdapter(Context context, ArrayList<User> users, AssignActivity assignActivity, boolean assigned, String userAssigned) {
        this.context = context;
        this.users = users;
        this.assigned = assigned;
        this.assignActivity= assignActivity;
        this.userAssigned= userAssigned;
        wellerixPref = new WellerixPref(context);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly.
        View view = LayoutInflater.from(context).inflate(
                viewType, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the layout id lets onCreateViewHolder inflate viewType without a mapping step.
        return R.layout.assign_list_item;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final User user = users.get(position);

        // Position 0 is the unassign entry whatever user sits there: its icon shows the unassign
        // string, while its label still comes from that user's name.
        if (position == 0) {
            holder.mIcon.setInitialsNumber(2);
            holder.mIcon.setLetterSize(14);
            holder.mIcon.setShapeColor(Color.parseColor("#aaaaaa"));
            holder.mIcon.setLetterColor(-1);
            holder.mIcon.setLetter(assignActivity.getString(R.string.unassign));
            holder.mIcon.setInitials(true);
            holder.mIcon.setVisibility(0);
            holder.mIcon.setShapeType(MaterialLetterIcon.Shape.CIRCLE);
            holder.name.setText(user.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the clicked position, then clears the stored user id and name so no
                    // user is recorded as chosen.
                    wellerixPref.setAssignSomeone(position);

                    holder.indicator.setMode(4);
                    assigned = false;

                    wellerixPref.setUserId(null);
                    wellerixPref.setUserName(null);
                    assignActivity.userSelectedMenuUpdate();
                }
            });

            // The unassign row gets mode 4 only when nothing is assigned. Mode 4 is the mode a
            // click puts on the chosen row, and 0 is used for the others.
            if(assigned  == true){
                holder.indicator.setMode(0);
            }
            else{
                holder.indicator.setMode(4);
            }

        }
        else{
            // When no initials come back for this id the icon is hidden so a recycled holder
            // does not show its previous content.
            String letter = User.Companion.usersForList(user.getUser_id());
            if(letter != null && !letter.isEmpty())
            {
                holder.mIcon.setInitialsNumber(2);
                holder.mIcon.setLetterSize(14);
                holder.mIcon.setShapeColor(Color.parseColor("#aaaaaa"));
                holder.mIcon.setLetterColor(-1);
                holder.mIcon.setLetter(letter);
                holder.mIcon.setInitials(true);
                holder.mIcon.setVisibility(0);
                holder.mIcon.setShapeType(MaterialLetterIcon.Shape.CIRCLE);
            }
            else {
                holder.mIcon.setVisibility(View.INVISIBLE);
            }

            if(assigned == true){
                // Marked when this user is the one stored in preferences or the one passed in
                if ((user != null && user != null && wellerixPref != null && wellerixPref.getUserId().equalsIgnoreCase(user.getUser_id())) ||
                        (userAssigned != null && userAssigned.equalsIgnoreCase(user.getUser_id()))) {
                    holder.indicator.setMode(4);
                }
                else {
                    holder.indicator.setMode(0);
                }
            }
            else{
                // With the flag false, every user row gets mode 0, even one whose id matches
                // userAssigned.
                holder.indicator.setMode(0);
            }

            holder.name.setText(user.getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the clicked user's position, id and name to preferences, then copies
                    // the id into userAssigned and sets assigned. On the next bind, this row's id
                    // then matches and it gets mode 4.
                    wellerixPref.setAssignSomeone(position);
                    wellerixPref.setUserId(user.getUser_id());
                    wellerixPref.setUserName(user.getName());

                    // Only the clicked holder changes here. Other rows keep their mode until they
                    // are bound again.
                    holder.indicator.setMode(4);
                    assigned = true;
                    userAssigned = user.getUser_id();

                    assignActivity.userSelectedMenuUpdate();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the unassign row, because it is element 0 of users.
        return users.size();
    }
}
