package com.wellerix.todopro.ui.lists

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.mobiwise.materialintro.animation.MaterialIntroListener
import co.mobiwise.materialintro.shape.Focus
import co.mobiwise.materialintro.shape.FocusGravity
import co.mobiwise.materialintro.shape.ShapeType
import co.mobiwise.materialintro.view.MaterialIntroView

import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.data.tour.TourBean
import com.wellerix.todopro.data.tour.TourData
import com.wellerix.todopro.onboarding.WelcomeActivity
import com.wellerix.todopro.ui.listaddedit.regular.ListEditActivity
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartCategoryActivity
import com.wellerix.todopro.ui.settings.SettingsActivity
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity
import com.wellerix.todopro.ui.taskaddedit.TaskAddActivity
import com.wellerix.todopro.ui.tasks.DatesFilterBean
import com.wellerix.todopro.ui.tasks.TasksActivity
import com.wellerix.todopro.ui.tasks.rearrange.ItemTouchHelperCallbacks
import com.wellerix.todopro.ui.tasks.rearrange.OnStartDragListener
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.CredentialStore
import com.wellerix.todopro.util.Extensions
import com.wellerix.todopro.util.TourGuidePref
import com.wellerix.todopro.util.Utils
import com.wellerix.todopro.util.event.SyncErrorEvent
import com.wellerix.todopro.util.event.SyncFinishedEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.otto.Subscribe

import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import org.jetbrains.anko.displayMetrics
import org.jetbrains.anko.startActivity

/**
 * Each of these properties calls findViewById on every access, so callers always get a fresh
 * lookup against the view they are called on.
 */
private val View.toolbar: Toolbar get() = findViewById(R.id.toolbar)
private val View.refreshLayout: SwipeRefreshLayout get() = findViewById(R.id.refreshLayout)
private val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
private val View.tour_setting_menu: TextView get() = findViewById(R.id.tour_setting_menu)
private val View.tour_add_task: TextView get() = findViewById(R.id.tour_add_task)
private val View.add_task_btn: Button get() = findViewById(R.id.add_task_btn)
private val View.plus_btn: Button get() = findViewById(R.id.plus_btn)

/**
 * Implements OnStartDragListener so adapter rows can start drags and swipes, and
 * MaterialIntroListener so each finished intro step lands in onUserClicked.
 */
class ListsFragment : Fragment(), ListsMvpView, OnStartDragListener, Extensions, MaterialIntroListener {

    private var tourGuidePref: TourGuidePref? = null
    // Set to true once the add-task hint is dismissed; after that showFeed scrolls to the last
    // row, and hideAddTaskTour schedules a second reload.
    private var hideAddTask = false

    private var mItemTouchHelper: ItemTouchHelper? = null

    private var wellerixPref: WellerixPref? = null
    // When true, the next showFeed rebuilds the adapter. Every reload path sets it to true just
    // before calling loadFeed. Only the invitation branch of showFeed sets it back to false.
    var charge = false

