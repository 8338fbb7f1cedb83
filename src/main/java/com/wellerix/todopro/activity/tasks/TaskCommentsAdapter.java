/*
 * Shows task comments as rows with the author's name, the text, a readable date and the author's
 * cached image. The comments list starts empty and is public, so callers supply its contents.
 */
package com.wellerix.todopro.activity.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoComment;
import com.wellerix.todopro.data.remote.IconCacheHandler;

import java.util.ArrayList;

public class TaskCommentsAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares it, and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;
	public ArrayList<TodoComment> comments = null;
	
    public TaskCommentsAdapter () {
		comments = new ArrayList<TodoComment>();
        inflater = (LayoutInflater)TodoProApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public int getCount() {
        return comments.size();
    }

    public Object getItem(int position) {
    	// Returns the comment itself, or null for a position past the end.
    	return (position < comments.size()) ? comments.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null)
        	rowView = inflater.inflate(R.layout.task_comment_row, null);

        ImageView userImage = (ImageView) rowView.findViewById(R.id.user_image);
        TextView userName = (TextView) rowView.findViewById(R.id.user_name);
        TextView commentText = (TextView) rowView.findViewById(R.id.comment_text);
        TextView commentDate = (TextView) rowView.findViewById(R.id.comment_date);
        
        TodoComment comment = comments.get(position);
        userName.setText(comment.userName);
        commentText.setText(comment.text);
        commentDate.setText(comment.readableDate);
        commentDate.setTextColor(Color.GRAY);
        
        // Looks up the image by user id in the icon cache, and a miss shows the unknown_user
        // drawable. Each draw sets one or the other, so a recycled row never keeps another user's
        // image.
        Bitmap userBitmap = IconCacheHandler.getCachedImage(comment.userId);
        if (userBitmap == null) {
        	userImage.setImageResource(R.drawable.unknown_user);
        }
        else {
        	userImage.setImageBitmap(userBitmap);
        }
        
        return rowView;
    }

}
