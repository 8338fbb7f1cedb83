/*
 * Ties DateFilter to the completedDate key by passing kSmartListCompletedDateKey;
 * Filter.filterForJson creates it for that key.
 */
package com.wellerix.todopro.data.model.smartlist;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletedDateFilter extends DateFilter {
    public CompletedDateFilter(JSONObject jsonObject) throws JSONException, ParseException {
        super(jsonObject, kSmartListCompletedDateKey);
    }
}
