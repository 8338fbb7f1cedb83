package com.wellerix.todopro.data.model;

public class Invitation extends TodoObject {
    public String invitation_id=null;
    public String user_id=null;
    public String inviter=null;
    public String invitee=null;
    public String invited_userid=null;
    public int invited_role;
    public String list_name=null;
    /**
     * Two timestamp fields: an int one and a long one.
     */
    public int timestamp=0;
    public long lTimestamp=0;
}
