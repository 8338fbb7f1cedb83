package com.wellerix.todopro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * The app's preference store. Values live in the default preferences under "wellerix.<name>"
 * (DefaultDueDateActivity reads "wellerix.dueDate" there directly).
 */
public class WellerixPref {

    private final SharedPreferences prefs;

    public WellerixPref(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private boolean bool(String key, boolean def) { return prefs.getBoolean("wellerix." + key, def); }
    private int num(String key, int def) { return prefs.getInt("wellerix." + key, def); }
    private String str(String key) { return prefs.getString("wellerix." + key, ""); }
    private void put(String key, boolean v) { prefs.edit().putBoolean("wellerix." + key, v).apply(); }
    private void put(String key, int v) { prefs.edit().putInt("wellerix." + key, v).apply(); }
    private void put(String key, long v) { prefs.edit().putLong("wellerix." + key, v).apply(); }
    private void put(String key, String v) { prefs.edit().putString("wellerix." + key, v).apply(); }

    // Launch and account state
    public boolean isFirstLaunch() { return bool("firstLaunch", true); }
    public void setFirstLaunch(boolean v) { put("firstLaunch", v); }
    public boolean getFirstStart() { return bool("firstStart", false); }
    public void setFirstStart(boolean v) { put("firstStart", v); }
    public boolean getSocialLogin() { return bool("socialLogin", false); }
    public void setSocialLogin(boolean v) { put("socialLogin", v); }
    public boolean getProfileComplete() { return bool("profileComplete", false); }
    public void setProfileComplete(boolean v) { put("profileComplete", v); }
    public boolean getSuscriptionActive() { return bool("suscriptionActive", false); }
    public void setSuscriptionActive(boolean v) { put("suscriptionActive", v); }
    public boolean getForceLogout() { return bool("forceLogout", false); }
    public void setForceLogout(boolean v) { put("forceLogout", v); }
    public boolean isRegister() { return bool("register", false); }
    public boolean getRegister() { return isRegister(); }
    public void setRegister(boolean v) { put("register", v); }
    public void setFree(boolean v) { put("free", v); }
    public String getUserNameWel() { return str("userNameWel"); }
    public void setUserNameWel(String v) { put("userNameWel", v); }
    public int getCurrentUserRole() { return num("currentUserRole", 0); }
    public void setCurrentUserRole(int v) { put("currentUserRole", v); }
    public boolean getMoreRoleMembers() { return bool("moreRoleMembers", false); }
    public void setMoreRoleMembers(boolean v) { put("moreRoleMembers", v); }

    /** Server time in ms from the last sync; until one is stored, the device clock stands in. */
    public long getServerDate() { return prefs.getLong("wellerix.serverDate", System.currentTimeMillis()); }
    public void setServerDate(long v) { put("serverDate", v); }

    // Sync state
    public boolean getSyncError() { return bool("syncError", false); }
    public void setSyncError(boolean v) { put("syncError", v); }
    public int getSyncErrorCount() { return num("syncErrorCount", 0); }
    public void setSyncErrorCount(int v) { put("syncErrorCount", v); }
    public int getSyncLoopError() { return num("syncLoopError", 0); }
    public void setSyncLoopError(int v) { put("syncLoopError", v); }
    public boolean getUpdateNotif() { return bool("updateNotif", false); }
    public void setUpdateNotif(boolean v) { put("updateNotif", v); }
    public void setSyncCommit(boolean v) { put("syncCommit", v); }
    public boolean getSyncBoot() { return bool("syncBoot", false); }
    public void setSyncBoot(boolean v) { put("syncBoot", v); }
    /** Time of the worker's last run in ms; -1 when it never ran. */
    public long getWorkerTime() { return prefs.getLong("wellerix.workerTime", -1); }
    public void setWorkerTime(long v) { put("workerTime", v); }

    // Settings
    public int getDueDate() { return num("dueDate", 1); }
    public void setDueDate(int v) { put("dueDate", v); }
    public int getTaskSortOrder() { return num("taskSortOrder", 0); }
    public void setTaskSortOrder(int v) { put("taskSortOrder", v); }
    public int getPriority() { return num("priority", 0); }
    public void setPriority(int v) { put("priority", v); }
    public int getStarImportant() { return num("starImportant", 0); }
    public void setStarImportant(int v) { put("starImportant", v); }
    public boolean getGlobalPriorityChange() { return bool("globalPriorityChange", false); }
    public void setGlobalPriorityChange(boolean v) { put("globalPriorityChange", v); }
    public boolean getCheckSoundEffect() { return bool("checkSoundEffect", true); }
    public void setCheckSoundEffect(boolean v) { put("checkSoundEffect", v); }
    public boolean getCheckShowOverdueTask() { return bool("checkShowOverdueTask", false); }
    public void setCheckShowOverdueTask(boolean v) { put("checkShowOverdueTask", v); }
    public boolean getCheckUseTaskStartDates() { return bool("checkUseTaskStartDates", false); }
    public void setCheckUseTaskStartDates(boolean v) { put("checkUseTaskStartDates", v); }
    public int getAppBadge() { return num("appBadge", 0); }
    public void setAppBadge(int v) { put("appBadge", v); }
    public String getAppBadgeName() { return str("appBadgeName"); }
    public void setAppBadgeName(String v) { put("appBadgeName", v); }
    public int getInboxCount() { return num("inboxCount", 0); }
    public void setInboxCount(int v) { put("inboxCount", v); }

    // Lists
    public String getMListId() { return str("mListId"); }
    public void setMListId(String v) { put("mListId", v); }
    public int get_List() { return num("list", 0); }
    public void set_List(int v) { put("list", v); }
    public String getUseListId() { return str("useListId"); }
    public void setUseListId(String v) { put("useListId", v); }
    public int getUseList() { return num("useList", 0); }
    public void setUseList(int v) { put("useList", v); }
    public String getListEverythingId() { return str("listEverythingId"); }
    public void setListEverythingId(String v) { put("listEverythingId", v); }

    // Screen state
    public String getJSONFilter() { return str("jsonFilter"); }
    public void setJSONFilter(String v) { put("jsonFilter", v); }
    public boolean getCalendarOpen() { return bool("calendarOpen", false); }
    public void setCalendarOpen(boolean v) { put("calendarOpen", v); }
    public void setCalendarDates(String v) { put("calendarDates", v); }
    public boolean getDragFirstTime() { return bool("dragFirstTime", false); }
    public void setDragFirstTime(boolean v) { put("dragFirstTime", v); }
    /** Colour of the open list, kept as a float for the drag shadows. */
    public float getScolor() { return prefs.getFloat("wellerix.scolor", Color.GRAY); }
    public void setScolor(float v) { prefs.edit().putFloat("wellerix.scolor", v).apply(); }
    public void setCurrentActivity(String v) { put("currentActivity", v); }
    public boolean getWidget1() { return bool("widget1", false); }
    public void setWidget1(boolean v) { put("widget1", v); }

    // Assignment pickers
    public String getUserId() { return str("userId"); }
    public void setUserId(String v) { put("userId", v); }
    public void setUserName(String v) { put("userName", v); }
    public void setAssignSomeone(int v) { put("assignSomeone", v); }
    public String getUserIdAssigned() { return str("userIdAssigned"); }
    public void setUserIdAssigned(String v) { put("userIdAssigned", v); }
    public void setUserNameAssigned(String v) { put("userNameAssigned", v); }
    public void setAssignPosition(int v) { put("assignPosition", v); }

    // Onboarding answers
    public int getOrganizing() { return num("organizing", 0); }
    public void setOrganizing(int v) { put("organizing", v); }
    public int getPrioritizing() { return num("prioritizing", 0); }
    public void setPrioritizing(int v) { put("prioritizing", v); }
    public int getRemembering() { return num("remembering", 0); }
    public void setRemembering(int v) { put("remembering", v); }
    public int getFinishing() { return num("finishing", 0); }
    public void setFinishing(int v) { put("finishing", v); }
    public int getProdFam() { return num("prodFam", 0); }
    public void setProdFam(int v) { put("prodFam", v); }
    public int getWhenPlan() { return num("whenPlan", 0); }
    public void setWhenPlan(int v) { put("whenPlan", v); }
    public String getPlanTime() { return str("planTime"); }
    public void setPlanTime(String v) { put("planTime", v); }
    public String getPlanDueDate() { return str("planDueDate"); }
    public void setPlanDueDate(String v) { put("planDueDate", v); }
    public boolean getProdPlanAlert() { return bool("prodPlanAlert", false); }
    public void setProdPlanAlert(boolean v) { put("prodPlanAlert", v); }
    public String getOePlanAlarm() { return str("oePlanAlarm"); }
    public void setOePlanAlarm(String v) { put("oePlanAlarm", v); }
    public String getOePlanAlarmTime() { return str("oePlanAlarmTime"); }
    public void setOePlanAlarmTime(String v) { put("oePlanAlarmTime", v); }
}
