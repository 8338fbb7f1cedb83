package com.wellerix.todopro.ui.lists;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.wellerix.todopro.data.model.TodoList;

import java.util.List;

public class SearchDiffCallback extends DiffUtil.Callback {

    private final List<TodoList> mOldSearchList;
    private final List<TodoList> mNewSearchList;

    public SearchDiffCallback(List<TodoList> oldTasks, List<TodoList> newTasks) {
        this.mOldSearchList = oldTasks;
        this.mNewSearchList = newTasks;
    }

    @Override
    public int getOldListSize() {
        return mOldSearchList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewSearchList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Ignores case, so "ab" and "AB" count as the same row.
        return mOldSearchList.get(oldItemPosition).getList_id().equalsIgnoreCase(mNewSearchList.get(newItemPosition).getList_id());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        TodoList oldList = mOldSearchList.get(oldItemPosition);
        TodoList newList = mNewSearchList.get(newItemPosition);
        // Only the id is compared. Example: after "ab" matched "AB" above, this returns false, so
        // that pair is the case where DiffUtil asks for a payload.
        return oldList.getList_id().equals(newList.getList_id());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        TodoList newTasks = mNewSearchList.get(newItemPosition);
        TodoList oldTasks = mOldSearchList.get(oldItemPosition);
        Bundle diff = new Bundle();
        // Text comparison: the name is sent only when its text differs.
        if (!TextUtils.equals(newTasks.getName(), oldTasks.getName())) {
            diff.putString("name", newTasks.getName());
        }

        // Returning null means the row is rebound without a payload instead of with an empty
        // bundle.
        if (diff.size() == 0) {
            return null;
        }
        return diff;
    }
}
