package com.wellerix.todopro.ui.listaddedit.regular

import com.wellerix.todopro.data.model.Invitation
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.User
import com.wellerix.todopro.data.remote.TodoConnectionException
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.ui.listaddedit.base.ListEditBasePresenter
import com.wellerix.todopro.util.ColorFactory
import com.wellerix.todopro.util.ResourceProvider
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ListEditPresenter : ListEditBasePresenter() {

    override fun getListById(listId: String?): TodoList {
        return TodoList.getList(listId)
    }

    override fun initView() {
        super.initView()

        mvpView?.showIcon(list.iconName)
        // Stored due date and sort type ids are mapped to text resource ids before display.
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
        doAsync {
            // The local member lookup also runs inside the background block, before the web call.
            val memberIds = User.allUsersForList(list)

            val pendingInvites: List<Invitation>
            try {
                pendingInvites = WebService.getInstance().pendingInvitationsForList(list)
            } catch (e: TodoConnectionException) {
                // A connection failure becomes an IllegalStateException, so the uiThread block is
                // skipped and no count is shown.
                throw IllegalStateException(e.toString())
            }

            uiThread {
                // For example, 4 members plus 1 pending invite shows 5.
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

    fun setIcon(iconName: String) {
        // These setters change only the in-memory list; no code in this class saves it.
        list.iconName = iconName
    }

    fun setColor(colorId: Int) {
        // ColorFactory turns the color id into the string the list stores.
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
     * Defaults to false, meaning all tasks; showCompletedTasks passes true.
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

}
