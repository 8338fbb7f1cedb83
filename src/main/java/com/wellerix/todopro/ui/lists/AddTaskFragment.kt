/*
 * Fragment that inflates the add-task layout and keeps a reference to its host activity; its
 * resume and view-created hooks add no behaviour.
 */
package com.wellerix.todopro.ui.lists

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.wellerix.todopro.R

class AddTaskFragment : Fragment() {

    private var view: View? = null

    lateinit var activity: MainActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.activity_add_task, container, false)

        // The cast throws if the fragment is attached to any activity other than MainActivity.
        activity = getActivity() as MainActivity

        return view
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }
}
