package com.wellerix.todopro.database;

/**
 * Fields of a list-sharing invitation; timestamp is an int and defaults to 0.
 */
public class TodoInvitation extends TodoObject{
	
	public String invitation_id = null;
	
	public int timestamp = 0;
	public String	user_id = null;
	public String	inviter = null;
	public String	invitee = null;
	public String	invited_userid = null;
	public int invited_role;
	public String list_name = null;
	
	public TodoInvitation(){ ; }
}
