/*
 * Contract the lists screen implements so the presenter can push the list feeds, the header title
 * and logo, and the add dialogs to it, and ask it to navigate.
 */
package com.wellerix.todopro.ui.lists

import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.ui.base.MvpView

interface ListsMvpView : MvpView {

    fun showFeed(feed: List<TodoList>)

    fun showFeedList(feed2: List<TodoList>)

    fun showFeedSmartList(feed3: List<TodoList>)

    fun showTitle(text: String)

    fun showLogo(icon: Int)

    fun showAddList()

    fun showAddProject()

    fun showAddSmartList()

    fun showAddTask()

    fun showAddChecklist()

    fun hideAddMenu()

    fun navigateToDetails(list: TodoList)

    fun navigateToSettings()
}
