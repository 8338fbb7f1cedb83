/*
 * Ties DateFilter to the dueDate key by passing kSmartListDueDateKey; Filter.filterForJson creates
 * it for that key.
 */
package com.wellerix.todopro.data.model.smartlist;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class DueDateFilter extends DateFilter {
    public DueDateFilter(JSONObject jsonObject) throws JSONException, ParseException {
        super(jsonObject, kSmartListDueDateKey);
    }
}
