package com.wellerix.todopro.data.model.smartlist;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.attributes.CompletedTaskBean;
import com.wellerix.todopro.util.ColorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartList extends TodoList {

    static final private String TAG = "SmartList";

    /*
    This is the Smart List JSON Filter String
    It will return the literal text that is in the data store
    {"filterGroups":[{"exclude":false,"filters":[{"type":"TaskTypeFilter","normal":true,"project":true,"checklist":true},{"type":"ProjectFilter","all":true}]}],"excludeLists":["14AE16B7-C76F-41B1-9F5A-036976064289"],"useStartDate":false,"showSubTasks":false,"showListNames":false}
    */
    public String jsonFilterString;
    /**
     * Cache of the raw excludeLists entries, where null means not parsed yet; filled by
     * excludedListIDs() and replaced by setExcludedListID().
     */
    public List<String> excludedListIDs = null;
    /**
     * Cache of parsed groups, null until filterGroups() runs, and replaced by setFilterGroups()
     * only after its JSON rewrite succeeds.
     */
    public ArrayList<FilterGroup> filterGroups = null;
    public boolean useTaskStartDates;

    public boolean showSubtasks;
    public boolean showListNames;
    /**
     * Deletes every row of smart_lists, since no where clause is given. Returns false only for a
     * null database, and true otherwise even when the table was already empty.
     */
    static public boolean removeAllLists(SQLiteDatabase db){
        if(db == null)
            return false;

        db.delete("smart_lists", null, null);

        return true;
    }

    /**
     * Reads the completedTasks entry by taking its value as text, parsing it again as an object
     * and copying type and period when present. A null or empty filter text, a missing key or a
     * parse failure leaves the matching bean fields at their defaults; a failure is logged and the
     * bean is returned as filled so far.
     */
    public CompletedTaskBean completedTask(){

        CompletedTaskBean bean = new CompletedTaskBean();
        try {

            if (jsonFilterString != null && jsonFilterString.length() > 0) {
                //Parse the JSON Sting into a JSONObject
                JSONObject jsonObj = new JSONObject(this.jsonFilterString);

                if (jsonObj.has("completedTasks")) {
                    String jsonCompletedTask = jsonObj.getString("completedTasks");
                    JSONObject jsonCompletedTaskObj = new JSONObject(jsonCompletedTask);
                    if (jsonCompletedTaskObj.has("type")) {
                        //Parse
                        bean.setType(jsonCompletedTaskObj.getString("type"));
                    }

                    if (jsonCompletedTaskObj.has("period")) {
                        //Parse
                        bean.setPeriod(jsonCompletedTaskObj.getString("period"));
                    }
                }
            }
        }catch (Exception ex){
            Log.e(TAG, "filterGroups: " + ex.getMessage(), ex);
        }
        return bean;
    }

    /**
     * Parses the groups once and caches them. On a parse error the groups read before the failure
     * are kept and returned, and the cache is not retried later. Synchronized: the lists screen counts
     * one list on two threads at once, and the other thread must not read the cache half filled.
     */
    public synchronized ArrayList<FilterGroup> filterGroups() {
        if(filterGroups == null) {
            filterGroups = new ArrayList<>();
            try {

                // A null or empty filter text leaves the empty list just created, and that empty
                // list stays cached as the result.
                if (this.jsonFilterString != null && this.jsonFilterString.length() > 0) {
                    //Parse the JSON Sting into a JSONObject
                    JSONObject jsonObj = new JSONObject(this.jsonFilterString);

                    //Validate the Filter String Format
                    if (jsonObj.has("filterGroups")) {

                        //Get the FilterGroups JSONArray
                        JSONArray filterGroupsArray = jsonObj.getJSONArray("filterGroups");

                        // Parse JSONArray
                        for (int i = 0; i < filterGroupsArray.length(); i++) {

                            //Access FilterGroup Object
                            JSONObject filterGroupObj = filterGroupsArray.getJSONObject(i);


                            //Create our FilterGroup
                            FilterGroup filterGroup = new FilterGroup(filterGroupObj);

                            //Add our FilterGroup
                            this.filterGroups.add(filterGroup);
                        }// Done loop through filterGroups array
                    }
                }

            } catch (Exception ex) {
                Log.e(TAG, "filterGroups: " + ex.getMessage(), ex);
            }
        }
        return this.filterGroups;
    }

    public SmartList() {
        this.setName("");
        this.setColor(ColorFactory.INSTANCE.getRandomColor());
        this.setDeleted(false);
        this.setPushToServer(false);
        this.setIconName("menu-custom-smart-list");//default Smart List
        this.setList_id(UUID.randomUUID().toString());
    }


    public void setFilterGroups(ArrayList<FilterGroup> filterGroups) {
        // Parses the current text into the cache first, so if the rewrite below fails the cache
        // still holds the groups of the unchanged JSON.
        this.filterGroups();

        try {
            // update existing JSON string with new data
            JSONArray array = new JSONArray();
            // Parsing fails on a null or empty filter text, and the catch then leaves both the
            // text and the cache unchanged.
            JSONObject jsonObj = new JSONObject(jsonFilterString);
            for (int i = 0; i < filterGroups.size(); i++) {
                array.put(filterGroups.get(i).toJSONObject());
            }
            // Replaces the whole filterGroups array while every other key of the stored JSON is
            // kept.
            jsonObj.put("filterGroups", array);
            // On API level 20 and lower the completedTasks value is rebuilt as a nested object:
            // type and period are removed and put back, period first, only when both were present;
            // if just one was there it is removed and not restored.
            if(Build.VERSION.SDK_INT<=20) {
                if (jsonObj.has("completedTasks")) {
                    String jsonCompletedTask = jsonObj.getString("completedTasks");
                    JSONObject jsonCompletedTaskObj = new JSONObject(jsonCompletedTask);
                    String completedType = null;
                    String completedPeriod = null;
                    if (jsonCompletedTaskObj.has("type")) {
                        completedType = jsonCompletedTaskObj.getString("type");
                        jsonCompletedTaskObj.remove("type");
                    }

                    if (jsonCompletedTaskObj.has("period")) {
                        completedPeriod = jsonCompletedTaskObj.getString("period");
                        jsonCompletedTaskObj.remove("period");
                    }

                    if (completedPeriod != null && completedType != null) {
                        jsonCompletedTaskObj.put("period", completedPeriod);
                        jsonCompletedTaskObj.put("type", completedType);
                    }

                    jsonObj.put("completedTasks", jsonCompletedTaskObj);
                }
            }

            jsonFilterString = jsonObj.toString();
            // The cache takes the caller's list itself, so later changes to that list show in
            // filterGroups() but not in jsonFilterString.
            this.filterGroups = filterGroups;
        } catch (Exception ex) {
            Log.d(TAG, "excludeLists: " + ex.getMessage(), ex);
        }
    }


    /**
     * Returns the excluded lists as one comma-separated string. Each stored sync ID is looked up;
     * for the list whose list_id equals the fixed constant below its list_id is written, and for
     * every other list its sync_id. Two ordinary lists give "id1,id2" with their sync IDs in
     * stored order. An exception during a lookup ends the loop, and the text built so far is
     * returned.
     */
    public String excludedListIDs3(){
        //Buffer for returning the excluded list ids
        StringBuffer sb = new StringBuffer();

        try {
            if (this.jsonFilterString != null) {
                JSONObject jsonObj = new JSONObject(jsonFilterString);

                //Validate the jsonObj has an 'excludeLists' entry
                if (jsonObj.has("excludeLists")) {
                    JSONArray excludedListsArray = jsonObj.getJSONArray("excludeLists");

                    for (int i = 0; i < excludedListsArray.length(); i++) {
                        String syncId = excludedListsArray.getString(i);
                        TodoList list = TodoList.Companion.getListWhereSyncID(syncId);
                        String id = list.getList_id().equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED") ? list.getList_id() : list.getSync_id();
                        // A comma goes before every entry but the first, so the result has no
                        // trailing comma and is empty when there are no entries.
                        if(i>0)sb.append(",");
                        sb.append(id);
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "excludeLists: " + ex.getMessage(), ex);
        }
        return sb.toString();
    }
    /**
     * Like excludedListIDs(), but maps each sync ID to a local list_id and skips the literal
     * "null" entries. It builds a new list on each call and does not use the cache field.
     */
    public List<String> excludedListIDs2() {

        List<String> localListIDs = new ArrayList<>();
        {

            try {

                if (this.jsonFilterString != null) {
                    JSONObject jsonObj = new JSONObject(jsonFilterString);

                    //Validate the jsonObj has an 'excludeLists' entry
                    if (jsonObj.has("excludeLists")) {
                        JSONArray excludedListsArray = jsonObj.getJSONArray("excludeLists");

                        for (int i = 0; i < excludedListsArray.length(); i++) {
                            String syncId = excludedListsArray.getString(i);

                            if(!syncId.equalsIgnoreCase("null")) {
                                TodoList list = TodoList.Companion.getListWhereSyncID(syncId);
                                localListIDs.add(list.getList_id());
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.d(TAG, "excludeLists: " + ex.getMessage(), ex);
            }
        }
        // Removes only the first empty entry.
        localListIDs.remove("");
        return localListIDs;
    }

    /**
     * Returns the raw excludeLists entries as stored, parsed once and cached. Later calls return
     * the same list object, so a caller that changes it changes the cache.
     */
    public List<String> excludedListIDs() {

        if (excludedListIDs == null) {
            excludedListIDs = new ArrayList<>();

            try {

                if (this.jsonFilterString != null) {
                    JSONObject jsonObj = new JSONObject(jsonFilterString);

                    //Validate the jsonObj has an 'excludeLists' entry
                    if (jsonObj.has("excludeLists")) {
                        JSONArray excludedListsArray = jsonObj.getJSONArray("excludeLists");

                        for (int i = 0; i < excludedListsArray.length(); i++) {
                            String syncId = excludedListsArray.getString(i);

                            excludedListIDs.add(syncId);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.d(TAG, "excludeLists: " + ex.getMessage(), ex);
            }
        }
        // Runs on every call and drops only the first empty string each time. Example: stored ["",
        // "X", ""] gives ["X", ""] on the first call and ["X"] on the second.
        excludedListIDs.remove("");
        return excludedListIDs;
    }



    /**
     * Writes the given IDs as the new excludeLists array, and only after that makes the caller's
     * list the cache. When the filter text is null or empty, neither the JSON nor the cache
     * changes; a parse failure is logged with the same outcome.
     */
    public void setExcludedListID(List<String> id) {

        try {
            if (this.jsonFilterString != null && this.jsonFilterString.length() > 0) {
                JSONObject jsonObj = new JSONObject(this.jsonFilterString);

                //Create new "excludeLists" array
                JSONArray excludedListsArray = new JSONArray();
                for (int i = 0; i < id.size(); i++) {
                    excludedListsArray.put(id.get(i));
                }

                jsonObj.put("excludeLists", excludedListsArray);
                jsonFilterString = jsonObj.toString();
                excludedListIDs = id;
            }

        } catch (Exception ex) {
            Log.d(TAG, "excludeLists: " + ex.getMessage(), ex);
        }
    }


}
