/*
 * Shows an assignee pick list for a smart filter and stores the choice under the default shared
 * preference key "AssignSelected". Row 0 stores "-1", row 1 stores "0", and each later row stores
 * that user's id. The cached copy smartUserId is read when a holder is created and reread after
 * every click. Binding compares it with each row to give the chosen row indicator mode 4 and the
 * rest mode 0. Clicks commit the preference, mark the clicked row and call
 * AssignedToActivity.userSelectedMenuUpdate, while the assigned flag decides whether any user row
 * can be marked.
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

public class AssignSmartFilterToAdapter extends RecyclerView.Adapter<AssignSmartFilterToAdapter.ViewHolder> {
    /**
     * Set in onCreateViewHolder and used in onBindViewHolder. This works because RecyclerView
     * creates a holder before it binds one.
     */
    SharedPreferences sharedPref;
    /**
     * Replaced with a fresh editor on every bind. The click listeners read this field when
     * clicked, so they write through the latest editor.
     */
    SharedPreferences.Editor prefEditor;
    /**
     * Cached value of "AssignSelected". It is empty when the key was never written, because "" is
     * the default passed to getString.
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
    /**
     * Gates marking of user rows. Clicks on rows 0 and 1 clear it, and clicks on user rows set it.
     */
    private boolean assigned = false;
    private final AssignedToActivity assignActivity;

    AssignSmartFilterToAdapter(Context context, ArrayList<User> users, AssignedToActivity assignActivity, boolean assigned) {
        this.context = context;
        this.users = users;
        this.assigned = assigned;
        this.assignActivity= assignActivity;
        wellerixPref = new WellerixPref(context);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(
                viewType, parent, false);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        // Reread each time a holder is created, so a value written elsewhere is picked up when new
        // holders are inflated.
        smartUserId = sharedPref.getString("AssignSelected", "");

        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.assign_list_item;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        final User user = users.get(position);

        prefEditor = sharedPref.edit();


        // Position 0 is the unassign entry. Its icon letter comes from the unassign string and its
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

                    // commit writes synchronously and the value is read back at once, so
                    // smartUserId already holds "-1" when the activity is told.
                    prefEditor.putString("AssignSelected", "-1");
                    prefEditor.commit();
                    smartUserId = sharedPref.getString("AssignSelected", "");
                    assignActivity.userSelectedMenuUpdate();
                }
            });

            // Evaluates as (non-null and equal to "-1") or empty, so a never-set key also marks
            // this row. For example, with "" the first part is false, but length 0 makes the whole
            // test true.
            if(smartUserId != null && smartUserId.equalsIgnoreCase("-1") || smartUserId.length()==0){
                holder.indicator.setMode(4);
            }
            else{
                holder.indicator.setMode(0);
            }

        }else if(position == 1){
            // Position 1 is the anyone entry. Its click stores "0", and only "0" (ignoring case)
            // marks it.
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

                    prefEditor.putString("AssignSelected", "0");
                    prefEditor.commit();
                    smartUserId = sharedPref.getString("AssignSelected", "");
                    assignActivity.userSelectedMenuUpdate();
                }
            });

            if(smartUserId.equalsIgnoreCase("0")){
                holder.indicator.setMode(4);
            }
            else{
                holder.indicator.setMode(0);
            }

        }
        else{
            // Only rows from index 2 on reach this branch, so the two fixed rows never call
            // usersForList.
            String letter = User.Companion.usersForList(user.getUser_id());
            // A non-empty initials string replaces the icon letter and shows the icon; otherwise the
            // icon is hidden so nothing from an earlier bind stays.
            if(letter != null && letter.length() > 0){
                holder.mIcon.setLetter(letter);
                holder.mIcon.setVisibility(View.VISIBLE);
            }
            else{
                holder.mIcon.setVisibility(View.INVISIBLE);
            }

            // These style calls run after both branches, so a hidden icon keeps the same style
            // when a later bind shows it again.
            holder.mIcon.setInitialsNumber(2);
            holder.mIcon.setLetterSize(14);
            holder.mIcon.setShapeColor(Color.parseColor("#aaaaaa"));
            holder.mIcon.setLetterColor(-1);
            holder.mIcon.setInitials(true);
            holder.mIcon.setShapeType(MaterialLetterIcon.Shape.CIRCLE);

            // A user row is marked only when assigned is true and smartUserId equals its id,
            // ignoring case. After a click on row 0 or 1 sets assigned to false, every user row
            // shows mode 0.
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
                    // Stores this user's id, reads it back into smartUserId and then sets
                    // assigned. The next bind of this row therefore passes both marking tests.
                    prefEditor.putString("AssignSelected", user.getUser_id());
                    prefEditor.commit();
                    smartUserId = sharedPref.getString("AssignSelected", "");
                    holder.indicator.setMode(4);
                    assigned = true;

                    assignActivity.userSelectedMenuUpdate();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Includes the two fixed rows, since they are the first two elements of users.
        return users.size();
    }
}
