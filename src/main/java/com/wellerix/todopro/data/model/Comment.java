/*
 * Mutable holder for one comment's fields, with three ways to order comments: compareTo and
 * CompId2 both sort by timestamp ascending, and CompId sorts by text ignoring case.
 */
package com.wellerix.todopro.data.model;

import java.util.Comparator;

public class Comment {

    public String commentId         = null;
    public Boolean userCanRemove    = false;
    public String imageURL          = null;
    public String itemId            = null;
    public String itemName          = null;
    public int itemType             = 0;
    public String readableDate      = null;
    public String text              = null;
    public long timestamp           = 0;
    public String userId            = null;
    public String userName          = null;

    /**
     * Returns -1, 0 or 1 from a direct comparison, so large timestamps cannot overflow the way a
     * subtraction could.
     */
    public int compareTo(Comment comment)
    {
        if (timestamp < comment.timestamp)
            return -1;
        else if (timestamp > comment.timestamp)
            return 1;
        else
            return 0;
    }

    public static class CompId implements Comparator<Comment> {
        @Override
        public int compare(Comment lhs, Comment rhs) {
            // Both texts must be non-null; text starts as null, and either side being null throws
            // NullPointerException.
            return lhs.text.compareToIgnoreCase(rhs.text);
        }
    }
    public static class CompId2 implements Comparator<Comment> {
        @Override
        public int compare(Comment lhs, Comment rhs) {
            return Long.valueOf(lhs.timestamp).compareTo(Long.valueOf(rhs.timestamp));
        }
    }
}
