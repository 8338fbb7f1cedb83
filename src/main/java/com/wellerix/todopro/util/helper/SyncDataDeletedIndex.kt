/*
 * Lets callers fetch deleted entries by position; each call returns that array element as a
 * JSONObject.
 */
package com.wellerix.todopro.util.helper

import org.json.JSONArray
import org.json.JSONObject

class SyncDataDeletedIndex(private val deletedResults : JSONArray) : (Int) -> JSONObject {
    override fun invoke(index: Int): JSONObject {
        return deletedResults.getJSONObject(index)
    }
}
