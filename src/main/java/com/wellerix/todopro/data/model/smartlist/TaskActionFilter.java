/*
 * Reads a list of action names from actionType and turns them into a SQL condition on the task
 * type column. The constructor sets one flag per recognized name and ignores others.
 * buildSQLFilter then combines the type codes of the set flags.
 */
package com.wellerix.todopro.data.model.smartlist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskActionFilter extends Filter {
    private static final int TaskTypeCallContact = 2;
    private static final int TaskTypeSMSContact = 3;
    private static final int TaskTypeEmailContact = 4;
    private static final int TaskTypeVisitLocation = 5;
    private static final int TaskTypeURL = 6;
    private static final int TaskTypeCustom =8;
    private static final int TaskTypeInternal =9;


    /**
     * All flags default to false, and when none is set buildSQLFilter returns an empty string.
     */
    boolean none;
    boolean contact;
    boolean location;
    boolean url;

    public TaskActionFilter(JSONObject filterObj) throws JSONException {
        super(filterObj);
        this.filterName  = "TaskActionFilter";

        if(filterObj != null) {
            if (filterObj.has("actionType")) {
                JSONArray actionTypeArray = filterObj.optJSONArray("actionType");
                for(int i=0;i<actionTypeArray.length();i++){
                    String actionType =  actionTypeArray.getString(i);
                    switch(actionType){
                        case "none":
                            this.none = true;
                            break;
                        case "contact":
                            this.contact = true;
                            break;
                        case "location":
                            this.location = true;
                            break;
                        case "url":
                            this.url = true;
                            break;
                    }
                }
            }
        }
    }
    @Override
    public String buildSQLFilter() {
        StringBuilder filter = new StringBuilder("");
        if(none || contact || location || url) {
            filter.append("(");
            // none overrides the other flags. It excludes the five contact, location and URL
            // codes, so codes 8, 9 and any other value pass.
            if (none) {
                filter.append(String.format("type != %d AND type != %d AND type != %d AND type != %d AND type != %d", TaskTypeCallContact, TaskTypeSMSContact, TaskTypeEmailContact, TaskTypeVisitLocation, TaskTypeURL));
            } else {
                if (contact)
                    filter.append(String.format("type = %d OR type = %d OR type = %d", TaskTypeCallContact, TaskTypeSMSContact, TaskTypeEmailContact));
                if (location) {
                    // A length above 1 means a term already follows the opening bracket, so OR
                    // goes only between terms. Example: location and url give (type = 5 OR type =
                    // 6); contact and url give (type = 2 OR type = 3 OR type = 4 OR type = 6).
                    if (filter.length() > 1)
                        filter.append(" OR ");
                    filter.append(String.format("type = %d", TaskTypeVisitLocation));
                }
                if(url) {
                    if(filter.length()>1)filter.append(" OR ");
                    filter.append(String.format("type = %d", TaskTypeURL));
                }
            }
            filter.append(")");
        }
        return filter.toString();
    }
}
