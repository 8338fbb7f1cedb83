/*
 * Gives implementing classes extension helpers for reading list-related extras from an Intent with
 * empty or zero defaults, turning list settings into display strings, inflating views, and
 * wrapping handlers. No state is shared between them, except that dataManager builds a new
 * DataManager on every read.
 */
package com.wellerix.todopro.util

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.wellerix.todopro.R
import com.wellerix.todopro.data.DataManager
import com.wellerix.todopro.data.model.attributes.CompletedTaskBean
import org.jetbrains.anko.layoutInflater

interface Extensions {

    /**
     * A missing extra yields "" instead of null, so callers never get a null list ID here.
     */
    fun Intent.getDefaultListID(): String {
        return getStringExtra(Constants.EXTRA_LIST_ID) ?: ""
    }

    /**
     * Returns 0 when the extra is absent.
     */
    fun Intent.getDueDate(): Int {
        return getIntExtra(Constants.EXTRA_DUE_DATE, 0)
    }

    fun Intent.getFilter(): String {
        return getStringExtra(Constants.EXTRA_FILTER_DATA) ?: ""
    }

    fun Intent.getExcluded(): ArrayList<String> {
        return getStringArrayListExtra(Constants.EXTRA_EXCLUDED) ?: ArrayList()
    }

    fun Intent.getStringIncludeCompleted(): String {
        return getStringExtra(Constants.EXTRA_COMPLETED_VALUE) ?: ""
    }

    val Context.copyPrefix: String
        get() = getString(R.string.copy_prefix)

    fun Context.formatIncludeCompleted(ct: CompletedTaskBean): String {
        // The checks run in order, so a type containing both "all" and "active" maps to
        // active_and_completed; null, empty or unmatched types also fall back to
        // active_and_completed.
        if (ct.type.isNullOrEmpty().not()) {
            if (ct.type!!.contains("all")) {
                return getString(R.string.active_and_completed)
            } else if (ct.type!!.contains("active")) {
                return getString(R.string.active_only)
            } else if (ct.type!!.contains("completed")) {
                return getString(R.string.completed_only)
            } else {
                return getString(R.string.active_and_completed)
            }
        } else {
            return getString(R.string.active_and_completed)
        }
    }

    fun Context.formatListCount(count: Int): String {
        // The count is lowered by one before choosing text: for example 3 becomes 2, giving
        // all_but_list plus "s"; 2 becomes 1 with no "s"; 1, 0 or negative counts give all_lists.
        var ccount = count
        if (ccount > 0) {
            ccount--
        }

        if (ccount > 0) {
            if (ccount == 1) {
                return getString(R.string.all_but_list, ccount)
            } else {
                return getString(R.string.all_but_list, ccount) + "s"
            }
        } else {
            return getString(R.string.all_lists)
        }
    }

    /**
     * Each access creates a fresh DataManager, so no instance is kept between calls.
     */
    val dataManager: DataManager
        get() = DataManager()


    fun Context.inflateContainer(): View {
        val inflater = this.layoutInflater
        // Inflating with a null parent means layout params from the XML root are not applied, and
        // the cast throws if that root is not a LinearLayout.
        return inflater.inflate(R.layout.item_filter_toggle, null) as LinearLayout
    }

    fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View {
        // With the default attachToRoot of false, the returned view is the inflated child, not yet
        // added to this group.
        return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
    }

    /**
     * Runs f and reports true, for callbacks that must return whether an event was handled.
     */
    fun consume(f: () -> Unit): Boolean {
        f()
        return true
    }
}
