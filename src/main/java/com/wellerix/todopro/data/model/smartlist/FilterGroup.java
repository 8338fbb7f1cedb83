/*
 * Splits a JSON group into single-key objects and builds a Filter from each through
 * Filter.filterForJson, keeping the original group for toJSONObject. An entry whose constructor
 * throws is logged and skipped, while a key that filterForJson does not match adds null to
 * filters.
 */
package com.wellerix.todopro.data.model.smartlist;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FilterGroup {
    private static final String TAG = "FilterGroup";

    public List<Filter> filters;
    JSONObject group;

    public FilterGroup(JSONObject jsonGroup) {
        filters = new ArrayList<Filter>();
        group = jsonGroup;

        Iterator<String> keys = group.keys();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                // Wrapping each key on its own makes sure filterForJson, which reads only the
                // first key, sees exactly this one.
                JSONObject filterObject = new JSONObject();
                filterObject.put(key, group.get(key));
                Filter filter = Filter.filterForJson(filterObject);
                filters.add(filter);
            } catch (Exception e) {
                Log.d(TAG, "FilterGroup: " + e, e);
            }
        }
    }

    public JSONObject toJSONObject() {
        return group;
    }

}
