/*
 * Fills assignment rows with a letter icon, a name and an indicator, treating position 0 as the
 * unassign row and every other position as a user row. A single assigned flag, seeded by the
 * constructor, works with the user id stored in WellerixPref to decide each row's indicator.
 * Clicking a row writes its position, id and name to WellerixPref, flips the flag and then calls
 * the activity's userSelectedMenuUpdate hook.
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

/**
 * Binds the user rows built by AssignedToActivity. Row clicks save the choice through WellerixPref
 * and then ask the activity to refresh every row.
 */
public class AssignedToAdapter extends RecyclerView.Adapter<AssignedToAdapter.ViewHolder> {

    private final Context context;
    ArrayList<User> users;
    private final AssignedToActivity assignActivity;
    /**
     * Shared by every row: a click on row 0 sets it false, a click on a user row sets it true, and
     * binding reads it to choose indicator states.
     */
    private boolean assigned;
    private WellerixPref wellerixPref;

    AssignedToAdapter(Context context, ArrayList<User> users, AssignedToActivity assignActivity, boolean assigned) {
        this.context = context;
        this.users = users;
        this.assigned = assigned;
        this.assignActivity = assignActivity;
        wellerixPref = new WellerixPref(context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AssignedToAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(context)
                .inflate(viewType, parent, false);

        return new ViewHolder(itemView);
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(AssignedToAdapter.ViewHolder holder, final int position) {

        final User user = users.get(position);

        // Position 0 is always drawn as the unassign row, whatever user sits there; its indicator
        // is visible while assigned is true and hidden otherwise.
        if (position == 0) {
            holder.mIcon.setInitialsNumber(2);
            holder.mIcon.setLetterSize(14);
            holder.mIcon.setShapeColor(Color.parseColor("#aaaaaa"));
            holder.mIcon.setLetterColor(Color.WHITE);
            //unassign
            holder.mIcon.setLetter(assignActivity.getString(R.string.unassign));
            holder.mIcon.setInitials(true);
            holder.mIcon.setVisibility(View.VISIBLE);
            holder.mIcon.setShapeType((MaterialLetterIcon.Shape.CIRCLE));

            holder.name.setText(user.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored position is the one captured when this row was bound.
                    wellerixPref.setAssignPosition(position);
                    holder.indicator.setMode(View.INVISIBLE);
                    assigned = false;
                    wellerixPref.setUserIdAssigned(null);
                    wellerixPref.setUserNameAssigned(null);
		    assignActivity.userSelectedMenuUpdate();
                }
            });
            if (assigned) {
                holder.indicator.setMode(View.VISIBLE);
            } else {
                holder.indicator.setMode(View.INVISIBLE);
            }
        } else {
            // When the lookup returns null or empty text, the icon falls back to the Anyone label.
            String userName = User.Companion.usersForList(user.getUser_id());
            
            if ( (userName != null) && (userName.length() > 0) ) {
                holder.mIcon.setLetter(userName);
            }
            else {
                holder.mIcon.setLetter(assignActivity.getString(R.string.label_Anyone));
            }

            holder.mIcon.setInitialsNumber(2);
            holder.mIcon.setLetterSize(14);
            holder.mIcon.setShapeColor(Color.parseColor("#aaaaaa"));
            holder.mIcon.setLetterColor(Color.WHITE);
            holder.mIcon.setInitials(true);
            holder.mIcon.setVisibility(View.VISIBLE);
            holder.mIcon.setShapeType((MaterialLetterIcon.Shape.CIRCLE));

            // The flag is checked first, so the stored id is read only while assigned is true. A
            // user row whose id matches the stored id, ignoring case, hides its indicator, and
            // every other user row shows it. With stored id "5", the row for "5" is hidden and the
            // row for "1" is visible.
            if (assigned && wellerixPref.getUserIdAssigned().equalsIgnoreCase(user.getUser_id())) {
                holder.indicator.setMode(View.INVISIBLE);
            } else {
                holder.indicator.setMode(View.VISIBLE);
            }

            holder.name.setText(user.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wellerixPref.setAssignPosition(position);
                    // Saving the id lets later binds compare it against each row's id.
                    wellerixPref.setUserIdAssigned(user.getUser_id());
                    wellerixPref.setUserNameAssigned(user.getName());
                    holder.indicator.setMode(View.INVISIBLE);
                    assigned = true;
		    assignActivity.userSelectedMenuUpdate();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Returns the layout resource id itself as the view type, which onCreateViewHolder inflates
     * directly, so every row uses assign_list_item.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.assign_list_item;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public MaterialLetterIcon mIcon;
        public TextView name;
        public ListIndicator indicator;

        /**
         * Looks up the three child views once per inflated row, so binding only sets their
         * contents.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            mIcon = itemView.findViewById(R.id.iconSomeone);
            name = itemView.findViewById(R.id.row_name);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }
}
