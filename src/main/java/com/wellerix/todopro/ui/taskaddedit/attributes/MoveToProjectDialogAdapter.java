package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoTask;

import java.util.ArrayList;

class MoveToProjectDialogAdapter extends ArrayAdapter<TaskActionsFragment.ListWrapper> {

	private Context mContext;
    private android.view.View.OnClickListener mOnItemClickListener;


	MoveToProjectDialogAdapter(Context context, ArrayList<TaskActionsFragment.ListWrapper> subList) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, subList);
		this.mContext = context;
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		LayoutInflater m_inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		TaskActionsFragment.ListWrapper projWrapper = getItem(position);

		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.move_to_project_dialog_item, parent, false);
		} else {
			// A recycled row brings the holder that was stored in its tag.
			holder = ((ViewHolder) convertView.getTag());

		}
		convertView.setTag(holder);
		// Views are looked up again on every call, so the holder only mirrors the row's current
		// views.
		holder.subject = ((TextView) convertView.findViewById(R.id.tv_list_item));
		LinearLayout layoutContent = (LinearLayout) convertView.findViewById(R.id.layout_content);

		if(projWrapper != null) {
			holder.subject.setText(projWrapper.name);

			if (projWrapper.taskList != null && projWrapper.taskList.size() > 0) {
				ArrayList<TodoTask> todoTasks = projWrapper.taskList;

				// Earlier task lines are cleared before refilling, so a recycled row does not show
				// another wrapper's tasks.
				layoutContent.removeAllViews();
				for (TodoTask task : todoTasks) {

					View view;
					if (task.isChecklist()) {
						view = m_inflater.inflate(R.layout.list_item_checklist, layoutContent, false);
					} else if (task.isProject()) {
						view = m_inflater.inflate(R.layout.list_item_project, layoutContent, false);
					} else {
						// other task types have no layout of their own
						view = m_inflater.inflate(0, layoutContent, false);
					}

					TextView listItemTextView = ((TextView) view.findViewById(R.id.simple_item_textview));
					listItemTextView.setText(task.name);

					if (mOnItemClickListener != null) {
						// The task is stored as the tag so the shared listener can read it back
						// with getTag().
						listItemTextView.setTag(task);
						listItemTextView.setOnClickListener(mOnItemClickListener);
					}
					layoutContent.addView(view);
				}
			}
		}
		holder.layoutContent = layoutContent;

		notifyDataSetChanged();
		return convertView;
	}

    void setOnItemClickListener(android.view.View.OnClickListener onClickListener) {
        this.mOnItemClickListener = onClickListener;
    }


	/**
	 * Keeps the name view and the task container for a row; it is stored in the row's tag.
	 */
	private class ViewHolder {
		TextView subject;
		LinearLayout layoutContent;
	}
}
