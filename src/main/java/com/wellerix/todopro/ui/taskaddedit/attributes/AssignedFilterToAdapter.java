/*
 * Lists the assignee choices for one smart list's filter and records the pick in the default
 * shared preferences under "SmartList_" plus SyncIDSelected. Row 0 stores "-1", row 1 stores "0"
 * and any later row stores the user id. smartUserId mirrors that preference; it is loaded when a
 * holder is created and reloaded after every click, and each bind compares it with the row to pick
 * indicator mode 4 or 0. After committing, a click marks its own row and calls
 * AssignedFilterToActivity.userSelectedMenuUpdate, which notifies this adapter so every row is
 * bound again. The constructor's assigned flag decides whether user rows can show as chosen at
 * all.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.ListIndicator;
import com.github.ivbaranov.mli.MaterialLetterIcon;

import java.util.ArrayList;

public class AssignedFilterToAdapter extends RecyclerView.Adapter<AssignedFilterToAdapter.ViewHolder> {
    /**
     * Assigned in onCreateViewHolder and used in onBindViewHolder. RecyclerView creates a holder
     * before binding one, so it is set by then.
     */
    SharedPreferences sharedPref;
    SharedPreferences.Editor prefEditor;
    /**
     * Stays empty when the key has never been written, since getString falls back to the ""
     * default.
     */
    private String smartUserId;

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
    private boolean assigned = false;
    private final AssignedFilterToActivity assignActivity;
    /**
     * Suffix of the per-list preference key. A null value makes the key "SmartList_null" through
     * string concatenation.
     */
    private String SyncIDSelected = null;

    AssignedFilterToAdapter(Context context, ArrayList<User> users, AssignedFilterToActivity assignActivity, boolean assigned, String SyncIDSelected) {
        this.context = context;
        this.users = users;
        this.assigned = assigned;
        this.assignActivity= assignActivity;
        this.SyncIDSelected = SyncIDSelected;
        wellerixPref = new WellerixPref(context);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(
                viewType, parent, false);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        // Reloaded whenever a holder is inflated, so new holders start from the stored value.
        smartUserId = sharedPref.getString("SmartList_" + this.SyncIDSelected, "");

        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.assign_list_item;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        final User user = users.get(position);

        // The listeners read the prefEditor field when clicked, so they use whichever editor the
        // latest bind took. All of these editors come from the same sharedPref.
        prefEditor = sharedPref.edit();


        // Position 0 is the unassign entry. Its letter comes from the unassign string and its
        // label from the element's name.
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
                    holder.indicator.setMode(4);
                    assigned = false;

                    // Writes "-1", commits synchronously and reads it back, so the activity's
                    // rebind sees the new value.
                    prefEditor.putString("SmartList_" + SyncIDSelected, "-1");
                    prefEditor.commit();
                    smartUserId = sharedPref.getString("SmartList_" + SyncIDSelected, "");
                    assignActivity.userSelectedMenuUpdate();
                }
            });

            // Evaluates as (non-null and "-1") or empty. With "" the left part fails but length 0
            // makes the test true, so a never-set key marks the unassign row.
            if(smartUserId != null && smartUserId.equalsIgnoreCase("-1") || smartUserId.length()==0){
                holder.indicator.setMode(4);
            }
            else{
                holder.indicator.setMode(0);
            }

        }else if(position == 1){
            // Position 1 is the anyone entry. A click stores "0" for this list.
            holder.mIcon.setInitialsNumber(2);
            holder.mIcon.setLetterSize(14);
            holder.mIcon.setShapeColor(Color.parseColor("#aaaaaa"));
            holder.mIcon.setLetterColor(-1);
            holder.mIcon.setLetter(assignActivity.getString(R.string.label_Anyone));
            holder.mIcon.setInitials(true);
            holder.mIcon.setVisibility(0);
            holder.mIcon.setShapeType(MaterialLetterIcon.Shape.CIRCLE);
            holder.name.setText(user.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.indicator.setMode(4);
                    assigned = false;

                    prefEditor.putString("SmartList_" + SyncIDSelected, "0");
                    prefEditor.commit();
                    smartUserId = sharedPref.getString("SmartList_" + SyncIDSelected, "");
                    assignActivity.userSelectedMenuUpdate();
                }
            });

            // Only "0" marks the anyone row. An empty value marks row 0 instead.
            if(smartUserId.equalsIgnoreCase("0")){
                holder.indicator.setMode(4);
            }
            else{
                holder.indicator.setMode(0);
            }

        }
        else{
            // Used for rows from index 2 on. A null or empty result hides the icon so a reused
            // holder shows no earlier letter.
            String letter = User.Companion.usersForList(user.getUser_id());
            if(letter != null && letter.length() > 0){
                holder.mIcon.setLetter(letter);
                holder.mIcon.setVisibility(View.VISIBLE);
            }
            else{
                holder.mIcon.setVisibility(View.INVISIBLE);
            }

            // Applied after both branches, so the shared style is in place whether or not the icon
            // is visible.
            holder.mIcon.setInitialsNumber(2);
            holder.mIcon.setLetterSize(14);
            holder.mIcon.setShapeColor(Color.parseColor("#aaaaaa"));
            holder.mIcon.setLetterColor(-1);
            holder.mIcon.setInitials(true);
            holder.mIcon.setShapeType(MaterialLetterIcon.Shape.CIRCLE);

            // With assigned false, every user row gets mode 0 even when its id equals smartUserId.
            // For example, if the activity opens with assigned false and an id already stored, no
            // user row is marked until a user row is clicked.
            if(assigned == true){

                if(smartUserId.equalsIgnoreCase(user.getUser_id())){
                    holder.indicator.setMode(4);
                }
                else {
                    holder.indicator.setMode(0);
                }
            }
            else{
                holder.indicator.setMode(0);
            }

            holder.name.setText(user.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stores this user's id, reads it back and sets assigned. The rebind triggered
                    // through the activity then gives this row mode 4.
                    prefEditor.putString("SmartList_" + SyncIDSelected, user.getUser_id());
                    prefEditor.commit();
                    smartUserId = sharedPref.getString("SmartList_" + SyncIDSelected, "");
                    holder.indicator.setMode(4);
                    assigned = true;

                    assignActivity.userSelectedMenuUpdate();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the two fixed rows too, since they are the first two elements of users.
        return users.size();
    }
}
