/*
 * Lets the user pick a list icon from a grid and returns the chosen name to the calling activity.
 * The grid is filled by an IconPickerAdapter that is given this activity.
 */
package com.wellerix.todopro.ui.listaddedit.attributes

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wellerix.todopro.R
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.util.Constants

class IconPickerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_icon_picker)
        // Portrait gets 5 columns; any other orientation, including undefined, gets 10.
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 5)
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 10)
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = IconPickerAdapter(this)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = getString(R.string.list_icon)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Returns name under EXTRA_ICON with RESULT_OK and closes the picker; it is public, so code
     * holding a reference to this activity can report a choice.
     */
    fun iconSelected(name: String) {
        val intent = Intent()
        intent.putExtra(Constants.EXTRA_ICON, name)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
