package com.wellerix.todopro.ui.listaddedit.regular

import android.os.AsyncTask
import android.util.Log
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.Invitation
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.User
import com.wellerix.todopro.data.remote.TodoConnectionException
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.ui.listaddedit.base.EditListBasePresenter
import com.wellerix.todopro.util.ColorFactory
import com.wellerix.todopro.util.ResourceProvider
import com.wellerix.todopro.util.Utils
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class EditListPresenter : EditListBasePresenter() {
    /**
     * Replaced by LoadMembers.onPostExecute, and only when that task returns at least one user.
     */
    var usersData = ArrayList<User>()

    override fun getListById(listId: String?): TodoList {
        return TodoList.getList(listId)
    }

    override fun initView() {
        super.initView()

        val iconList = Utils.getIconIds(TodoApp.getContext().resources, TodoApp.getContext())
        // Shows the icon saved on the list; a newly picked icon name is shown through reloadIcon
        // instead.
        mvpView?.showIcon(list.iconName)
    }

    /**
     * Initialize MVP view with original list properties before user edits any properties
     */
    override fun initStartView() {
        super.initStartView()
        // ResourceProvider turns the stored due date and sort type ids into text resource ids
        // before they are displayed.
        mvpView?.showDefaultDueDate(ResourceProvider().getTextIdForDueDate(list.defaultDueDate))
        mvpView?.showSortType(ResourceProvider().getTextIdForSortType(list.sortType))
        showMembers()
    }

    fun reloadIcon(iconName: String) {
        mvpView?.showIcon(iconName)
    }

    private fun showTaskCount() {
        val activeTaskCount = TodoList.uncompletedTaskCountForList(list)
        val totalTaskCount = TodoList.allTaskCountForList(list)
        mvpView?.showTaskCount(activeTaskCount, totalTaskCount)
    }

    private fun showCompletedTasksCount() {
        val completeTaskCount = TodoList.completedTaskCountForList(list, "today")
        mvpView?.showCompletedTasksCount(completeTaskCount)
    }

    private fun showMembers() {
        showListMembers()
    }

    private fun showListMembers() {
        // Both web calls run off the UI thread; only the view update is posted back through
        // uiThread.
        doAsync {
            var pendingInvites: List<Invitation> = emptyList()
            var memberIds: ArrayList<User> = ArrayList()
            try {
                pendingInvites = WebService.getInstance().pendingInvitationsForList(list)
                memberIds = WebService.getInstance().getMembersForListTest(list)
                Log.i("","")
            } catch (e: TodoConnectionException) {
                // A connection failure is rethrown as IllegalStateException, so the uiThread block
                // never runs and no count is shown.
                throw IllegalStateException(e.toString())
            }

            uiThread {
                // Pending invitations count as members here, so 3 members plus 2 pending invites
                // shows 5.
                val memberListCount = memberIds.size + pendingInvites.size
                mvpView?.showMemberCount(memberListCount)
            }
        }
    }

    fun selectIcon() {
        mvpView?.navigateToIconPicker()
    }

    fun selectSortType() {
        mvpView?.navigateToSortTypePicker()
    }

    fun selectDefaultDueDate() {
        mvpView?.navigateToDueDatePicker()
    }

    /**
     * The setters change only the in-memory list; no code in this class saves it.
     */
    fun setIcon(iconName: String) {
        list.iconName = iconName
    }

    fun setColor(colorId: Int) {
        // The color id is turned into a color string by ColorFactory before it is stored.
        list.color = ColorFactory.getColorString(colorId)
    }

    fun setSortType(sortTypeId: Int) {
        list.sortType = sortTypeId
    }

    fun setDueDate(dueDateId: Int) {
        list.defaultDueDate = dueDateId
    }

    fun showAllTasks() {
        showTasks()
    }

    fun showCompletedTasks() {
        showTasks(true)
    }

    /**
     * With no argument this navigates to all tasks, and with true to completed tasks only.
     */
    fun showTasks(completedTasks: Boolean = false) {
        mvpView?.navigateToTasks(completedTasks)
    }

    fun manageEmailNotifs() {
        mvpView?.navigateToEmailNotifs()
    }

    fun manageMembers() {
        mvpView?.navigateToMembers()
    }

    /**
     * Runs in the background to fetch the members of the presenter's list, then refreshes the
     * member count on the UI thread.
     */
    inner class LoadMembers constructor (
        internal var email: String
    ) : AsyncTask<Void, Void, Boolean>() {
        internal var message: String? = null
        internal var aUser = ArrayList<User>()
        internal var list = TodoList()

        override fun doInBackground(vararg args0: Void): Boolean? {

            try {
                // Reloads the list using the id of the presenter's list.
                list = TodoList.getList(this@EditListPresenter.list.list_id)
                aUser = WebService.getInstance().getMembersForListTest(list)
            } catch (e: TodoConnectionException) {
                // On failure `aUser` stays empty, so onPostExecute keeps the existing usersData.
                Log.d(
                        "ListMembersActivity",
                        "doInBackground: failed to send email invite $email")
            }


            return false
        }

        override fun onPostExecute(result: Boolean?) {
            // An empty result never clears previously loaded members.
            if (aUser.size > 0) {
                usersData = aUser
            }

            // Starts a fresh background member count, which fetches from the web service again.
            showListMembers()
        }

    }

}
