/*
 * Ties DateFilter to the modifiedDate key by passing kSmartListModifiedDateKey;
 * Filter.filterForJson creates it for that key.
 */
package com.wellerix.todopro.data.model.smartlist;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifiedDateFilter extends DateFilter {
    public ModifiedDateFilter(JSONObject jsonObject) throws JSONException, ParseException {
        super(jsonObject, kSmartListModifiedDateKey);
    }
}
