package com.wellerix.todopro.ui.listaddedit.attributes

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.wellerix.todopro.R
import com.wellerix.todopro.util.ResourceProvider

/**
 * One cell per img_* drawable; a tap returns the icon name without the img_ prefix.
 */
class IconPickerAdapter(private val activity: IconPickerActivity) : RecyclerView.Adapter<IconPickerAdapter.Holder>() {

    private val names = R.drawable::class.java.fields.map { it.name }.filter { it.startsWith("img_") }.map { it.removePrefix("img_") }.sorted()

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val image = ImageView(activity)
        val size = activity.resources.getDimensionPixelSize(R.dimen.list_item_thin)
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
        image.scaleType = ImageView.ScaleType.CENTER_INSIDE
        return Holder(image)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val name = names[position]
        holder.image.setImageResource(ResourceProvider().getImageIdForIconName(activity, name))
        holder.image.setOnClickListener { activity.iconSelected(name) }
    }

    override fun getItemCount() = names.size
}
