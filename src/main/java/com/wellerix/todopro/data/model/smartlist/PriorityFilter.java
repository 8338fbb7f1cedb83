/*
 * Reads a JSON array of priority names under "priority" into four flags and turns the flags that
 * are set into an OR of SQL conditions. Project rows (type=1) are compared on project_priority and
 * other rows on priority, with 0, 1, 2 and 3 for none, low, med and high.
 */
package com.wellerix.todopro.data.model.smartlist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriorityFilter extends Filter {
    public boolean noPriority = false;
    public boolean lowPriority = false;
    public boolean mediumPriority = false;
    public boolean highPriority = false;

    public PriorityFilter(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.filterName = "PriorityFilter";

        // A missing or non-array entry leaves all four flags false, so buildSQLFilter returns an
        // empty string.
        if (jsonObject == null || jsonObject.optJSONArray(kSmartListPriorityKey) == null) {
            return;
        }

        JSONArray array = jsonObject.optJSONArray(kSmartListPriorityKey);
        for (int i = 0; i < array.length(); i++) {
            String priority = array.getString(i);
            // Names other than none, low, med and high are ignored, and a repeated name just sets
            // its flag again.
            switch (priority) {
                case "none":
                    noPriority = true;
                    break;
                case "low":
                    lowPriority = true;
                    break;
                case "med":
                    mediumPriority = true;
                    break;
                case "high":
                    highPriority = true;
                    break;
            }
        }
    }

    @Override
    public String buildSQLFilter() {
        if (!noPriority && !lowPriority && !mediumPriority && !highPriority) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        if (noPriority) {
            builder.append("((type!=1 AND priority = 0) OR (type=1 AND project_priority = 0))");
        }
        if (lowPriority) {
            // " OR " is added only after an earlier clause. For example, low and high give "(<low
            // clause> OR <high clause>)" with no leading separator.
            if (builder.length() > 0) {
                builder.append(" OR ");
            }
            builder.append("((type!=1 AND priority = 1) OR (type=1 AND project_priority = 1))");
        }
        if (mediumPriority) {
            if (builder.length() > 0) {
                builder.append(" OR ");
            }
            builder.append("((type!=1 AND priority = 2) OR (type=1 AND project_priority = 2))");
        }
        if (highPriority) {
            if (builder.length() > 0) {
                builder.append(" OR ");
            }
            builder.append("((type!=1 AND priority = 3) OR (type=1 AND project_priority = 3))");
        }
        return String.format("(%s)", builder.toString());
    }
}
