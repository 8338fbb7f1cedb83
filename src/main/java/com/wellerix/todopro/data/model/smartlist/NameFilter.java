/*
 * Search-term filter on the task name column, built from the "name" entry by SearchTermFilter.
 */
package com.wellerix.todopro.data.model.smartlist;

import org.json.JSONException;
import org.json.JSONObject;

public class NameFilter extends SearchTermFilter {
    public NameFilter(JSONObject jsonObject) throws JSONException {
        super(jsonObject, kSmartListNameKey);
        filterName = "NameFilter";
    }
}
