/*
 * Filters tasks on whether location_alert holds a non-empty value, chosen by an integer flag under
 * "hasLocation".
 */
package com.wellerix.todopro.data.model.smartlist;

import org.json.JSONException;
import org.json.JSONObject;

public class HasLocationFilter extends Filter {
    public boolean hasLocation;

    public HasLocationFilter(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        filterName = "LocationFilter";

        // A value above 0 selects tasks with a location; 0, a negative value or a missing key
        // selects tasks without one.
        if (jsonObject != null && jsonObject.has(kSmartListHasLocationKey)) {
            hasLocation = jsonObject.getInt(kSmartListHasLocationKey) > 0;
        }
    }

    @Override
    public String buildSQLFilter() {
        if (hasLocation) {
            return "(length(location_alert) > 0)";
        } else {
            return "((location_alert IS NULL) OR (length(location_alert) = 0))";
        }
    }
}
