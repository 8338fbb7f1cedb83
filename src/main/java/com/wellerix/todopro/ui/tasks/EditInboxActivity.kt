/*
 * Lets the user recolor one to-do list and open that list's tasks. onCreate resolves the list,
 * either from the EXTRA_LIST_ID extra or, when that extra is absent, the app's current list.
 * setUpView then fills the name field and the color palette from that list object. Picking "more
 * colors" opens ColorPickerActivity, whose result is written into the list and redrawn by
 * setUpView. Saving copies the palette's selected color into the list, flags it for upload and
 * updates it through ListSqlRepository.
 */
package com.wellerix.todopro.ui.tasks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.local.ListSqlRepository
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.ui.listaddedit.attributes.ColorPallete
import com.wellerix.todopro.ui.listaddedit.attributes.ColorPickerActivity
import com.wellerix.todopro.util.ColorFactory
import com.wellerix.todopro.util.Constants

class EditInboxActivity : BaseActivity() {

    /**
     * Null when the activity was started without EXTRA_LIST_ID; it is passed on unchanged to
     * TasksActivity in that case.
     */
    internal var listId: String? = null
    /**
     * Must be set before setUpView, onActivityResult or save run, since each of them dereferences
     * it with !!.
     */
    internal var list: TodoList? = null
    internal var icon: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_inbox)

        listId = intent.getStringExtra(Constants.EXTRA_LIST_ID)

        // Without an explicit id, the list currently selected in the app is edited instead.
        if (listId == null) {
            list = TodoApp.getCurrentList()
        } else {
            list = TodoList.getList(listId)
        }

        // Runs before the toolbar setup, so the fields are filled from the list resolved above.
        setUpView()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.edit_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }

    fun setUpView() {

        // The name is compared case-insensitively, so "inbox" or "INBOX" also shows the localized
        // inbox string instead of the stored name.
        if (list!!.name.equals("Inbox", true)) {
            findViewById<TextView>(R.id.nameField).text = getString(R.string.inbox)
        } else {
            findViewById<TextView>(R.id.nameField).text = list!!.name
        }

        //Initialize the color Pallete
        findViewById<ColorPallete>(R.id.color).setRightSideColor(ColorFactory.parse(list!!.color))
        // Only the "more colors" action does anything here; choosing a color inside the palette is
        // not handled by this listener.
        findViewById<ColorPallete>(R.id.color).onSelectMoreListener(object : ColorPallete.Listener {
            override fun moreColors() {
                setColor()
            }

            override fun setColors(colorSelected: Int) {

            }
        })
    }

    fun setColor() {
        startActivityForResult(Intent(this, ColorPickerActivity::class.java), Constants.RC_COLOR_PICKER)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit_lists, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val menuItemId = item.itemId
        return when (menuItemId) {
            android.R.id.home -> consume { onBackPressed() }
            R.id.action_save -> consume {
                // The saved color comes from the palette's current selection, converted back to
                // the string form that ColorFactory.parse reads.
                list!!.color = ColorFactory.getColorString(findViewById<ColorPallete>(R.id.color).colorSelected)
                // Marks the list so that the change is sent to the server later, on top of the
                // local update.
                list!!.pushToServer = true
                val repository = ListSqlRepository()
                repository.update(list!!)
                finish()
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    fun completedTasks(view: View) {
        val completeIntent = Intent(this, TasksActivity::class.java)
        completeIntent.putExtra(Constants.EXTRA_LIST_ID, listId)
        startActivity(completeIntent)
    }

    fun openTasks(view: View) {
        val detailIntent = Intent(this, TasksActivity::class.java)
        detailIntent.putExtra(Constants.EXTRA_LIST_ID, listId)
        startActivity(detailIntent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.RC_COLOR_PICKER) {
                // If the result carries no EXTRA_COLOR, 0 is passed to getColorString.
                list!!.color = ColorFactory.getColorString(data!!.getIntExtra(Constants.EXTRA_COLOR, 0))
            }
        }

        // Runs for every result, including a cancelled one, so the palette is redrawn from the
        // list's current color.
        setUpView()
    }
}
