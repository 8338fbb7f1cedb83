/*
 * Reads which task kinds (normal, project, checklist) a smart list includes and turns them into a
 * SQL condition on type. taskType may be stored as an array of names or as an object mapping names
 * to booleans. The constructor picks the form from the object's JSON text, reduces the object form
 * to the same list of names, and sets one flag per recognized name. buildSQLFilter ORs the chosen
 * kinds inside one pair of brackets.
 */
package com.wellerix.todopro.data.model.smartlist;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskTypeFilter extends Filter {

    private static final int TaskTypeNormal         = 0;
    private static final int TaskTypeProject        = 1;
    private static final int TaskTypeChecklist      = 7;

    boolean isJsonArray = false;
    boolean normal;
    boolean project;
    boolean checklist;

    public TaskTypeFilter(JSONObject filterObj) throws JSONException {
        super(filterObj);
        this.filterName  = "TaskTypeFilter";

        // The array form is recognized only when the JSON text begins exactly with {"taskType":[,
        // and any other text takes the object branch.
        String startCheck = filterObj.toString().trim().replace("{\"taskType\":", "");
        if(startCheck.trim().charAt(0) == '['){
            isJsonArray = true;
        }else if(startCheck.charAt(0) == '{'){
            isJsonArray = false;
        }


        if(isJsonArray) {
            if(filterObj != null && filterObj.optJSONArray("taskType") != null) {

                JSONArray taskTypeArray = filterObj.optJSONArray("taskType");
                for (int i = 0; i < taskTypeArray.length(); i++) {
                    String type = taskTypeArray.getString(i);
                    switch (type) {
                        case "normal":
                            this.normal = true;
                            break;
                        case "project":
                            this.project = true;
                            break;
                        case "checklist":
                            this.checklist = true;
                            break;
                    }
                }
            }
        }else {
            // Without a taskType key no flag is set, and buildSQLFilter returns an empty string.
            if (filterObj != null && filterObj.has("taskType")) {
                //JsonObject : {"normal":true,"project":true,"checklist":true}
                JSONObject typesObj = filterObj.getJSONObject("taskType");
                // In the object form the keys are the type names; a type is taken when its value is true.
                Iterator<String> keys = typesObj.keys();
                // True keys are gathered so the same name switch as the array form sets the flags.
                // Example: {"normal":true,"project":false,"checklist":true} sets normal and
                // checklist.
                JSONArray array = new JSONArray();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (typesObj.optBoolean(key)) {
                        array.put(key);
                    }
                }

                for (int i = 0; i < array.length(); i++) {
                    String type = array.getString(i);
                    switch (type) {
                        case "normal":
                            this.normal = true;
                            break;
                        case "project":
                            this.project = true;
                            break;
                        case "checklist":
                            this.checklist = true;
                            break;
                    }
                }
            }
        }
    }
    @Override
    public String buildSQLFilter() {
        StringBuilder filter = new StringBuilder();
        if(normal || project || checklist) {
            if (normal) {
                // normal means any code other than 1 and 7. Example: normal with checklist gives
                // (type <> 1 AND type <> 7 OR type = 7), which SQL reads as (not 1 and not 7) or
                // 7.
                filter.append(String.format("type <> %d AND type <> %d", TaskTypeProject, TaskTypeChecklist));
            }
            if (project) {
                if (filter.length() > 0) filter.append(" OR ");
                filter.append(String.format("type = %d", TaskTypeProject));
            }
            if (checklist) {
                if (filter.length() > 0) filter.append(" OR ");
                filter.append(String.format("type = %d", TaskTypeChecklist));
            }
            filter = new StringBuilder(String.format("(%s)", filter.toString()));
        }
        return filter.toString();
    }
}
