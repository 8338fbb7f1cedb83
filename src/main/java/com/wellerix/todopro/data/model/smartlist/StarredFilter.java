/*
 * Turns a filter object's optional boolean starred into a SQL condition over the task columns
 * starred and project_starred; a missing key leaves starred false, which selects unstarred tasks.
 */
package com.wellerix.todopro.data.model.smartlist;

import org.json.JSONException;
import org.json.JSONObject;

public class StarredFilter extends Filter {

    public boolean starred;
    public StarredFilter(JSONObject filterObj) throws JSONException {
        super(filterObj);
        this.filterName = "StarredFilter";
        if(filterObj != null){
            if(filterObj.has("starred")){
                starred = filterObj.getBoolean("starred");
            }
        }
    }

    @Override
    public String buildSQLFilter() {

        StringBuilder builder = new StringBuilder();
        if (starred) {

            builder.append("((type==1 AND (starred != 0 or  project_starred != 0)) OR (type!=1 AND (starred != 0 or  project_starred != 0)))");

        } else {
            // Here type decides the column: type 1 is tested on project_starred, all others on
            // starred, and NULL counts as not starred.
            builder.append("((type!=1 AND (starred IS NULL OR starred = 0)) OR (type=1 AND (project_starred IS NULL OR project_starred = 0)))");

        }

        return builder.toString();
    }
}
