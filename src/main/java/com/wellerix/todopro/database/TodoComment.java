/*
 * Holds one comment as public fields with defaults, plus string keys for a property map; no code
 * here moves values between the keys and the fields.
 */
package com.wellerix.todopro.database;

public class TodoComment {

	/**
	 * Each key matches one field below by name; commentId has no key.
	 */
	public final static String COMMENT_PROP_IMAGE_URL = "APCommentPropImgUrl";
	public final static String COMMENT_PROP_ITEM_ID = "APCommentPropItemId";
	public final static String COMMENT_PROP_ITEM_NAME = "APCommentPropItemName";
	public final static String COMMENT_PROP_ITEM_TYPE = "APCommentPropItemType";
	public final static String COMMENT_PROP_READABLE_DATE = "APCommentPropReadableDate";
	public final static String COMMENT_PROP_TEXT = "APCommentPropText";
	public final static String COMMENT_PROP_TIMESTAMP = "APCommentPropTimestamp";
	public final static String COMMENT_PROP_USER_CAN_REMOVE = "APCommentPropUserCanRemove";
	public final static String COMMENT_PROP_USER_ID = "APCommentPropUserId";
	public final static String COMMENT_PROP_USER_NAME = "APCommentPropUserName";
	
	public String commentId = null;
	/**
	 * A boxed Boolean, so it can be set to null, unlike itemType and timestamp, which default to
	 * 0.
	 */
	public Boolean userCanRemove = false;
	
	public String imageURL = null;
	public String itemId = null;
	public String itemName = null;
	public int itemType = 0;
	public String readableDate = null;
	public String text = null;
	public long timestamp = 0;
	public String userId = null;
	public String userName = null;
	
}
