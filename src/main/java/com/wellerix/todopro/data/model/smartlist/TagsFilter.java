/*
 * Builds a SQL condition that matches tasks by the names of their tags, read from a nested tags
 * object holding a comparator and an array of tag strings. The first tag decides the mode. If it
 * equals the localized any-tag or no-tag string, the condition only tests whether the task has at
 * least one or zero tag associations. Otherwise all() or any() writes LIKE subqueries on tags.name
 * for every comma-separated name into the shared sql builder, which buildSQLFilter resets first,
 * so the helpers must run only from there.
 */
package com.wellerix.todopro.data.model.smartlist;

import android.content.Context;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsFilter extends Filter {

    /**
     * Each entry may hold several names separated by commas, which all() and any() split.
     */
    public ArrayList<String> tags = new ArrayList<>();

    //if comparator values are:
    //    0 all
    //    1 any

    public int comparator;

    public TagsFilter(JSONObject filterObj) throws JSONException {
        super(filterObj);
        this.filterName  = "TagFilter";

        // A missing or non-object tags value leaves tags empty, and buildSQLFilter then returns an
        // empty string.
        JSONObject jsonObjTags = filterObj != null ?filterObj.optJSONObject("tags"):null;

        if(jsonObjTags != null) {
            // optString gives an empty string for a missing key, so only "or" and "and" change
            // comparator; any other value keeps the default.
            String cmp = jsonObjTags.optString("comparator");

            if (cmp != null) {
                if ("or".equals(cmp)) {
                    comparator = SmartListComparatorOr;
                } else if ("and".equals(cmp)) {
                    comparator = SmartListComparatorAnd;
                }
            }

            //fetch manually
            JSONArray jsonArray = jsonObjTags.optJSONArray("tags");
            for (int i = 0; i < jsonArray.length(); i++) {
                tags.add(jsonArray.getString(i));
            }
        }

    }

    private StringBuilder sql;
    @Override
    public String buildSQLFilter() {
        sql = new StringBuilder();
        if(tags != null && tags.size()>0){
            sql.append("(");
            Context context = TodoApp.getContext();
            // Only the first entry is compared, case-insensitively, with the localized any-tag and
            // no-tag strings, and a match ignores every other entry and the comparator.
            String tag = tags.get(0);

                if (tag.equalsIgnoreCase(context.getString(R.string.any_tag))) {
                    sql.append("select (SELECT COUNT(tag_id) FROM tag_associations WHERE tag_associations.task_id=tasks.task_id)>0 ");
                    sql.append(")");
                } else if (tag.equalsIgnoreCase(context.getString(R.string.no_tag))) {
                    sql.append("select (SELECT COUNT(tag_id) FROM tag_associations WHERE tag_associations.task_id=tasks.task_id)==0 ");
                    sql.append(")");
                } else {
                    switch (comparator) {
                        case SmartListComparatorAnd:
                            all();
                            break;
                        case SmartListComparatorOr:
                            any();
                            break;
                    }
                }

        }
        return sql.toString();
    }

    /**
     * Builds one COUNT subquery whose condition ORs a LIKE test per name, true when the task has a
     * tag whose name contains any of them. Example: ["work,home"] gives AND ( ( tags.name LIKE
     * '%work%' ) OR ( tags.name LIKE '%home%' ) ), then ) )>0 and a final ) that closes the
     * bracket opened in buildSQLFilter, so the balance check adds nothing.
     */
    private void any() {
        sql.append("select (SELECT COUNT(tags.tag_id) FROM tag_associations, tags  WHERE tag_associations.task_id=tasks.task_id and tag_associations.tag_id=tags.tag_id ");

        for (int i = 0; i < tags.size(); i++) {
                String[] tagNames =  tags.get(i).split(",");
                for(int j=0;j<tagNames.length;j++) {
                    if (i == 0 && j == 0) {
                        if (comparator == SmartListComparatorOr) {
                            sql.append(" AND  ");
                            if (i == 0) {
                                sql.append(" (  ");
                            }
                        }
                    } else {
                        if (comparator == SmartListComparatorOr) {
                            sql.append(" OR ");
                        }
                    }

                    if (i >= 0) {
                        sql.append(" ( ");
                    }
                    // Single quotes are doubled so a quote in a name stays inside the SQL literal,
                    // while % and _ pass through and act as LIKE wildcards.
                    sql.append(" tags.name LIKE '%" + tagNames[j].replace("'", "''") + "%'");
                    if (i >= 0) {
                        sql.append(" ) ");
                    }
                }

        }
        sql.append(")");
        sql.append(" )>0");

        if (comparator == SmartListComparatorOr) {
            sql.append(" ) ");
        }
        if (countCharacteres(sql.toString(), '(') > countCharacteres(sql.toString(), ')')) {
            sql.append(")");

        }

    }

    /**
     * Builds one COUNT subquery per name and joins them with AND, so a task matches only when each
     * name is contained in some tag of it. Example: ["a,b"] first gives ( select (...( ( tags.name
     * LIKE '%a%' ) ) )>0 with the outer bracket still open, which the balance check closes; "b"
     * then starts with AND ( and is closed the same way.
     */
    private void all() {
        for (int i = 0; i < tags.size(); i++) {
            String strTemp = tags.get(i);
            //Drop a leading comma
            if(strTemp.indexOf(",")==0)strTemp = strTemp.substring(1);
            String[] tagNames =  strTemp.split(",");
            for(int j=0;j<tagNames.length;j++) {
                if(tagNames[j] == null || tagNames[j].trim().length() <= 0 || tagNames[j].trim()==","){
                    continue;
                }
                if (i <= 0 && j <= 0) {

                } else {

                    sql.append(" AND (");
                }
                sql.append(" select (SELECT COUNT(tags.tag_id) FROM tag_associations, tags  WHERE tag_associations.task_id=tasks.task_id and tag_associations.tag_id=tags.tag_id ");
                sql.append(" AND   ");
                if (i >= 0 || j > 0) {

                    sql.append(" ( ");
                }
                sql.append(" ( tags.name LIKE '%" + tagNames[j].replace("'", "''") + "%'");

                if (i >= 0 || j > 0) {
                    sql.append(" ) ");
                }
                sql.append(")");
                sql.append(" )>0");


                if (comparator == SmartListComparatorOr) {
                    sql.append(" ) ");
                }

                //If the number of ( open paranthesis does not match the number closing paranthesis, close the paranthesis
                if (countCharacteres(sql.toString(), '(') > countCharacteres(sql.toString(), ')')) {
                    sql.append(")");

                }

            }
        }
    }

    /**
     * Counts occurrences of one character by repeated indexOf, each search starting one past the
     * last hit, and returns 0 when there is none. Example: "(a(b)" with '(' gives 2.
     */
    public static int countCharacteres(String chaine, char carac){
        int index = chaine.indexOf(carac);
        int cpt = 0;
        while(index != -1){
            cpt++;
            index = chaine.indexOf(carac, index+1);
        }
        return cpt;
    }
}
