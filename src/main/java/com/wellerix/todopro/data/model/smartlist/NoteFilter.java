/*
 * Search-term filter on the note column, built from the "note" entry by SearchTermFilter.
 */
package com.wellerix.todopro.data.model.smartlist;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteFilter extends SearchTermFilter {
    public NoteFilter(JSONObject jsonObject) throws JSONException {
        super(jsonObject, kSmartListNoteKey);
    }
}
