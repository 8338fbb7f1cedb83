/*
 * Shows Comment objects as swipeable rows in a RecyclerView. Each row shows an avatar, the user
 * name, the text with tappable links and a readable date. Swiping a row reveals a delete button
 * that passes the bound comment to AddCommentActivity.delete and then closes all open rows. Rows
 * are read by position from the package-visible comments list; this class never adds to it.
 * Open/closed swipe state is kept by the library's item manager, which each bind registers with.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.Comment;
import com.wellerix.todopro.util.OnSwipeTouchListener;
import com.wellerix.todopro.util.CircleTransform;
import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.github.ivbaranov.mli.MaterialLetterIcon;

import java.util.ArrayList;

class PostsAdapter extends RecyclerSwipeAdapter<PostsAdapter.Holder> {

    ArrayList<Comment> comments = new ArrayList<Comment>();
    /**
     * Supplies the layout inflater for rows and handles deletion.
     */
    private AddCommentActivity addCommentActivity;


    PostsAdapter(AddCommentActivity addCommentActivity){
        this.addCommentActivity = addCommentActivity;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters; RecyclerView attaches the row itself,
        // hence false.
        View v = addCommentActivity.getLayoutInflater().inflate(R.layout.post_item, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Captured as final so the delete click removes the comment that was bound when the
        // listener was made.
        final Comment todoComment = comments.get(position);
        holder.comment.setShowMode(SwipeLayout.ShowMode.LayDown);
        holder.comment.setSwipeEnabled(true);
        holder.comment.setOnTouchListener(new OnSwipeTouchListener(TodoApp.getContext()) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                // Closing every other row when one is swiped left keeps at most one row open.
                closeAllExcept(holder.comment);
            }
            @Override
            public void onClick() {
                if (holder.comment.getOpenStatus() != SwipeLayout.Status.Close) {
                    // getAdapterPosition is read at click time, so it still points at this row
                    // after items above it have moved.
                    closeItem(holder.getAdapterPosition());
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCommentActivity.delete(todoComment);
                // Closes all rows after a delete so no open state is left on positions that have
                // shifted.
                closeAllItems();
            }
        });

        Comment todoComment1 = comments.get(position);
        // With an image URL, the picture is loaded into the first icon view with a circular
        // transform, and that view is also given two-letter initials from the user name. Without a
        // URL, the second icon view shows white initials on a grey circle. Each branch hides the
        // other view, because rows are reused.
        if (todoComment1.imageURL != null) {
            CircleTransform transformation = new CircleTransform(TodoApp.getContext());
            Glide.with(TodoApp.getContext()).load(todoComment1.imageURL)
                    .transform(transformation).into(holder.mIcon);
            holder.mIcon.setInitialsNumber(2);
            holder.mIcon.setLetterSize(14);
            holder.mIcon.setLetterColor(Color.parseColor("#aaaaaa"));
            holder.mIcon.setLetter(todoComment1.userName);
            holder.mIcon.setInitials(true);
            holder.mIcon.setVisibility(View.VISIBLE);
            holder.mIcon2.setVisibility(View.GONE);
        } else {
            holder.mIcon.setVisibility(View.GONE);
            holder.mIcon2.setVisibility(View.VISIBLE);
            holder.mIcon2.setShapeType(MaterialLetterIcon.Shape.CIRCLE);
            holder.mIcon2.setShapeColor(Color.parseColor("#aaaaaa"));
            holder.mIcon2.setInitialsNumber(2);
            holder.mIcon2.setLetterSize(14);
            holder.mIcon2.setLetterColor(Color.WHITE);
            holder.mIcon2.setLetter(todoComment1.userName);
            holder.mIcon2.setInitials(true);
        }
        holder.userName.setText(todoComment1.userName);
        holder.post.setText(todoComment1.text);
        // Adds links for all standard patterns, then phone numbers with a tel: scheme. The
        // LinkMovementMethod makes those links respond to taps.
        Linkify.addLinks(holder.post, Linkify.ALL);
        Linkify.addLinks(holder.post, Patterns.PHONE,  "tel:",Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
        holder.post.setMovementMethod(LinkMovementMethod.getInstance());
        holder.timestamp.setText(todoComment1.readableDate);
        // Registers this row's SwipeLayout with the item manager at this position. closeItem,
        // closeAllExcept and closeAllItems rely on this registration.
        mItemManger.bindView(holder.comment, position);
    }

    /**
     * Caches the row's views so each bind skips view lookups.
     */
    class Holder extends RecyclerView.ViewHolder{

        SwipeLayout comment;
        TextView post;
        TextView timestamp;
        TextView userName;
        com.github.akashandroid90.imageletter.MaterialLetterIcon mIcon;
        MaterialLetterIcon mIcon2;
        TextView delete;

        Holder(View itemView){

            super(itemView);

            comment = (SwipeLayout) itemView.findViewById(R.id.comment_container);
            post = (TextView) itemView.findViewById(R.id.post);
            timestamp = (TextView) itemView.findViewById(R.id.timestamp);
            userName = (TextView) itemView.findViewById(R.id.userName);
            mIcon = (com.github.akashandroid90.imageletter.MaterialLetterIcon) itemView.findViewById(R.id.icon_comment);
            mIcon2 = (MaterialLetterIcon) itemView.findViewById(R.id.icon_comment2);
            delete = (TextView) itemView.findViewById(R.id.delete_button);

        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe library which child in every row is the SwipeLayout; it is the same view
        // id at every position.
        return R.id.comment_container;
    }


}
