package com.wellerix.todopro.ui.lists

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.diagnostic.DiagnosticBean
import com.wellerix.todopro.data.diagnostic.DiagnosticData
import com.wellerix.todopro.data.diagnostic.RefreshTokenReceiver
import com.wellerix.todopro.data.diagnostic.SensorService
import com.wellerix.todopro.data.diagnostic.UploadWorker
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.TodoTask
import com.wellerix.todopro.data.model.attributes.Tag
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.ui.search.SearchActivity
import com.wellerix.todopro.ui.search.SearchFragment
import com.wellerix.todopro.ui.settings.SettingsActivity
import com.wellerix.todopro.ui.settings.SettingsFragment
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity
import com.wellerix.todopro.ui.taskaddedit.TaskAddActivity
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivity
import com.wellerix.todopro.util.AppRater
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.MessageEvent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.otto.Bus
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity(), ListsMvpView {


    private var wellerixPref: WellerixPref? = null
    internal lateinit var mServiceIntent: Intent
    private var mSensorService: SensorService? = null
    internal lateinit var ctx: Context

    lateinit var listsFragment: ListsFragment
    lateinit var homeFragment: HomeFragment

    var task_completed = 0
    var task_created = 0
    var task_assigned_to_me = 0

    fun getCtx(): Context? {
        return ctx
    }

    private val mListsPresenter = ListsPresenter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        wellerixPref = WellerixPref(TodoApp.getContext())
        AppRater.app_launched(this)
        mListsPresenter.attachView(this)

        getServices()

        val receiverWhichShouldBeCalled = Intent(this, RefreshTokenReceiver::class.java)
        sendBroadcast(receiverWhichShouldBeCalled)

        if (isExpired()) {
            if (!isSuscription()) Log.i("LOG", "")
            WebService.getInstance().verifiedPayment(this)
        }

        val bus = Bus()
        bus.register(this)

        val intent = intent
        // Started again from the launcher while an instance already exists
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, HomeFragment()).commit()
        }


        val taskId = intent.getStringExtra(Constants.EXTRA_TASK_ID)
        val notifiedTaskId = intent.getStringExtra("com.wellerix.todopro.TODO_NOTIFIED_TASK_ID")
        if (notifiedTaskId != null) {
            val task = TodoTask.todoTaskForTaskId(taskId)
            if (task != null && !task.deleted && !task.isComplete) {
                val editTaskIntent = Intent(this, TaskEditActivity::class.java)
                editTaskIntent.putExtra(Constants.EXTRA_TASK_ID, taskId)
                startActivityForResult(editTaskIntent, 0)
            }
        }


        val tags = Tag.getAllTags(false)
        TodoApp.tagsMain.addAll(tags)
        Log.i("", "")

        if (WebService.getInstance().isNetworkisAvailable()) {
            jwtNewLogin().execute()
            jwtLogin().execute()
        }

        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener(navListener)


    }

    private val navListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        if (item.itemId == R.id.nav_add_task) {
            showAddList()
        }
        var selectedFragment: Fragment = ListsFragment()
        when (item.itemId) {
            R.id.nav_lists -> {
                mListsPresenter.attachView(this)
                selectedFragment = ListsFragment()
            }
            R.id.nav_home -> {
                selectedFragment = HomeFragment()
            }
            R.id.nav_search -> {
                selectedFragment = SearchFragment()
            }
            R.id.nav_settings -> {
                selectedFragment = SettingsFragment()
            }

        }
        supportFragmentManager.beginTransaction().replace(R.id.container, selectedFragment).commit()
        true
    }

    public fun getServices() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val myWorkRequest = PeriodicWorkRequest.Builder(UploadWorker::class.java, 1, TimeUnit.MINUTES)
                    .build()
            WorkManager.getInstance().enqueueUniquePeriodicWork("my_worker", ExistingPeriodicWorkPolicy.KEEP, myWorkRequest)
        } else {
            val myWorkRequest = PeriodicWorkRequest.Builder(UploadWorker::class.java, 1, TimeUnit.MINUTES)
                    .build()
            WorkManager.getInstance().enqueueUniquePeriodicWork("my_worker", ExistingPeriodicWorkPolicy.KEEP, myWorkRequest)
        }
    }


    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()

        wellerixPref!!.setWidget1(false)
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)

        }
        PayCheckActivity.showWhatsNeeded(this, false);

    }

    override fun onResume() {
        super.onResume()

        val taskId = intent.getStringExtra(Constants.EXTRA_TASK_ID)
        val widgetEdit = intent.getIntExtra("EDITTASK_WIDGET",-1)
        if (widgetEdit == 1 && !wellerixPref!!.getWidget1()) {
            val task = TodoTask.todoTaskForTaskId(taskId)
            if (task != null && !task.deleted && !task.isComplete) {
                val editTaskIntent = Intent(this, TaskEditActivity::class.java)
                editTaskIntent.putExtra(Constants.EXTRA_TASK_ID, taskId)
                wellerixPref!!.setWidget1(true)
                startActivityForResult(editTaskIntent, 0)
            }
        }else if(widgetEdit == 2 && !wellerixPref!!.getWidget1()){
            val task = TodoTask.todoTaskForTaskId(taskId)
            if (task != null && !task.deleted && !task.isComplete) {
                val editTaskIntent = Intent(this, TaskEditActivity::class.java)
                editTaskIntent.putExtra(Constants.EXTRA_TASK_ID, taskId)
                wellerixPref!!.setWidget1(true)
            }
        }else if(widgetEdit ==3 && !wellerixPref!!.getWidget1()){
            PayCheckActivity.showWhatsNeeded(this, true,1)
            wellerixPref!!.setWidget1(true)

        }else{
            wellerixPref!!.setWidget1(false)
        }

    }

    private fun isMyServiceRunning(ctx: Context?): Boolean {
        if (ctx != null) {
            val manager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (SensorService::class.java.getName() == service.service.getClassName()) {
                    return true
                }
            }
        }
        return false
    }

    internal fun isExpired(): Boolean {
        val expiration = WebService.getInstance().subscriptionExpiration()
        return if (expiration == null) true else if (expiration.getTime() < System.currentTimeMillis()) true else false
    }

    internal fun isSuscription(): Boolean {
        val rType = WellerixPref(TodoApp.getContext()).getSuscriptionActive()
        return rType
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val taskId = intent.getStringExtra(Constants.EXTRA_TASK_ID)
        val notifiedTaskId = intent.getStringExtra("com.wellerix.todopro.TODO_NOTIFIED_TASK_ID")
        val notNum = intent.getIntExtra("com.wellerix.todopro.TODO_NOTIFIED_TASK_IDNUM",0)
        if(notifiedTaskId != null){
            val task = TodoTask.todoTaskForTaskId(taskId)
            if (task != null && !task.deleted && !task.isComplete) {
                val editTaskIntent = Intent(this, TaskEditActivity::class.java)
                editTaskIntent.putExtra(Constants.EXTRA_TASK_ID, taskId)
                startActivityForResult(editTaskIntent, 0)
            }
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notNum)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_action, menu)
        return super.onCreateOptionsMenu(menu)
    }

    fun tintMenuIcon(context: Context, item: MenuItem, color: Int) {
        val normalDrawable = item.icon
        val wrapDrawable = DrawableCompat.wrap(normalDrawable)
        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, color))

        item.icon = wrapDrawable
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_search -> consume {
                startActivity<SearchActivity>()

            }
            R.id.action_setting -> consume {
                startActivity<SettingsActivity>()

            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.custom_dialog, null)
        builder.setView(dialogView)

        val tv = dialogView.findViewById(R.id.tv) as TextView
        val tvClickable = dialogView.findViewById(R.id.tv_clickable) as TextView
        val imageView = dialogView.findViewById(R.id.cancel) as ImageView

        val alertDialog = builder.create()
        tv.setText(getString(R.string.dialog_message))
        tvClickable.onClick {
            val myUrl = Uri.parse(getString(R.string.info_url))
            val intent1 = Intent(Intent.ACTION_VIEW, myUrl)
            startActivity(intent1)
            alertDialog.dismiss()
        }
        imageView.onClick {

            alertDialog.dismiss()
        }

        val window = alertDialog.window!!
        val wlp = window.attributes


        wlp.y = 130
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.TOP)
        window.setBackgroundDrawable(getDrawable(R.drawable.tool_tip))

        alertDialog.show()
    }

    private fun insertLogs(descr: String) {

        val f = SimpleDateFormat("dd-MM-yyy HH:mm:ss z", Locale.US)
        f.timeZone = TimeZone.getTimeZone("GMT")
        val currentTicks = f.format(Calendar.getInstance(TimeZone.getTimeZone("GMT")).time)
        val bean = DiagnosticBean()
        bean.setDate(currentTicks)
        bean.setName(descr)
        DiagnosticData.instance(TodoApp.getContext()).setInsertLogs(bean)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MessageEvent) {
        val message = event.message
        if (message.contains("loginSuccess")) {
            jwtNewLogin().execute()
            if (wellerixPref!!.getSocialLogin())
                getMetaData().execute()
            else
                jwtLogin().execute()
            EventBus.getDefault().removeStickyEvent(event)
        }


    }

    class postMetaData : AsyncTask<Void, Void, Boolean>() {

        override fun doInBackground(vararg params: Void): Boolean? {

            val pref = WellerixPref(TodoApp.getContext())
            val shared = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
            var token = ""
            if(pref.getSocialLogin())
                token = shared.getString("TDOSocialToken", "") ?: ""
            else
                token = shared.getString("TDOSessionTokenJwt", "") ?: ""
            val userId = shared.getString("TDOUserId", "")



            return WebService.getInstance().updatePriority(userId, pref.getPriority().toString(), pref.getStarImportant().toString(), token)
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            if (result == true) {
                WellerixPref(TodoApp.getContext()).setGlobalPriorityChange(false)
                getUserData().execute()
            }
        }
    }

    class getUserData : AsyncTask<Void, Void, JSONObject>() {
        override fun doInBackground(vararg params: Void): JSONObject {
            val shared = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
            var token = ""
            if(WellerixPref(TodoApp.getContext()).getSocialLogin())
                token = shared.getString("TDOSocialToken", "") ?: ""
            else
                token = shared.getString("TDOSessionTokenJwt", "") ?: ""
            return WebService.getInstance().getUserData(token)
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: JSONObject?) {
            super.onPostExecute(result)
            val userSettingsObject = result!!.optJSONObject("user_settings")
            if (userSettingsObject != null) {
                val default_priority = userSettingsObject.optInt("default_priority")
                val favoritefld = userSettingsObject.optInt("favourite")
                val pref = WellerixPref(TodoApp.getContext())

                // Server priority values mapped to the local scale
                if (default_priority != -1) {
                    when (default_priority) {
                        0 -> pref.setPriority(0)
                        1 -> pref.setPriority(3)
                        5 -> pref.setPriority(2)
                        9 -> pref.setPriority(1)
                    }
                }
                pref.setStarImportant(favoritefld)
            }
            
        }
    }


    class jwtNewLogin : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void): String {
            val settings = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
            return WebService.getInstance().jwtLoginNew()
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            val settings = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
            val editor_sp = settings.edit()
            editor_sp.putString("TDOSessionTokenJwt", result)
            editor_sp.commit()

            if (WellerixPref(TodoApp.getContext()).getGlobalPriorityChange()) {
                postMetaData().execute()
            } else {
                getUserData().execute()
            }

        }
    }


    class jwtLogin : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void): String {
            val settings = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
            val email = settings.getString("TDOUsername", "")
            return WebService.getInstance().jwtLogin_fun(email, false)
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            val settings = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())

            val editor2 = settings.edit()

            editor2.putString("TDOSessionTokenOnboarding", result)
            editor2.commit()

            getMetaData().execute()
        }
    }


    class getMetaData : AsyncTask<Void, Void, JSONObject>() {


        override fun doInBackground(vararg params: Void): JSONObject {
            val shared = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
            var token = ""

            val pref = WellerixPref(TodoApp.getContext())

            if(pref.getSocialLogin())
                token = shared.getString("TDOSocialToken", "") ?: ""
            else
                token = shared.getString("TDOSessionTokenOnboarding", "") ?: ""
            val result = WebService.getInstance().getMetaData(token)

            return result
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }


        override fun onPostExecute(result: JSONObject?) {
            super.onPostExecute(result)
            val pref = WellerixPref(TodoApp.getContext())
            if (pref.getSocialLogin()) {
                if (pref.getProfileComplete()) {
                    if (result!!.length() > 0) {
                        val skipOnboarding = result!!.optString("skip_onboarding")
                        pref.setRegister(skipOnboarding?.equals("") ?: false)
                    }
                }
            } else {
                if (result!!.length() > 0) {
                    val skipOnboarding = result!!.optString("skip_onboarding")

                    pref.setRegister(skipOnboarding?.equals("") ?: false)
                }
            }

        }
    }


    override fun showFeedSmartList(lists: List<TodoList>) {
        TODO("Not yet implemented")
    }

    override fun showFeed(lists: List<TodoList>) {
        TODO("Not yet implemented")
    }

    override fun showFeedList(lists: List<TodoList>) {
        TODO("Not yet implemented")
    }

    override fun showTitle(title: String) {
        TODO("Not yet implemented")
    }

    override fun showLogo(resId: Int) {
        TODO("Not yet implemented")
    }

    override fun showAddList() {
        val addList = Intent(this, TaskAddActivity::class.java)
        if (wellerixPref!!.getMListId() != null) {
            if (wellerixPref!!.getMListId().length == 0)
                addList.putExtra("saveToId", "9F6338F5-94C7-4B04-8E24-8F829UNFILED")
            else
                addList.putExtra("saveToId", wellerixPref!!.getMListId())
        } else {
            addList.putExtra("saveToId", wellerixPref!!.getMListId())
        }
        addList.putExtra("list_color", "0,158,235")
        addList.putExtra("isTask", true)
        startActivity(addList)
    }

    override fun showAddSmartList() {
        TODO("Not yet implemented")
    }

    override fun showAddTask() {
        TODO("Not yet implemented")
    }

    override fun showAddChecklist() {
        TODO("Not yet implemented")
    }

    override fun showAddProject() {
        TODO("Not yet implemented")
    }

    override fun hideAddMenu() {
        TODO("Not yet implemented")
    }

    override fun navigateToDetails(list: TodoList) {
        TODO("Not yet implemented")
    }

    override fun navigateToSettings() {
        TODO("Not yet implemented")
    }


}
