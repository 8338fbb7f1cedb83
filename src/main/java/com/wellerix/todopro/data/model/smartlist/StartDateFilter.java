/*
 * A DateFilter tied to the key "startDate", with all parsing and behaviour coming from DateFilter.
 */
package com.wellerix.todopro.data.model.smartlist;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class StartDateFilter extends DateFilter {

    public StartDateFilter(JSONObject filterObj) throws JSONException, ParseException {
        super(filterObj, "startDate");
    }
}
