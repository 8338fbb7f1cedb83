package com.wellerix.todopro.ui.base

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.ui.signin.pay.ExpiredDialog
import com.wellerix.todopro.util.Extensions
import com.hannesdorfmann.swipeback.Position
import com.hannesdorfmann.swipeback.SwipeBack
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import org.jetbrains.anko.AnkoLogger

/**
 * Version of BaseActivity that always enables swipe to return and slide transitions.
 */
open class BaseActivityList : AppCompatActivity(), Extensions, AnkoLogger {

    override fun attachBaseContext(newBase: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        transparentNavigation()

        // Unlike BaseActivity, every subclass gets swipe-back, including screens that would be
        // skipped there.
        swipeToReturn()

    }

    override fun onStart() {
        super.onStart()
        TodoApp.onStartActivity()
    }

    override fun onStop() {
        super.onStop()
        TodoApp.onStopActivity()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> consume {
                onBackPressed()
                // Home acts as back and plays the left slide.
                overridePendingTransition(com.wellerix.todopro.R.anim.slide_in_left, com.wellerix.todopro.R.anim.slide_out_left)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // Set right after the launch so the new screen slides in from the right; there is no
        // SettingsActivity exception here.
        overridePendingTransition(com.wellerix.todopro.R.anim.slide_in_right, com.wellerix.todopro.R.anim.slide_out_right)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        overridePendingTransition(com.wellerix.todopro.R.anim.slide_in_right, com.wellerix.todopro.R.anim.slide_out_right)
    }

    override fun finish() {
        super.finish()
        // The check goes through Any, so it holds only for an instance that is both this class and
        // an ExpiredDialog; such an instance closes with the default animation.
        if ((this as Any) is ExpiredDialog) {
        } else {
            overridePendingTransition(com.wellerix.todopro.R.anim.slide_in_left, com.wellerix.todopro.R.anim.slide_out_left)
        }
    }

    private fun swipeToReturn() {
        SwipeBack.attach(this, Position.LEFT)
                .setSwipeBackView(com.wellerix.todopro.R.layout.swipeback_default)
                .setTouchBezelSize(60)
                .setTouchMode(1)
    }

    fun transparentNavigation() {
        // Same KitKat-only window flag as in BaseActivity; other API levels are untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    fun getPrefs(): SharedPreferences {
        // A fresh lookup of the default SharedPreferences on each call.
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        return prefs
    }

}
