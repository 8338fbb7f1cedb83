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
import com.wellerix.todopro.ui.lists.MainActivity
import com.wellerix.todopro.ui.settings.SettingsActivity
import com.wellerix.todopro.ui.signin.SignInActivity
import com.wellerix.todopro.ui.signin.pay.ExpiredDialog
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity
import com.wellerix.todopro.ui.signin.pay.PaymentActivity
import com.wellerix.todopro.util.Extensions
import com.hannesdorfmann.swipeback.Position
import com.hannesdorfmann.swipeback.SwipeBack
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import org.jetbrains.anko.AnkoLogger

/**
 * Adds TodoPro-specific methods and properties to start from.
 */
open class BaseActivity : AppCompatActivity(), Extensions, AnkoLogger {

    /**
     * From Lollipop on, the base context is wrapped by ViewPump so view inflation can be
     * intercepted; older versions get the plain context.
     */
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

        // The empty branches are deliberate: these screens get no swipe-back, and every other
        // subclass does.
        if (this is MainActivity || this is PayCheckActivity || this is PaymentActivity || this is ExpiredDialog) {
        } else if (this is SignInActivity) {
        } else {
            swipeToReturn()
        }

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
            // The toolbar home button acts like back and plays the left slide, the reverse of the
            // right slide used when opening a screen.
            android.R.id.home -> consume {
                onBackPressed()
                overridePendingTransition(com.wellerix.todopro.R.anim.slide_in_left, com.wellerix.todopro.R.anim.slide_out_left)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        if (this is SettingsActivity) {
        } else {
            // overridePendingTransition applies to the transition just started, so it must follow
            // super.startActivity; SettingsActivity opens screens with the default animation.
            overridePendingTransition(com.wellerix.todopro.R.anim.slide_in_right, com.wellerix.todopro.R.anim.slide_out_right)
        }
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        if (this is SettingsActivity) {
        } else {
            overridePendingTransition(com.wellerix.todopro.R.anim.slide_in_right, com.wellerix.todopro.R.anim.slide_out_right)
        }
    }

    override fun finish() {
        super.finish()
        if (this is ExpiredDialog) {
        } else {
            // Called after super.finish so the closing transition uses the left slide;
            // ExpiredDialog closes with the default animation.
            overridePendingTransition(com.wellerix.todopro.R.anim.slide_in_left, com.wellerix.todopro.R.anim.slide_out_left)
        }
    }

    private fun swipeToReturn() {
        // Attaches a left-edge swipe-back view with a touch bezel size of 60 and touch mode 1.
        SwipeBack.attach(this, Position.LEFT)
                .setSwipeBackView(com.wellerix.todopro.R.layout.swipeback_default)
                .setTouchBezelSize(60)
                .setTouchMode(1)
    }

    fun transparentNavigation() {
        // Only API 19 and 20 get the translucent navigation flag; other versions leave the window
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    fun getPrefs(): SharedPreferences {
        // Looks up the default SharedPreferences on each call.
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        return prefs
    }

}
