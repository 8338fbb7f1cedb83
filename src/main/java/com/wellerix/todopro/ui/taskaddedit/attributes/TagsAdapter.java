/*
 * Shows every tag in mTags as a swipeable row with a check box, a name and a use count, and passes
 * user actions to AddTagActivity. A tap on the row or on the check box toggles the tag across
 * every task in tasks: when the tag's checked count is above zero it calls tagRemove for each
 * task, otherwise tagSelected. Swiping a row reveals edit and delete buttons, which close any open
 * rows before handing the tag to the activity. The tag list, the task list and the activity are
 * held by reference, so addTag also grows the caller's list.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;

public class TagsAdapter  extends RecyclerSwipeAdapter<TagsAdapter.Holder> {

    /**
     * Same list object the constructor received; getItemCount and onBindViewHolder index into it,
     * so a row position is a position in this list.
     */
    private final ArrayList<Tag> mTags;
    /**
     * Written only by filterList2, which fills it with matching tags that are not yet added.
     */
    private final ArrayList<Tag> filteredTags = new ArrayList<>();
    /**
     * Replaced wholesale by setAddedTags; filterList2 compares tag names against it.
     */
    private ArrayList<Tag> addedTags = new ArrayList<>();
    /**
     * Tasks that a row or check box tap applies the tag to; each tap makes one activity call per
     * task.
     */
    private ArrayList<TodoTask> tasks = new ArrayList<>();
    private final AddTagActivity addTagActivity;

    /**
     * Declares edit, delete and task-selection callbacks; the listeners in this adapter call
     * AddTagActivity methods directly instead.
     */
    public interface TasksListAdapterCallbacks {
        void editTag(Tag tag);
        void deleteTag(Tag tag);
        void tasksSelected(ArrayList<TodoTask> tasks);
    }

    /**
     * Attach the supplied list of tags to the adapter.
     * @param tags reference
     */
    public TagsAdapter(AddTagActivity addTagActivity, ArrayList<Tag> tags, ArrayList<TodoTask> taskIds) {
        mTags = tags;
        this.addTagActivity = addTagActivity;
        tasks = taskIds;
    }

    /**
     * Receive the newest reference to the list of tags currently selected by the user.
     * @param addedTags assigned by user
     */
    public void setAddedTags(ArrayList<Tag> addedTags) {
        this.addedTags = addedTags;
    }

    /**
     * Remove the supplied tag from the backing array of selected tags
     * @param tag remove
     */
    public void removeTag(Tag tag) {
        addedTags.remove(tag);
    }

    public void addTag(Tag tag){
        mTags.add(tag);
        notifyDataSetChanged();
    }

    /**
     * Search the list of tags for names which begin with the pattern supplied
     * and collect those that are not already added.
     * @param text pattern with which to filter tags list
     */
    public void filterList2(String text) {
        // Cleared first so results from an earlier pattern don't remain.
        filteredTags.clear();
        for (int i=0; i<mTags.size(); i++) {
            // Case-insensitive prefix match: with text "wo", tags "Work" and "workout" pass but
            // "Homework" doesn't; an empty text matches every tag.
            if (mTags.get(i).getName().toLowerCase().startsWith(text.toLowerCase())) {
                boolean assigned = false;
                for (Tag addedTag : addedTags) {
                    // Already-added tags are recognised by exact, case-sensitive name, not by
                    // object identity.
                    if (addedTag.getName().equals(mTags.get(i).getName())) {
                        assigned = true;
                        break;
                    }
                }

                // do not show tags already added to the task
                if (!assigned) {
                    filteredTags.add(mTags.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The swipe library looks up this view id in each row to find its SwipeLayout.
        return R.id.swipe;
    }

    /**
     * Instantiate and initialize a <CODE>Holder</CODE> for a tag row.
     * @param parent ViewGroup
     * @param viewType integer
     * @return new <CODE>Holder</CODE>
     */
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(addTagActivity.getLayoutInflater().inflate(R.layout.tag_item, parent, false));
    }

    public void onBindViewHolder(final Holder holder, final int position) {

        // Registers the row with the library's item manager so its open or closed swipe state
        // follows the position as views are recycled.
        mItemManger.bindView(holder.itemView, position);
        holder.tagCheck.setTag(mTags.get(position).getName());
        holder.tagName.setText(mTags.get(position).getName());
        // Concatenating with an empty string turns the count into text, so setText never reads a
        // number as a resource id.
        holder.tag_count.setText("" + mTags.get(position).getTag_count());

        holder.rl_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checked count picks the direction: above zero removes the tag from all
                // tasks, zero adds it to all. position is the value captured when this row was
                // bound.
                if(mTags.get(position).getTag_countChecked() > 0) {
                    for(TodoTask task : tasks) {
                        addTagActivity.tagRemove(mTags.get(position), task, position);
                    }
                }
                else {
                    for(TodoTask task : tasks){
                        addTagActivity.tagSelected(mTags.get(position), task, position);
                    }
                }

            }
        });
        holder.tagCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTags.get(position).getTag_countChecked() > 0) {
                    for(TodoTask task : tasks) {
                        // The box is set to match the action inside the loop, so with an empty
                        // task list it keeps whatever state the click itself gave it.
                        holder.tagCheck.setChecked(false);
                        addTagActivity.tagRemove(mTags.get(position), task, position);
                    }
                }
                else {
                    for (TodoTask task : tasks){
                        holder.tagCheck.setChecked(true);
                        addTagActivity.tagSelected(mTags.get(position), task, position);
                    }
                }
            }
        });



        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any open swipe rows before the activity deletes the tag.
                closeAllItems();
                addTagActivity.deleteTag(mTags.get(position));
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same closing step before the activity edits the tag.
                closeAllItems();
                addTagActivity.editTag(mTags.get(position));
            }
        });

        // Set on every bind because a recycled holder still shows the previous tag's check state.
        if(mTags.get(position).getTag_countChecked() > 0){
            holder.tagCheck.setChecked(true);
        }
        else{
            holder.tagCheck.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return mTags.size();
    }

    public ArrayList<Tag> getTags(){
        return mTags;
    }

    public class Holder extends RecyclerView.ViewHolder {

        public TextView tagName;
        public CheckBox tagCheck;
        public TextView tag_count;
        TextView delete;
        TextView edit;
        SwipeLayout swipe;
        public RelativeLayout rl_row;

        public Holder(View v) {
            super(v);
            // The casts throw ClassCastException if tag_item declares these ids with other view
            // types.
            swipe = (SwipeLayout) v.findViewById(R.id.swipe);
            tagName = (TextView) v.findViewById(R.id.tag_name);
            tagCheck = v.findViewById(R.id.iv_1);
            delete = (TextView) v.findViewById(R.id.delete_button);
            edit = (TextView) v.findViewById(R.id.edit_button);
            tag_count = v.findViewById(R.id.tag_count);
            rl_row = v.findViewById(R.id.rl_row);
            swipe.setVisibility(View.VISIBLE);
        }
    }
}
