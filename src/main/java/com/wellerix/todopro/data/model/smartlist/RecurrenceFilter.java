/*
 * Filters tasks on the recurrence column: a "hasRecurrence" value above 0 keeps rows with
 * recurrence > 0, and otherwise rows with recurrence = 0.
 */
package com.wellerix.todopro.data.model.smartlist;

import org.json.JSONException;
import org.json.JSONObject;

public class RecurrenceFilter extends Filter {
    public boolean hasRecurrence;

    public RecurrenceFilter(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.filterName = "RecurrenceFilter";

        // A missing key leaves hasRecurrence false, so the filter then selects tasks that do not
        // recur.
        if (jsonObject != null && jsonObject.has(kSmartListHasRecurrenceKey)) {
            hasRecurrence = jsonObject.getInt(kSmartListHasRecurrenceKey) > 0;
        }
    }

    @Override
    public String buildSQLFilter() {
        if (this.hasRecurrence) {
            return "(recurrence > 0)";
        } else {
            return "(recurrence = 0)";
        }
    }
}
