package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.attributes.Tag;

import java.util.ArrayList;

/**
 * Shows only the tags in filteredTags, which starts as a copy of every tag and is narrowed by
 * filterList.
 */
public class Tags2Adapter extends RecyclerView.Adapter<Tags2Adapter.Holder> {

    /**
     * Kept as the caller's list rather than copied, so addTag also grows the list the caller holds
     * and getTags returns it.
     */
    private final ArrayList<Tag> mTags;
    private final ArrayList<Tag> filteredTags = new ArrayList<>();
    private ArrayList<Tag> addedTags = new ArrayList<>();
    private final AddTagActivity addTagActivity;

    /**
     * Attach the supplied list of tags to the adapter.
     * @param tags reference
     */
    public Tags2Adapter(AddTagActivity addTagActivity, ArrayList<Tag> tags) {
        mTags = tags;
        this.addTagActivity = addTagActivity;

        filteredTags.addAll(tags);
    }

    /**
     * Receive the newest reference to the list of tags currently selected by the user.
     * @param addedTags assigned by user
     */
    public void setAddedTags(ArrayList<Tag> addedTags) {
        // Stores the reference, so later edits by the caller affect filtering without another
        // call.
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
        // Only mTags grows, so the new tag stays out of view until filterList rebuilds
        // filteredTags.
        mTags.add(tag);
        notifyDataSetChanged();
    }

    /**
     * Search the list of tags for names which begin with the pattern supplied
     * and show only those that are not already added.
     * @param text pattern with which to filter tags list
     */
    public void filterList(String text) {
        filteredTags.clear();
        for (int i=0; i<mTags.size(); i++) {
            // Matching ignores case, so "wo" matches "Work". An empty pattern matches every name.
            if (mTags.get(i).getName().toLowerCase().startsWith(text.toLowerCase())) {
                boolean assigned = false;
                for (Tag addedTag : addedTags) {
                    // Tags count as already added when their names are equal, compared with case.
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

    /**
     * Instantiate and initialize a <CODE>Holder</CODE> for a tag row.
     * @param parent ViewGroup
     * @param viewType integer
     * @return new <CODE>Holder</CODE>
     */
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new Holder(addTagActivity.getLayoutInflater().inflate(R.layout.tag_item, parent, false));
    }

    /**
     * Rows read from filteredTags, so positions refer to the filtered list, not to mTags.
     */
    public void onBindViewHolder(final Holder holder, final int position) {

        holder.tagName.setText(filteredTags.get(position).getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the tag when the row is tapped, using the position captured at bind time.
                // If the list changes before the next rebind, a different tag may be read.
                addTagActivity.tagSelected(filteredTags.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredTags.size();
    }

    public ArrayList<Tag> getTags(){
        return mTags;
    }

    public class Holder extends RecyclerView.ViewHolder {

        public TextView tagName;
        public TextView tag_count;

        public Holder(View v) {
            super(v);
            tagName = v.findViewById(R.id.tag_name);
            tag_count = v.findViewById(R.id.tag_count);
        }
    }
}
