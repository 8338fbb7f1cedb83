/*
 * Reads a search object under a given key, made of a comparator and an array of search terms, and
 * turns it into LIKE conditions on the matching SQL column, joined by AND or OR. The one-argument
 * constructor only sets filterName. The two-argument one also fills primaryKey and the term list,
 * and buildSQLFilter returns an empty string when primaryKey is unset or maps to neither name nor
 * note.
 */
package com.wellerix.todopro.data.model.smartlist;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTermFilter extends Filter {
    public ArrayList<SearchTerm> theSearchTerms;
    public int comparator;
    public String primaryKey;

    protected SearchTermFilter(JSONObject jsonObject) {
        super(jsonObject);
        this.filterName = "TextSearchFilter";
    }

    protected SearchTermFilter(JSONObject jsonObject, String key) throws JSONException {
        this(jsonObject);

        primaryKey = key;
        theSearchTerms = new ArrayList<SearchTerm>();
        // theSearchTerms is created before this check, so a missing or non-object entry leaves an
        // empty list and buildSQLFilter returns an empty string.
        JSONObject theData = jsonObject.optJSONObject(key);
        if (theData == null) {
            return;
        }

        String comparatorStr = theData.optString(kSmartListComparatorKey);
        // Only the exact string "and" selects AND; any other value, and an absent comparator
        // (which optString gives as an empty string), selects OR.
        this.comparator = (comparatorStr == null || comparatorStr.equals("and") ) ? SmartListComparatorAnd : SmartListComparatorOr;
        JSONArray theSearchTermArray = theData.optJSONArray(kSmartListSearchTermsKey);
        JSONObject searchTermData;
        if (theSearchTermArray != null) {
            for (int i = 0; i < theSearchTermArray.length(); i++) {
                // An element that is not a JSON object makes getJSONObject throw JSONException,
                // and that exception leaves the constructor.
                searchTermData = theSearchTermArray.getJSONObject(i);

                searchTermData.optInt(kSmartListContainsKey, -100);
                // optString gives an empty string for a missing text, so such a term becomes LIKE
                // '%%'.
                String searchText = searchTermData.optString(kSmartListTextKey);

                if (searchText != null) {
                    SearchTerm term = new SearchTerm(true, searchText);
                    theSearchTerms.add(term);
                }
            }
        }
    }

    @Override
    public String buildSQLFilter() {
        if (primaryKey == null) {
            return "";
        }
        if (theSearchTerms.size() == 0) {
            return "";
        }
        String sqlColumn = null;
        if (primaryKey.equals(kSmartListNameKey)) {
            sqlColumn = "name";
        } else if (primaryKey.equals(kSmartListNoteKey)) {
            sqlColumn = "note";
        }
        if (sqlColumn == null) {
            return "";
        }
        StringBuilder sql = new StringBuilder();

        sql.append("(");
        for (int i = 0; i < this.theSearchTerms.size(); i++) {
            if (i > 0) {
                if (this.comparator == SmartListComparatorOr) {
                    sql.append(" OR ");
                } else {
                    sql.append(" AND ");
                }
            }
            // escape single quotes so the term stays inside the SQL literal
            String escapedText = this.theSearchTerms.get(i).text.replace("'", "''");
            // Each term is wrapped in % on both sides. For example, O'Brien on name gives name
            // LIKE '%O''Brien%', and two terms a and b with OR give (name LIKE '%a%' OR name LIKE
            // '%b%').
            sql.append(String.format("%s LIKE '%s'", sqlColumn, "%" + escapedText + "%"));
        }
        sql.append(")");

        return sql.toString();
    }

    public class SearchTerm {
        public String text;
        public boolean containsNumber;

        public SearchTerm(boolean contains, String searchText) {
            containsNumber = contains;
            text = searchText;
        }
    }
}
