/*
 * Drives the screen for editing an existing to-do list's name, icon, color, sort type, default due
 * date, email notifications and members, with the presenter holding the list being edited. The
 * Activity forwards user input to the presenter, and the presenter calls back through the show*
 * and navigate* methods. Picker screens are opened for a result, and onActivityResult writes each
 * returned value into a filter field and pushes it to the presenter. The icon, name, sort, due
 * date and color choices are saved to and restored from the instance state Bundle, and
 * captureFields runs on every pause so the presenter holds the on-screen values.
 */
package com.wellerix.todopro.ui.listaddedit.regular

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.ui.listaddedit.attributes.ColorPallete
import com.wellerix.todopro.ui.listaddedit.attributes.ColorPickerActivity
import com.wellerix.todopro.ui.listaddedit.attributes.DefaultDueDateActivity
import com.wellerix.todopro.ui.listaddedit.attributes.EmailNotificationActivity
import com.wellerix.todopro.ui.listaddedit.attributes.IconPickerActivity
import com.wellerix.todopro.ui.listaddedit.attributes.ListMembersActivity
import com.wellerix.todopro.ui.listaddedit.base.EditListBaseActivity
import com.wellerix.todopro.ui.settings.SortTypeActivitySmart
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity
import com.wellerix.todopro.ui.tasks.TasksActivity
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.ColorFactory
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.ResourceProvider
import com.wellerix.todopro.util.TDOThread
import com.wellerix.todopro.util.Utils
import com.wellerix.todopro.util.helper.SyncHelper
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray
import org.json.JSONObject

class ListEditActivity : EditListBaseActivity(), ListEditMvpView {

    /**
     * Every field setter below writes into this presenter, and mPresenter.list supplies the list
     * id when mListId is null.
     */
    override val mPresenter = EditListPresenter()
    /**
     * Loaded in onCreate and read only by getData, where its sync_id selects this list's entry in
     * the server's email notification info.
     */
    private var listData: TodoList = TodoList()
    /**
     * Holds the server entry whose "listid" matched this list; getData serializes it into the
     * email notification screen's intent.
     */
    internal var defaults: JSONObject? = null
    internal var fromServer: Array<JSONObject>? = null
    private var wellerixPref: WellerixPref? = null
    /**
     * Each of these getters calls findViewById on every access, so they can only be used after
     * setContentView in onCreate.
     */
    private val nameField: EditText get() = findViewById(R.id.nameField)
    private val colorPallete: ColorPallete get() = findViewById(R.id.colorPallete)
    private val iconContainer: LinearLayout get() = findViewById(R.id.iconContainer)
    private val icon: ImageView get() = findViewById(R.id.icon)
    private val sortContainer: LinearLayout get() = findViewById(R.id.sortContainer)
    private val sort: TextView get() = findViewById(R.id.sort)
    private val defaultDueDate: LinearLayout get() = findViewById(R.id.defaultDueDate)
    private val dueDate: TextView get() = findViewById(R.id.dueDate)
    private val emailNotifs: LinearLayout get() = findViewById(R.id.emailNotifs)
    private val members: LinearLayout get() = findViewById(R.id.members)
    private val membersView: TextView get() = findViewById(R.id.membersView)

