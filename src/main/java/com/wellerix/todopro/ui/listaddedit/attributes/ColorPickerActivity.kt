/*
 * Shows a five-column grid of color swatches and returns the picked color to the activity that
 * started this one. The adapter calls back into colorSelected when a swatch is tapped. That method
 * puts the color under Constants.EXTRA_COLOR with RESULT_OK and finishes. The toolbar's up button
 * instead finishes with RESULT_CANCELED and an empty intent, so callers must check the result code
 * before reading the extra.
 */
package com.wellerix.todopro.ui.listaddedit.attributes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wellerix.todopro.R
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.Extensions
import org.jetbrains.anko.AnkoLogger

class ColorPickerActivity : AppCompatActivity(), Extensions, AnkoLogger {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_color_picker)
		setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
		supportActionBar!!.title = getString(R.string.color)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)

		// Each hue in the adapter has five variants, so with five columns each row of the grid
		// holds one hue.
		findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 5)
		findViewById<RecyclerView>(R.id.recyclerView).adapter = ColorPickerAdapter(this)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> return consume{
				saveAndExit()
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
			}
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * Nothing is saved here: the empty intent and RESULT_CANCELED tell the caller that no color
	 * was chosen.
	 */
	private fun saveAndExit() {
		val result = Intent()
		setResult(Activity.RESULT_CANCELED, result)
		finish()
	}

	fun colorSelected(color : Int?) {
		val result = Intent()
		result.putExtra(Constants.EXTRA_COLOR,color)
		setResult(AppCompatActivity.RESULT_OK, result)
		finish()
	}
}
