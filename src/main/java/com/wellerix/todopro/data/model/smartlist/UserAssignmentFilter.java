/*
 * Builds a SQL condition on assigned_user_id from the "assignment" array of a JSON filter
 * definition. The constructor copies the array's strings into userIDs. buildSQLFilter then ORs one
 * test per id inside a single pair of parentheses, and returns an empty string when the list is
 * empty.
 */
package com.wellerix.todopro.data.model.smartlist;

import com.wellerix.todopro.data.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAssignmentFilter extends Filter {

    List<String> userIDs = new ArrayList<String>();

    public UserAssignmentFilter(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.filterName = "UserAssignmentFilter";
        // A null object, or one with no "assignment" key, leaves userIDs empty.
        if (jsonObject !=null && jsonObject.has("assignment")){
            JSONArray jsonArray = jsonObject.optJSONArray("assignment");
            for (int i = 0; i< jsonArray.length(); i++) {
                userIDs.add(jsonArray.getString(i));
            }
        }
    }

    @Override
    public String buildSQLFilter() {
        StringBuilder sb = new StringBuilder();

        if (userIDs.size()>0) {
            sb.append("(");

            for (int i = 0; i< userIDs.size(); i++){
                if (i > 0){
                    sb.append(" OR ");
                }

                String userId = userIDs.get(i);

                // Two fixed ids stand for "any assigned user" and "no assigned user"; an empty
                // string counts as unassigned, the same as NULL.
                if (userId.equals("4BD35E04-8885-4546-8AC3-A42CCDCCEALL")) {
                    sb.append("assigned_user_id IS NOT NULL AND assigned_user_id <> '' ");
                }else if (userId.equals("142F63FA-F450-4F0E-A5E4-E0UNASSIGNED")) {
                    sb.append("assigned_user_id IS NULL OR assigned_user_id = '' ");
                }else if (userId.equals("ME")) {
                    User me = User.Companion.getCurrent();
                    // If there is no current user, this step adds a condition that matches nothing,
                    // so the surrounding " OR " chain stays valid.
                    if (me!=null && me.getUser_id() !=null) {
                        sb.append(String.format("assigned_user_id = '%s'", me.getUser_id()));
                    } else {
                        sb.append("1 = 0 ");
                    }
                }else {
                    // Escape quotes so the id stays a single SQL literal
                    sb.append(String.format("assigned_user_id = '%s'", userId.replace("'", "''")));
                }
            }

            sb.append(")");
        }

        return sb.toString();

    }
}
