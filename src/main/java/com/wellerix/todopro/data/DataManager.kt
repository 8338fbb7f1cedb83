package com.wellerix.todopro.data

import android.graphics.Color
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.ColorFactory
import com.wellerix.todopro.util.Constants

class DataManager {

    /**
     * Row order: the index-0 regular list with the menu-inbox icon, the Smart Lists title, all
     * smart lists, the Add a smart list row, the Lists title, the remaining regular lists with any
     * spacers, then the Add a list row.
     */
    val feed: List<TodoList> get() {
        val everythingList = TodoList.getSmartListsEveryThing()
        // An everything smart list with sortOrder above 1 (createListEverything uses 1) triggers
        // updateSmartListEveryThing before getSmartLists runs, so that read sees the update.
        if (everythingList != null && everythingList.isNotEmpty() && everythingList[0].sortOrder > 1) TodoList.updateSmartListEveryThing()
        val smartListArray = TodoList.getSmartLists()
        var regularLists = TodoList.getLists()
        // Reading the last entry requires getLists to return at least one list. When the last
        // sortOrder reaches the count, some values are missing, for example three lists ending at
        // sortOrder 3, so spacers are inserted.
        if (regularLists[regularLists.size - 1].sortOrder >= regularLists.size) regularLists = insertSpacers(regularLists)

        val inboxList = regularLists[0]
        inboxList.iconName = "menu-inbox"

        val smartListHeader = TodoList(); smartListHeader.name = "Smart Lists"; smartListHeader.sync_id = "Header"
        val addSmartListHeader = TodoList(); addSmartListHeader.name = "Add a smart list"; addSmartListHeader.sync_id = "Header"

        val listHeader = TodoList(); listHeader.name = "Lists"; listHeader.sync_id = "Header"
        val addListHeader = TodoList(); addListHeader.name = "Add a list"; addListHeader.sync_id = "Header"

        val list = ArrayList<TodoList>()
        list.add(inboxList)
        // Removing the inbox keeps it from showing twice: once at the top and again under Lists.
        regularLists.remove(inboxList)
        list.add(smartListHeader)
        list.addAll(smartListArray)
        list.add(addSmartListHeader)
        list.add(listHeader)
        list.addAll(regularLists)
        list.add(addListHeader)
        return list
    }

    val feedMainScreen: List<TodoList> get() {
        val everythingList = TodoList.getSmartListsEveryThing()
        if (everythingList != null && everythingList.isNotEmpty() && everythingList[0].sortOrder > 1) TodoList.updateSmartListEveryThing()
        val smartListArray = TodoList.getSmartLists()
        // Same layout as feed; only the getLists call differs, by passing mainScreen = true.
        var regularLists = TodoList.getLists(mainScreen = true)
        if (regularLists[regularLists.size - 1].sortOrder >= regularLists.size) regularLists = insertSpacers(regularLists)

        val inboxList = regularLists[0]
        inboxList.iconName = "menu-inbox"

        val smartListHeader = TodoList(); smartListHeader.name = "Smart Lists"; smartListHeader.sync_id = "Header"
        val addSmartListHeader = TodoList(); addSmartListHeader.name = "Add a smart list"; addSmartListHeader.sync_id = "Header"

        val listHeader = TodoList(); listHeader.name = "Lists"; listHeader.sync_id = "Header"
        val addListHeader = TodoList(); addListHeader.name = "Add a list"; addListHeader.sync_id = "Header"

        val list = ArrayList<TodoList>()
        list.add(inboxList)
        regularLists.remove(inboxList)
        list.add(smartListHeader)
        list.addAll(smartListArray)
        list.add(addSmartListHeader)
        list.add(listHeader)
        list.addAll(regularLists)
        list.add(addListHeader)
        return list
    }

    /**
     * Regular lists without the one at index 0, with no titles, spacers or smart lists.
     */
    val feedActiveList: List<TodoList> get() {
        val regularLists = TodoList.getLists()
        val inboxList = regularLists[0]
        inboxList.iconName = "menu-inbox"
        val list = ArrayList<TodoList>()
        regularLists.remove(inboxList)
        list.addAll(regularLists)
        return list
    }

    val feed2: List<TodoList> get() {
        val regularLists = TodoList.getLists()
        val inboxList = regularLists[0]
        inboxList.iconName = "menu-inbox"
        val list = ArrayList<TodoList>()
        list.add(inboxList)
        regularLists.remove(inboxList)
        list.addAll(regularLists)
        return list
    }

    val feed3: List<TodoList> get() {
        val smartListArray = TodoList.getSmartLists()
        val list = ArrayList<TodoList>()
        list.addAll(smartListArray)
        return list
    }

    fun createListEverything(): SmartList {
        val prefUtility = WellerixPref(TodoApp.getContext())
        var everythingId = ""
        val smartList = SmartList()
        // A non-empty everything id stored in WellerixPref takes precedence; otherwise
        // Constants.LIST_ID_EVERYTHING is used.
        when {
            prefUtility.listEverythingId.isNotEmpty() -> {
                everythingId = prefUtility.listEverythingId
                smartList.list_id = everythingId
            }
            else -> {
                everythingId = Constants.LIST_ID_EVERYTHING
                smartList.list_id = everythingId
            }
        }
        smartList.name = Constants.LIST_NAME_EVERYTHING
        smartList.sortOrder = 1
        smartList.iconName = "menu-everything"
        smartList.color = ColorFactory.getColorString(Color.parseColor(Constants.kColorHexValueBlue))
        smartList.jsonFilterString = Constants.LIST_FILTER_EVERYTHING
        smartList.useTaskStartDates = true
        smartList.showListNames = true
        smartList.sortType = -1
        smartList.defaultDueDate = -1
        return smartList
    }

    fun createListInbox(): TodoList {
        val tempList = TodoList()
        // insertSpacers compares against this fixed list_id to skip the inbox when counting sort
        // order.
        tempList.list_id = "9F6338F5-94C7-4B04-8E24-8F829UNFILED"
        tempList.name = Constants.LIST_NAME_INBOX
        tempList.iconName = "menu-inbox"
        tempList.color = ColorFactory.getColorString(Color.parseColor("#9E9E9E"))
        return tempList
    }

    fun createListSpacer(order: Int): TodoList {
        val tempList = TodoList()
        tempList.sync_id = "spacer"
        tempList.sortOrder = order
        // With pushToServer false, ListSqlRepository.add stamps a fixed early mod_date instead of
        // the current time.
        tempList.pushToServer = false
        return tempList
    }

    // Fills gaps in the sort order of non-inbox lists with spacer entries
    fun insertSpacers(regularLists: ArrayList<TodoList>) :ArrayList<TodoList>{
        // Each spacer is inserted at index counter. That index matches its position only when
        // exactly one entry, the inbox, comes before the counted lists.
        val newArrayList = ArrayList<TodoList>()
        var counter = 1
        for (list in regularLists) {
            // The inbox is copied through without advancing counter, so counting starts at 1 for
            // the first other list.
            if (list.list_id != "9F6338F5-94C7-4B04-8E24-8F829UNFILED") {
                // counter++ yields the old value as the index, and counter - 1 gives the spacer
                // that same sortOrder. Example: after the inbox come A(1) and B(3). A moves
                // counter to 2. B adds spacer 2 at index 2 and then moves counter to 4. The result
                // is inbox, A, spacer 2, B.
                while (list.sortOrder > counter) newArrayList.add(counter++, createListSpacer(counter - 1))
                counter++
            }
            newArrayList.add(list)
        }

        return newArrayList
    }

}
