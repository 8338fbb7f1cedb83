/*
 * Supplies the swatches for ColorPickerActivity's grid. On construction it builds a fixed list of
 * 95 colors: 19 hues, each expanded by addColorsFromHexString into five variants. ColorFactory
 * builds each variant string, and Color.parseColor turns it into an int. Binding paints a row with
 * an oval GradientDrawable in its color. A tap sends the color at the holder's current adapter
 * position back to the activity, which then finishes.
 */
package com.wellerix.todopro.ui.listaddedit.attributes

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.wellerix.todopro.R
import com.wellerix.todopro.util.ColorFactory
import com.wellerix.todopro.util.Constants

class ColorPickerAdapter(internal var colorPickerActivity: ColorPickerActivity) : RecyclerView.Adapter<ColorPickerAdapter.ColorHolder>() {
	internal var colors = ArrayList<Int>()
	internal var viewWidth: Int = 0

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
		// attachToRoot is false because RecyclerView adds the item view to the grid itself.
		val itemView = colorPickerActivity.layoutInflater.inflate(R.layout.color_item, parent, false)
		val holder = ColorHolder(itemView)
		// Row height is fixed from the list_item_thin dimension, and the grid's column sets the
		// width.
		holder.itemView.layoutParams.height = colorPickerActivity.resources.getDimension(R.dimen.list_item_thin).toInt()
		return holder
	}

	override fun onBindViewHolder(holder: ColorHolder, position: Int) {
		// A new drawable is made for each bind, so recycled rows never share one drawable's color.
		val shapeDrawable = GradientDrawable()
		shapeDrawable.setColor(colors[position])
		shapeDrawable.shape = GradientDrawable.OVAL
		// API 16 and above use the background property, and older versions fall back to the
		// deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			holder.colorIndicator.background = shapeDrawable
		} else {
			holder.colorIndicator.setBackgroundDrawable(shapeDrawable)
		}

		// The position is read when the tap happens, not captured at bind time, so it follows the
		// holder if items move.
		holder.itemView.setOnClickListener{colorPickerActivity.colorSelected(colors[holder.adapterPosition])}
	}

	override fun getItemCount(): Int {
		return colors.size
	}

	/**
	 * Kotlin runs property initializers and init blocks in textual order, so colors already exists
	 * here when prepareColorsArray fills it.
	 */
	init {
		val displaymetrics = DisplayMetrics()
		colorPickerActivity.windowManager.defaultDisplay.getMetrics(displaymetrics)
		// For example, a screen 1080 px wide gives a viewWidth of 216.
		viewWidth = displaymetrics.widthPixels / 5
		prepareColorsArray()
	}

	/**
	 * The call order sets the grid order: the 19 hues × 5 variants give 95 entries, and each hue
	 * fills one five-column row.
	 */
	private fun prepareColorsArray() {
		addColorsFromHexString(Constants.kColorHexValueRed)
		addColorsFromHexString(Constants.kColorHexValuePink)
		addColorsFromHexString(Constants.kColorHexValuePurple)
		addColorsFromHexString(Constants.kColorHexValueDeepPurple)
		addColorsFromHexString(Constants.kColorHexValueBlueGray)
		addColorsFromHexString(Constants.kColorHexValueBlue)
		addColorsFromHexString(Constants.kColorHexValueIndigo)
		addColorsFromHexString(Constants.kColorHexValueLightBlue)
		addColorsFromHexString(Constants.kColorHexValueCyan)
		addColorsFromHexString(Constants.kColorHexValueTeal)
		addColorsFromHexString(Constants.kColorHexValueGreen)
		addColorsFromHexString(Constants.kColorHexValueLightGreen)
		addColorsFromHexString(Constants.kColorHexValueLime)
		addColorsFromHexString(Constants.kColorHexValueYellow)
		addColorsFromHexString(Constants.kColorHexValueAmber)
		addColorsFromHexString(Constants.kColorHexValueOrange)
		addColorsFromHexString(Constants.kColorHexValueDeepOrange)
		addColorsFromHexString(Constants.kColorHexValueBrown)
		addColorsFromHexString(Constants.kColorHexValueGray)
	}

	/**
	 * The variants are added in the order 500, 200, 400, 600, 800, which is their left-to-right
	 * order within the row. Color.parseColor throws IllegalArgumentException if the built string
	 * cannot be parsed.
	 */
	fun addColorsFromHexString(hex: String) {
		colors.add(Color.parseColor(ColorFactory.todoColorWithHexAndVariantString(hex, Constants.APColorVariant500)))
		colors.add(Color.parseColor(ColorFactory.todoColorWithHexAndVariantString(hex, Constants.APColorVariant200)))
		colors.add(Color.parseColor(ColorFactory.todoColorWithHexAndVariantString(hex, Constants.APColorVariant400)))
		colors.add(Color.parseColor(ColorFactory.todoColorWithHexAndVariantString(hex, Constants.APColorVariant600)))
		colors.add(Color.parseColor(ColorFactory.todoColorWithHexAndVariantString(hex, Constants.APColorVariant800)))
	}

	inner class ColorHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
		internal var colorIndicator: View = itemView.findViewById(R.id.color_indicator)
	}
}
