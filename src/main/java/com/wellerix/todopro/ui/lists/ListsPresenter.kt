/*
 * Presenter for the lists screen. It reads feeds from a DataManager it creates itself, hands them
 * to the attached view, and turns header and add-menu clicks into view calls. Each add action
 * opens its dialog and then hides the add menu.
 */
package com.wellerix.todopro.ui.lists

import android.content.Context
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.DataManager
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.User
import com.wellerix.todopro.ui.base.BasePresenter
import com.wellerix.todopro.util.event.SyncErrorEvent
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ListsPresenter : BasePresenter<ListsMvpView>() {

    val mDataManager = DataManager()

    /**
     * Recomputed on every read: the current user's name, or the fixed fallback when there is no
     * current user.
     */
    val title: String
        get() {
            val user = User.getCurrent()
            return if (user != null)
                user.name
            else
                "Todo"
        }

    val logo: Int = R.drawable.ic_logo

    fun initView() {
        checkViewAttached()
        mvpView?.showTitle(title)
        mvpView?.showLogo(logo)
    }

    /**
     * mainScreen picks the source: true, the default, sends feedMainScreen; false sends the full
     * feed.
     */
    fun loadFeed(mainScreen: Boolean = true) {
        var feed = mDataManager.feedMainScreen
        if (!mainScreen) feed = mDataManager.feed
        mvpView?.showFeed(feed)
    }

    fun loadSmartListFeed() {
        val feed3 = mDataManager.feed3
        mvpView?.showFeedSmartList(feed3)
    }

    fun loadFeedList() {
        val feed2 = mDataManager.feed2
        mvpView?.showFeedList(feed2)
    }

    /**
     * This fills the same view slot as loadFeedList, so whichever of the two runs last decides
     * what that list shows.
     */
    fun loadActiveList() {
        val feedActiveList = mDataManager.feedActiveList
        mvpView?.showFeedList(feedActiveList)
    }

    fun onListClicked(list: TodoList) {
        TodoApp.setAddTasksList(list)
        TodoApp.setActualList(list)
        mvpView?.navigateToDetails(list)
    }

    fun onAddListClicked() {
        mvpView?.showAddList()
        mvpView?.hideAddMenu()
    }

    fun onAddSmartListClicked() {
        mvpView?.showAddSmartList()
        mvpView?.hideAddMenu()
    }

    fun onAddTaskClicked() {
        mvpView?.showAddTask()
        mvpView?.hideAddMenu()
    }

    fun onAddChecklistClicked() {
        mvpView?.showAddChecklist()
        mvpView?.hideAddMenu()
    }

    fun onAddProjectClicked() {
        mvpView?.showAddProject()
        mvpView?.hideAddMenu()
    }

    fun onTitleClicked() {
        mvpView?.navigateToSettings()
    }

    fun errorSyncOffline(ctx: Context) {
        // The only thing the background block does is post the sync error to the app bus on the UI
        // thread.
        doAsync {
            uiThread {
                TodoApp.getBus().post(SyncErrorEvent())
            }
        }
    }
}