    override fun showCompletedTasksCount(completed: Int) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_list)
        wellerixPref = WellerixPref(TodoApp.getContext())
        // Restores the same keys that onSaveInstanceState writes. The due date is reapplied only
        // if its key is present, because that key is written only after the user changed it.
        if (savedInstanceState != null) {
            sIcon = savedInstanceState!!.getString("iconName", "")
            if (!sIcon.isEmpty())
                mPresenter.reloadIcon(sIcon!!)
            sName = savedInstanceState!!.getString("nameList", "")
            if (!sName.isEmpty()) {
                nameField.setText(sName)
            }
            filterSort = savedInstanceState!!.getInt("sortFilter", 0)
            getSortType()
            filterDueDate = savedInstanceState!!.getInt("filterDueDate", 0)
            if (savedInstanceState!!.containsKey("filterDueDate"))
                getDuedate()
            filterColor = savedInstanceState!!.getInt("filterColor", 0)
            getFilterColor()
        }
        // The stored list is loaded from mListId when the launching intent supplied one, otherwise
        // from the id of the presenter's list.
        var data = TodoList()
        if(mListId!=null){
            data = TodoList.getList(mListId)
            listData = TodoList.getList(mListId)

        }
        else{
            data = TodoList.getList(mPresenter.list.list_id)
            listData = TodoList.getList(mPresenter.list.list_id)
            // A sortOrder of 1 is replaced by the current number of lists, for example 5 lists
            // gives a sort order of 5.
            if(mPresenter.list.sortOrder==1) {
                var pos = TodoList.getLists().size
                mPresenter.setSortOrder(pos)
            }
        }
        // Sort types 0, 1 and 2 map to fixed labels, and -1 defers to the app-wide taskSortOrder
        // preference; any other value leaves the label unchanged.
        if(data.sortType==0){
            sort.setText(R.string.due_date_priority)
        }
        else if(data.sortType==1){
            sort.setText(R.string.priority_due_date)
        }
        else if(data.sortType==2){
            sort.setText(R.string.alphabetical)
        }
        else if(data.sortType==-1){
            if(wellerixPref!!.taskSortOrder==0){
                sort.setText(R.string.due_date_priority)
            }
            else if(wellerixPref!!.taskSortOrder ==1){
                sort.setText(R.string.priority_due_date)
            }
            else if(wellerixPref!!.taskSortOrder ==2){
                sort.setText(R.string.alphabetical)
            }
        }
        // Seeds the current sort type so the sort picker opens with the stored choice even if the
        // user never changes it.
        sortTypeData = data.sortType
        colorPallete.setRightSideColor(ColorFactory.parse(data.color))
        // Palette taps record the chosen color in filterColor, which onSaveInstanceState persists
        // across recreation.
        colorPallete.onSelectMoreListener(object: ColorPallete.Listener {
            override fun moreColors() {
                mPresenter.moreColors()
            }

            override fun setColors(colorSelected: Int) {
                filterColor = colorSelected
            }
        })
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar!!.title = getString(R.string.list_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // initView runs before the icon block below, so an icon stored on the list overrides
        // whatever initView displayed.
        mPresenter.initView()
        if(mListId!=null){
            val data = TodoList.getList(mListId)

            if(data.iconName != null){
                icon.setImageResource(ResourceProvider().getImageIdForIconName(this, data.iconName))
                mPresenter.setIcon(data.iconName)
                sIcon = data.iconName
            }
        }
        existListId = mListId!=null
    }

    /**
     * Each tap only notifies the presenter, which answers through the matching navigate* method.
     */
    override fun setOnClickListeners(){

        iconContainer.onClick {
            mPresenter.selectIcon()
        }
        sortContainer.onClick {
            mPresenter.selectSortType()
        }
        defaultDueDate.onClick {
            mPresenter.selectDefaultDueDate()
        }
        emailNotifs.onClick {
            // Without a connection a plain alert is shown and the presenter is not told; getData
            // checks connectivity again before its network call.
            if(Utils.haveInternet(TodoApp.getContext()))
                mPresenter.manageEmailNotifs()
            else{
                val builder = android.app.AlertDialog.Builder(this)
                builder.setMessage(R.string.label_sync_error_internet)
                        .setPositiveButton(getString(R.string.ok)) { dialog, id -> dialog.cancel() }
                val dialog = builder.create()
                dialog.show()
            }
        }
        members.onClick {
            mPresenter.manageMembers()
        }
    }

    private var existListId = false
    private var emailInfoDialog: ProgressDialog? = null


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // sName holds the name from saved state or the last pause. Writing it back here keeps the name field from being
        // cleared after returning from a picker.
        if(sName!!.isNotEmpty()){
            nameField.setText(sName)
        }
        // Cancelled or failed pickers change nothing, and each request code updates its own filter
        // field and then pushes it to the presenter.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.RC_ICON_PICK) {
                // A result without the icon extra yields an empty string, which the rest of the
                // class treats as no icon chosen.
                sIcon = data!!.getStringExtra(Constants.EXTRA_ICON) ?: ""
                mPresenter.setIcon(data.getStringExtra(Constants.EXTRA_ICON) ?: "")
                mPresenter.reloadIcon(sIcon!!)
            }
            else if (requestCode == Constants.RC_COLOR_PICK) {
                filterColor = data!!.getIntExtra(Constants.EXTRA_COLOR, 0)
                getFilterColor()
            }
            else if (requestCode == Constants.RC_DUE_DATE) {
                filterDueDate = data!!.getIntExtra(Constants.EXTRA_DUE_DATE, 0)
                // Marks the due date as user-chosen so onSaveInstanceState will persist it.
                dueDateChanged = true
                getDuedate()
            }
            else if (requestCode == Constants.RC_SORT_TYPE_SCREEN) {
                // The sort screen's reply uses the literal key "SORT_TYPE" and defaults to 0,
                // which is the due date, priority order.
                filterSort = data!!.getIntExtra("SORT_TYPE", 0)
                getSortType()
            }
        }
    }

    private var filterSort:Int = 0
    private var filterDueDate:Int = 0
    private var dueDateChanged = false
    private var filterColor:Int = 0

    /**
     * Pushes filterColor to both the presenter and the palette's right-side swatch so they show
     * the same value.
     */
    fun getFilterColor(){
        mPresenter.setColor(filterColor)
        colorPallete.setRightSideColor(filterColor)
    }

    fun getDuedate(){
        mPresenter.setDueDate(filterDueDate)
    }
    private var sortTypeData = 0;
    /**
     * Uses the same label mapping as onCreate but from filterSort; for example, -1 with a
     * taskSortOrder preference of 2 shows "alphabetical" while the presenter still receives -1.
     */
    fun getSortType(){
        if(filterSort == 0){
            sort.setText(getString(R.string.due_date_priority))
        }
        else if(filterSort == 1){
            sort.setText(R.string.priority_due_date)
        }
        else if(filterSort == 2){
            sort.setText(R.string.alphabetical)
        }
        else if(filterSort == -1){
            if(wellerixPref!!.taskSortOrder==0){
                sort.setText(R.string.due_date_priority)
            }
            else if(wellerixPref!!.taskSortOrder ==1){
                sort.setText(R.string.priority_due_date)
            }
            else if(wellerixPref!!.taskSortOrder ==2){
                sort.setText(R.string.alphabetical)
            }
        }
        sortTypeData = filterSort;
        mPresenter.setSortTypes(sortTypeData)
    }

    /**
     * A name that is empty after trimming, such as three spaces, becomes "New List"; any other
     * name is passed with its original whitespace. The icon is only overwritten when one has been
     * chosen.
     */
    override fun captureFields() {
        mPresenter.setColor(colorPallete.colorSelected)
        val trimmedName = nameField.text.toString().trim()
        if(trimmedName.isEmpty()){
            mPresenter.setName("New List")
        }
        else{
            mPresenter.setName(nameField.text.toString())
        }
        if(sIcon!!.isNotEmpty()){
            mPresenter.setIcon(sIcon!!)
        }
    }

    /**
     * An empty name leaves the field as it is, so restored text is not cleared by an empty
     * presenter value.
     */
    override fun showName(name: String) {
        if(name.length>0){
            nameField.setText(name)
        }
    }


    /**
     * Records the shown icon in sIcon so that captureFields and the saved state carry the same
     * icon.
     */
    override fun showIcon(iconName: String) {
        if(iconName.length>0) {
            icon.setImageResource(ResourceProvider().getImageIdForIconName(this, iconName))
            mPresenter.setIcon(iconName)
            sIcon = iconName
        }
    }

    override fun showSortType(textId: Int) {
    }

    override fun showMemberCount(count: Int) {
        // The plural resource is chosen for count and then formatted with it, so a count of 1 and
        // a count of 3 can use different wording.
        val formatString = resources.getQuantityString(R.plurals.team_members, count)
        membersView.setText(String.format(formatString, count))
    }

    override fun focusOnName(start: Int, end: Int) {
        nameField.requestFocus()
        nameField.setSelection(start, end)
    }

    /**
     * After this runs, palette taps no longer update filterColor, and the chosen color reaches the
     * presenter only through colorSelected in captureFields.
     */
    override fun showColor(colorId: Int) {
        colorPallete.setRightSideColor(colorId)
        colorPallete.onSelectMoreListener(object : ColorPallete.Listener {
            override fun moreColors() {
                mPresenter.moreColors()
            }

            override fun setColors(colorSelected: Int) {

            }

        })

    }

    override fun showDefaultDueDate(textId: Int) {
        dueDate.setText(getString(textId))
    }

    override fun navigateToIconPicker() {
        startActivityForResult<IconPickerActivity>(Constants.RC_ICON_PICK)
    }

    override fun navigateToColorPicker() {
        // The color picker opens only when showWhatsNeeded returns false.
        if(!PayCheckActivity.showWhatsNeeded(this)) {
            try {
                val myIntent = Intent(TodoApp.getContext(), ColorPickerActivity::class.java)
                myIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivityForResult(myIntent, Constants.RC_COLOR_PICK)
            } catch (e: Exception) {
                e.message
            }
        }
    }

    override fun navigateToSortTypePicker() {
        // The picker gets the same list id that onCreate loaded, along with the sort type
        // currently displayed.
        if(mListId!=null) {
            startActivityForResult(intentFor<SortTypeActivitySmart>(Constants.EXTRA_LIST_ID to mListId, Constants.EXTRA_SORT to sortTypeData), Constants.RC_SORT_TYPE_SCREEN)
        }
        else{
            startActivityForResult(intentFor<SortTypeActivitySmart>(Constants.EXTRA_LIST_ID to mPresenter.list.list_id, Constants.EXTRA_SORT to sortTypeData),
                   Constants.RC_SORT_TYPE_SCREEN)
        }
    }

    override fun navigateToDueDatePicker() {
        // Passes the presenter's current default due date so the picker can preselect it.
        startActivityForResult(intentFor<DefaultDueDateActivity>(Constants.EXTRA_LIST_ID to mPresenter.list.list_id, "CurrentDefaultDueDate"  to mPresenter.list.defaultDueDate), Constants.RC_DUE_DATE)
    }

    override fun navigateToTasks(onlyCompleted: Boolean) {
        startActivity<TasksActivity>(
                Constants.EXTRA_LIST_ID to mListId
        )
    }

    override fun navigateToEmailNotifs() {
        if(!PayCheckActivity.showWhatsNeeded(this)) {
            getData()
        }
    }


    /**
     * Shows a non-cancelable progress dialog, fetches the email notification info on a TDOThread
     * worker, and opens the notification screen from the callback. Any exception during the fetch
     * becomes a null response.
     */
    private fun getData() {
        if (Utils.haveInternet(TodoApp.getContext())) {
            val dialog = ProgressDialog(this, R.style.ProgressDialogTransparent)
            dialog.setCancelable(false)
            dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small)
            dialog.show()
            // Kept so onDestroy can dismiss the dialog if the Activity goes away before the
            // callback runs.
            emailInfoDialog = dialog
            try {
                TDOThread.with(TDOThread.JSONFunction {
                    try {
                        val conn = WebService.getInstance().webConnection
                        SyncHelper(conn).emailNotificationInfo
                    } catch (ex: Exception) {
                        null
                    }
                }).setJSONCallback {
                    // The dialog is dismissed before the lifecycle check so it never stays on
                    // screen, even when the Activity is finishing.
                    dialog.dismiss()
                    if (isFinishing || isDestroyed) return@setJSONCallback
                    // A null response, from either a failed fetch or the caught exception, ends
                    // the callback without opening any screen.
                    val response = it ?: return@setJSONCallback
                    val lists = response.optJSONArray("lists") ?: JSONArray()
                    // A missing "lists" is treated as an empty array. When
                    // no entry's listid matches this list's sync_id, defaults keeps its previous
                    // value, which may be null, and the email screen receives the text "null".
                    for (i in 0..(lists.length() - 1)) {
                        val item = lists.optJSONObject(i)
                        if (item.optString("listid") == listData.sync_id) {
                            defaults = lists.optJSONObject(i)
                            break
                        }else if (i == (lists.length() - 1)) {
                            // No SyncID
                            break
                        }
                    }
                    // The "default" extra is false, and the list's settings are sent as a JSON
                    // string rather than as an object.
                    startActivityForResult(intentFor<EmailNotificationActivity>(Constants.EXTRA_LIST_SETTINGS to defaults.toString(), "default" to false), Constants.RC_EMAIL_NOTIF)
                }.start()

            } catch (ex: Exception) {
                Log.e("tag", "" + ex.message)
            }
        }
    }

    override fun navigateToMembers() {
        if(!PayCheckActivity.showWhatsNeeded(this)) {
            // Members can only be managed when the list id came from the intent; otherwise an
            // explanatory dialog is shown.
            if(mListId!=null) {
                startActivity<ListMembersActivity>(
                   Constants.EXTRA_LIST_ID to mListId
                )
            }
            else{
                noListIdDialog()
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or by an outside tap. The positive button's listener
     * is attached in OnShowListener, because getButton only returns the button after the dialog
     * has been shown.
     */
    fun noListIdDialog(){
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.label_cannot_share_list)
                .setCancelable(false)
                .setPositiveButton("Ok", null)
        val dialog = builder.create()

        dialog.setOnShowListener(DialogInterface.OnShowListener { di ->
            val b = (di as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            b.setOnClickListener(View.OnClickListener {
                dialog.dismiss()
            })
        })
        dialog.show()
    }

    /**
     * Uses the presenter's list id instead of mListId, so it works even when the intent carried no
     * id.
     */
    override fun showMemberSuccess() {
        startActivity<ListMembersActivity>(
                Constants.EXTRA_LIST_ID to mPresenter.list.list_id
        )
    }

    /**
     * An empty string means no icon or name was captured; onActivityResult and captureFields both
     * test for this before writing.
     */
    private var sIcon:String = ""
    private var sName:String = ""

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("iconName",sIcon)
        nameField.text.toString()
        outState.putString("nameList",nameField.text.toString())
        // The key is named "sortFilter" but stores sortTypeData, which includes a value seeded
        // from the stored list that the user never changed.
        outState.putInt("sortFilter",sortTypeData)
        // Leaving the key out when the date is unchanged keeps a restore from overwriting the
        // list's default due date with 0.
        if (dueDateChanged)
            outState.putInt("filterDueDate",filterDueDate)
        outState.putInt("filterColor",filterColor)
    }

    override fun onPause() {
        super.onPause()
        // Captured before captureFields so onActivityResult can put the typed name back after a
        // picker returns.
        sName = nameField.text.toString()
        captureFields()
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the progress dialog from outliving its window.
        emailInfoDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Mirrors the restore in onCreate. It also sets dueDateChanged so that a later save keeps the
     * restored date, and it applies the color only when it is non-zero.
     */
    override fun onRestoreInstanceState(state: Bundle) {
        super.onRestoreInstanceState(state)
        sIcon = state.getString("iconName", "")
        if (!sIcon!!.isEmpty())
            mPresenter.reloadIcon(sIcon!!)
        sName = state.getString("nameList", "")
        if(!sName!!.isEmpty()){
            nameField.setText(sName)
        }
        filterSort = state.getInt("sortFilter",0)
        getSortType()
        filterDueDate = state.getInt("filterDueDate",0)
        if (state.containsKey("filterDueDate")) {
            dueDateChanged = true
            getDuedate()
        }
        filterColor = state.getInt("filterColor",0)
        if(filterColor != 0) {
            getFilterColor()
        }
    }
}