    private val mListsPresenter = ListsPresenter()
    // Lazy, so the adapter is built on first access in onViewCreated, when the fragment already
    // has a context.
    private val mListsAdapter by lazy { ListsAdapter(this, mListsPresenter, context) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration here must be paired with the unregister in onDestroyView, or the bus keeps
        // delivering events to a fragment with no view.
        TodoApp.getBus().register(this)
        charge = true
        wellerixPref = WellerixPref(TodoApp.getContext())
        // With a null container the safe call yields null, so no view is created.
        return container?.inflate(R.layout.fragment_lists)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The presenter is attached before any listener below can trigger loadFeed.
        mListsPresenter.attachView(this)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setItemViewCacheSize(220)
        recyclerView.isDrawingCacheEnabled = true

        // JSON parsing happens before clear(), so malformed saved filters throw before the global
        // list is touched, and the previous filters stay in place.
        try {
            val jsonDataFilter = wellerixPref?.getJSONFilter()
            if (jsonDataFilter != null && jsonDataFilter.isNotEmpty()) {
                val collectionType = object : TypeToken<List<DatesFilterBean>>() {}.type
                val listData = Gson().fromJson<Any>(jsonDataFilter, collectionType) as ArrayList<DatesFilterBean>
                TodoApp.datesFilterBeans.clear()
                TodoApp.datesFilterBeans.addAll(listData)
            }

        } catch (ex: Exception) {
            ex.printStackTrace()

        }

        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = mListsAdapter
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // The touch helper is kept in a field because onStartDrag and onStartSwipe forward to it.
        // Both calls must come after this line runs, or the !! in them throws.
        val callback1 = ItemTouchHelperCallbacks(mListsAdapter)
        mItemTouchHelper = ItemTouchHelper(callback1)
        mItemTouchHelper!!.attachToRecyclerView(recyclerView)


        // When online, a background sync starts and the list reloads at once; the sync's finished
        // or error event reloads again or stops the spinner. When offline, only the presenter's
        // offline error runs.
        requireView().refreshLayout.setOnRefreshListener {
            if (Utils.haveInternet(TodoApp.getContext())) {
                WebService.getInstance().syncInBackground()
                charge = true
                mListsPresenter.loadFeed(true)

            } else {
                mListsPresenter.errorSyncOffline(TodoApp.getContext())
            }

        }
        requireView().add_task_btn.setOnClickListener {
            mListsPresenter.onAddTaskClicked()
            activity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)

        }
        // Both button backgrounds must be GradientDrawable instances for these casts to succeed.
        val bgShape = requireView().add_task_btn.background as GradientDrawable
        val bgPlus = requireView().plus_btn.background as GradientDrawable
        bgShape.setColor(resources.getColor(R.color.colorAccentPrimary))
        bgPlus.setColor(resources.getColor(R.color.colorAccentPrimary))
        requireView().plus_btn.setOnClickListener {
            addProjectDialog()

        }
        requireView().tour_add_task.setOnClickListener {
            hideAddTaskTour()
        }
        requireView().tour_setting_menu.setOnClickListener {
            hideTourTodoMenu()
        }
    }
    // Delegates to the helper created in onViewCreated, so the adapter's swipe handling goes
    // through ItemTouchHelper.
    override fun onStartSwipe(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper!!.startSwipe(viewHolder)

    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper!!.startDrag(viewHolder)
    }

    override fun onStartDragCalendar() {
    }

    override fun hideAddMenu() {
    }

    // Reloads after a sync completes, but is skipped while the adapter reports a drag in progress,
    // so the rows are not replaced under the user's finger.
    @Subscribe
    fun hideLoading(event: SyncFinishedEvent) {
        if (requireView().refreshLayout != null && !mListsAdapter.dragging) {
            charge = true
            mListsPresenter.loadFeed(true)
        }
    }

    // Every resume re-initialises the presenter and forces a rebuild of the feed. It then re-reads
    // the saved date filters into the shared list.
    override fun onResume() {
        super.onResume()
        charge = true
        mListsPresenter.initView()
        mListsPresenter.loadFeed(true)

        val jsonDataFilter = wellerixPref?.getJSONFilter()
        if (jsonDataFilter != null && jsonDataFilter.isNotEmpty()) {
            val collectionType = object : TypeToken<List<DatesFilterBean>>() {}.type
            val listData = Gson().fromJson<Any>(jsonDataFilter, collectionType) as ArrayList<DatesFilterBean>
            TodoApp.datesFilterBeans.clear()
            TodoApp.datesFilterBeans.addAll(listData)
        }


        val tours: ArrayList<TourBean> = TourData.instance(TodoApp.getContext()).getTourDataFilter("wellerix.tourGuideAddList.2g.9.9.1.a.e")
        // When the preference's getRegister() is true, WelcomeActivity is launched on top of this
        // screen on each resume.
        if (wellerixPref!!.getRegister()) {
            startActivity(Intent(TodoApp.getContext(), WelcomeActivity::class.java))
        } else {
            val intent = Intent(TodoApp.getContext(), WelcomeActivity::class.java)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        TodoApp.getBus().unregister(this)
        mListsPresenter.detachView()
    }

    fun addTaskWindow() {
        mListsPresenter.onAddTaskClicked()
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }


   override fun showFeedList(lists: List<TodoList>) {
    }

   override fun showFeedSmartList(lists: List<TodoList>) {

    }

    // Nothing is shown unless the stored credentials carry an email; otherwise only a log line is
    // written and the spinner is left as it is.
    override fun showFeed(lists: List<TodoList>) {
        val credentialStore = CredentialStore.with(TodoApp.getContext()).get()
        if (credentialStore != null && credentialStore.getEmail() != null) {
            Log.i("Tag", "Logged")
            val todoList = ArrayList<TodoList>()


            if (charge) {
                if (TodoApp.invitedPend > 0) {
                    todoList.addAll(lists)
                    val listInvitation = TodoList()

                    // The pseudo-list gets fixed values for color, id, sort order and icon, and
                    // only the name comes from resources.
                    listInvitation.color = "49,158,244"
                    listInvitation.name = getString(R.string.label_list_invitation)
                    listInvitation.list_id = "99999"
                    listInvitation.sortOrder = 2
                    listInvitation.iconName = "ic_list_invitation_main"

                    // Pending invitations are shown as a pseudo-list in the second row
                    todoList.add(1, listInvitation)

                    mListsAdapter?.clear()
                    mListsAdapter?.addAll(todoList)
                    // Clearing charge means further feeds are ignored until a reload path sets it
                    // again.
                    charge = false
                } else {
                    mListsAdapter?.setData(lists)
                    mListsAdapter?.notifyDataSetChanged()
                }

            }
            // This runs only when the add-list tour has no recorded entries and the add-task hint
            // was dismissed. After 500 ms it looks the view up again, because the fragment's view
            // may be gone by then, and scrolls to the last adapter row.
            if(TourData.instance(TodoApp.getContext()).getTourDataFilter("wellerix.tourGuideAddList.2g.9.9.1.a.e").size==0 && requireView().recyclerView!=null) {
                if(hideAddTask) {
                    Handler().postDelayed({
                        val rv = view?.recyclerView
                        if (rv != null) {
                            rv.scrollToPosition(rv.adapter?.itemCount!! - 1)
                        }
                    }, 500)

                }
            }
            // Stops the pull-to-refresh spinner whenever a logged-in feed arrives, whether or not
            // the adapter was rebuilt.
            requireView().refreshLayout.isRefreshing = false



        } else {
            Log.i("Tag", "NO Logged")
        }


    }

    // The toolbar's own title is blanked, and the text goes into the activity's toolbarTitle view
    // instead, which forwards taps to the presenter.
    override fun showTitle(title: String) {
        requireView().toolbar.setTitle("")
        val toolbarTitle = activity!!.findViewById<TextView>(R.id.toolbarTitle)
        toolbarTitle.text = title

        toolbarTitle.setOnClickListener { mListsPresenter.onTitleClicked() }
    }

    // The touch listener treats an ACTION_UP in the left fifth of the screen width as a title
    // click. For example, with a 1080 px wide display, taps ending at x < 216 count.
    override fun showLogo(res: Int) {
        requireView().toolbar.setLogo(res)
        requireView().toolbar.setOnTouchListener { v, event ->
            val displayMetrics = activity!!.displayMetrics
            val width = displayMetrics.widthPixels
            // Touches on the left fifth of the toolbar (the logo area) act like a title click
            val extraSpace = width / 5
            if (event.x < extraSpace
                    && event.action == MotionEvent.ACTION_UP) {
                mListsPresenter.onTitleClicked()
            }
            // Returning false leaves the touch unconsumed, so the toolbar still handles it
            // normally.
            false
        }
        (activity as AppCompatActivity).setSupportActionBar(requireView().toolbar)
    }

    override fun showAddList() {
        startActivity(Intent(context, ListEditActivity::class.java))
    }

    override fun showAddSmartList() {
        startActivity(Intent(context, ListSmartCategoryActivity::class.java))
    }

    // When the stored list id is an empty string, a fixed id is sent as saveToId; otherwise the
    // stored id is passed through. The same rule is repeated in showAddChecklist and
    // showAddProject.
    override fun showAddTask() {
        val intent = Intent(context, TaskAddActivity::class.java)

        if (wellerixPref!!.getMListId() != null && wellerixPref!!.getMListId().isEmpty()) {
            intent.putExtra("saveToId", "9F6338F5-94C7-4B04-8E24-8F829UNFILED")
        } else {
            intent.putExtra("saveToId", wellerixPref!!.getMListId())
        }

        intent.putExtra("list_color", "0,158,235")
        intent.putExtra("isTask", true)
        startActivity(intent)
    }

    // This differs from showAddTask in that it sends the checklist EXTRA_TYPE and isCreating
    // instead of isTask.
    override fun showAddChecklist() {
        val intent = Intent(context, TaskAddActivity::class.java)
        intent.putExtra(Constants.EXTRA_TYPE, Constants.EXTRA_TYPE_CHECKLIST)
        if (wellerixPref!!.getMListId() != null && wellerixPref!!.getMListId().isEmpty()) {
            intent.putExtra("saveToId", "9F6338F5-94C7-4B04-8E24-8F829UNFILED")
        } else {
            intent.putExtra("saveToId", wellerixPref!!.getMListId())
        }
        intent.putExtra("isCreating", true)
        intent.putExtra("list_color", "0,158,235")
        startActivity(intent)
    }

    override fun showAddProject() {
        val intent = Intent(context, TaskAddActivity::class.java)
        intent.putExtra(Constants.EXTRA_TYPE, Constants.EXTRA_TYPE_PROJECT)
        if (wellerixPref!!.getMListId() != null && wellerixPref!!.getMListId().isEmpty()) {
            intent.putExtra("saveToId", "9F6338F5-94C7-4B04-8E24-8F829UNFILED")
        } else {
            intent.putExtra("saveToId", wellerixPref!!.getMListId())
        }
        intent.putExtra("isCreating", true)
        intent.putExtra("list_color", "0,158,235")
        startActivity(intent)
    }

    override fun navigateToDetails(list: TodoList) {
        // TasksActivity learns from the extras whether the row is a SmartList and which list_id to
        // open.
        context?.startActivity<TasksActivity>(Constants.EXTRA_IS_SMART_LIST to (list is SmartList), Constants.EXTRA_LIST_ID to list.list_id)
        activity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }

    override fun navigateToSettings() {
        // Settings opens only when PayCheckActivity.showWhatsNeeded returns false for this
        // activity.
        if (!PayCheckActivity.showWhatsNeeded(activity!!, false)) {
            context?.startActivity<SettingsActivity>()
        }
    }

    fun getTourTodoMenu() {
        val tourTodoMenu: ArrayList<TourBean> = TourData.instance(TodoApp.getContext()).getTourDataFilter("wellerix.tourGuideTodoMenu.2g.9.9.1.a.e")
        val tourAddList: ArrayList<TourBean> = TourData.instance(TodoApp.getContext()).getTourDataFilter("wellerix.tourGuideAddList.2g.9.9.1.a.e")


        if (tourTodoMenu.size == 0 && tourAddList.size > 0) {
            requireView().tour_setting_menu.visibility = View.VISIBLE
        } else {
            requireView().tour_setting_menu.visibility = View.GONE
        }



    }

    private fun hideTourTodoMenu() {
        requireView().tour_setting_menu.visibility = View.GONE
        Log.i("TAG", "${TourData.instance(TodoApp.getContext()).setInsertTour("wellerix.tourGuideTodoMenu.2g.9.9.1.a.e")}")
    }

    // The add-task hint stays visible until the add-task tour has at least one stored entry.
    private fun getAddTaskTour() {
        val tourAddTask: ArrayList<TourBean> = TourData.instance(TodoApp.getContext()).getTourDataFilter("wellerix.tourGuideAddTask.2g.9.9.1.a.e")

        if (tourAddTask.size == 0) {
            requireView().tour_add_task.visibility = View.VISIBLE
        } else {
            requireView().tour_add_task.visibility = View.GONE
        }


    }

    // The tour is recorded only the first time, while it has no entries. Because hideAddTask is
    // set just before, the delayed branch always runs: the feed loads once immediately and once
    // more 500 ms later.
    private fun hideAddTaskTour() {
        val tourAddTask: ArrayList<TourBean> = TourData.instance(TodoApp.getContext()).getTourDataFilter("wellerix.tourGuideAddTask.2g.9.9.1.a.e")
        hideAddTask = true
        if (tourAddTask.size == 0) {
            requireView().tour_add_task.visibility = View.GONE
            Log.i("TAG", "${TourData.instance(TodoApp.getContext()).setInsertTour("wellerix.tourGuideAddTask.2g.9.9.1.a.e")}")
        }
        charge=true

        mListsPresenter.loadFeed(true)

        if(hideAddTask) {
            // After 500 ms a second reload is triggered, with charge
            // reset so that showFeed rebuilds again.
            Handler().postDelayed({
                charge=true
                mListsPresenter.loadFeed(true)
            }, 500)
        }



    }


    // The dialog's content is replaced at the end by root, the inflated copy that all the
    // listeners are bound to. Tapping the outer layout or cancel dismisses it.
    private fun addProjectDialog() {
        val dialog = Dialog(activity!!, android.R.style.Theme_Holo_Light_Panel)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.add_project_dialog)
        dialog.setCancelable(true)
        val root = View.inflate(context, R.layout.add_project_dialog, null)
        root.findViewById<Button>(R.id.add_project).setOnClickListener {
            // If showWhatsNeeded returns true, the project is not created and the dialog stays
            // open.
            if (!PayCheckActivity.showWhatsNeeded(activity!!, true)) {
                mListsPresenter.onAddProjectClicked()
                dialog.dismiss()
            }
        }



        root.findViewById<Button>(R.id.cancel_upload).setOnClickListener { dialog.dismiss() }
        (root.findViewById<View>(R.id.cancel_upload) as Button).setTypeface(Typeface.DEFAULT_BOLD)
        root.findViewById<RelativeLayout>(R.id.add_project_layout).setOnClickListener { dialog.dismiss() }
        root.findViewById<Button>(R.id.add_checklist).setOnClickListener {
            mListsPresenter.onAddChecklistClicked()
            dialog.dismiss()
        }
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window!!.attributes.windowAnimations = R.style.AddTaskitoDialogAnimation
        dialog.setContentView(root)
        dialog.show()
    }

    // Adapter position of the add-smart-list row, refreshed in onUserClicked and used by the
    // delayed tour step.
    var addSmartListPosition = 0
    // Reuses the add-project layout with relabelled buttons. The checklist button becomes "add new
    // list", and the project button becomes "add spacer".
    fun addSpacerDialog() {
        val spacerPosition = TodoList.getLists(false, false).size
        val dialog = Dialog(activity!!, android.R.style.Theme_Holo_Light_Panel)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.add_project_dialog)
        dialog.setCancelable(true)
        val root = View.inflate(context, R.layout.add_project_dialog, null)
        root.findViewById<Button>(R.id.add_checklist).text = getString(R.string.add_new_list)
        root.findViewById<Button>(R.id.cancel_upload).setOnClickListener { dialog.dismiss() }
        (root.findViewById<View>(R.id.cancel_upload) as Button).setTypeface(Typeface.DEFAULT_BOLD)
        root.findViewById<RelativeLayout>(R.id.add_project_layout).setOnClickListener { dialog.dismiss() }
        root.findViewById<Button>(R.id.add_project).text = getString(R.string.add_spacer)
        // The spacer option appears only with more than two lists. For example, 3 lists show it,
        // while 2 lists hide it.
        if (spacerPosition > 2) {
            root.findViewById<Button>(R.id.add_project).visibility = View.VISIBLE
        } else {
            root.findViewById<Button>(R.id.add_project).visibility = View.GONE
        }
        root.findViewById<Button>(R.id.add_checklist).setOnClickListener {
            mListsPresenter.onAddListClicked()
            dialog.dismiss()
        }
        root.findViewById<Button>(R.id.add_project).setOnClickListener {
            // Spacer placement is done by the adapter itself rather than the presenter.
            mListsAdapter.placeSpacer()
            dialog.dismiss()
        }
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window!!.attributes.windowAnimations = R.style.AddTaskitoDialogAnimation
        dialog.setContentView(root)
        dialog.show()
    }

    // On a sync error, the no-internet dialog is shown if the fragment still has a context, and
    // the refresh spinner is stopped.
    @Subscribe
    fun hideLoading(event: SyncErrorEvent) {
        context?.let { showDialogNoInternet(it) }
        if (requireView().refreshLayout != null) {
            requireView().refreshLayout.isRefreshing = false
        }
    }


    // The dialog cannot be cancelled by back or an outside tap; only the OK button closes it.
    private fun showDialogNoInternet(ctx: Context) {
        val builder = AlertDialog.Builder(ctx)
        builder.setTitle(ctx.getString(R.string.label_sync_error_internet_title))
        builder.setMessage(ctx.getString(R.string.label_sync_error_internet))
                .setCancelable(false)
                .setPositiveButton(ctx.getString(R.string.ok)) { dialog, id -> dialog.cancel() }
        builder.create().show()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // A reload runs only for an OK result whose extras contain saveActiveList set to true.
            // It is delayed by 1000 ms and resets charge so showFeed rebuilds.
            Constants.RC_EDIT_LIST_INV -> if (resultCode == Activity.RESULT_OK && data != null && data.extras!!.getBoolean("saveActiveList")) {
                Handler().postDelayed({
                    charge = true
                    mListsPresenter.initView()
                    mListsPresenter.loadFeed(true)

                }, 1000)
            }
        }
        Log.i("Tag", "")

    }

     // The HTML text is reduced to plain text before display. Passing this as the listener makes
     // each finished step call onUserClicked with its usage id.
     fun showIntro(view: View?, id: String, text: String, focusGravity: FocusGravity) {
        val mActivity: Activity? = activity

        if (mActivity != null) {
            val infoText = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

            MaterialIntroView.Builder(mActivity)
                    .setFocusGravity(focusGravity)
                    .setFocusType(Focus.MINIMUM)
                    .setDelayMillis(100)
                    .enableDotAnimation(true)
                    .enableFadeAnimation(true)
                    .performClick(false)
                    .setInfoText(infoText)
                    .setTarget(view)
                    .setListener(this)
                    .setUsageId(id)
                    .enableIcon(false)
                    .setShape(ShapeType.RECTANGLE)
                    .show()
        }
    }

    // Chains the tour steps: add_task, then add_list, then add_smartlist, then toolbar, which ends
    // the tour by recording the menu step and scrolling back to the top.
    override fun onUserClicked(materialIntroViewId: String?) {
        addSmartListPosition = mListsAdapter.getAddSmartListPosition()
        if (materialIntroViewId.equals("add_task")) {
            hideAddTaskTour()

            // The target is the view of the last adapter row; findViewByPosition returns null when
            // that row is not currently laid out.
            val holder = requireView().recyclerView.layoutManager!!.findViewByPosition(mListsAdapter.items.size - 1)
            showIntro(holder, "add_list", getString(R.string.label_add_lists), FocusGravity.CENTER)
        } else if (materialIntroViewId.equals("add_list")) {
            // The scroll is requested first, and the target view is looked up 1000 ms later. Until
            // the RecyclerView lays out the scrolled rows, findViewByPosition can return null.
            requireView().recyclerView.layoutManager!!.scrollToPosition(addSmartListPosition)

            Handler().postDelayed({
                val rv = view?.recyclerView ?: return@postDelayed
                val holder = rv.layoutManager!!.findViewByPosition(addSmartListPosition)
                showIntro(holder, "add_smartlist", getString(R.string.label_add_smart_list), FocusGravity.CENTER)
            }, 1000)

        } else if (materialIntroViewId.equals("add_smartlist")) {
            showIntro(requireView().toolbar, "toolbar", getString(R.string.label_settings_menu), FocusGravity.CENTER)


        } else if (materialIntroViewId.equals("toolbar")) {
            hideTourTodoMenu()
            requireView().recyclerView.layoutManager!!.scrollToPosition(0)

        }
    }

}
