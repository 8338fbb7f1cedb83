/*
 * Holds the values one smart-list edit row needs and, on click, forwards them with the tapped view
 * to ListSmartEditActivity.handleClick.
 */
package com.wellerix.todopro.ui.listaddedit.smart

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * min and max are shared Ref.ObjectRef holders, so their element can change between construction
 * and click; every other value is fixed here.
 */
class SmartEditClickListener(val flag:Boolean, val label:String?, val activity: ListSmartEditActivity, val name:String,
                             val dueDateTextView: String, val dateType:String, val dueDateNumber:Int?,
                             val colorSelector:String, val differentAccount:String, val durationNumber:Int?,
                             val color:String, val min:Ref.ObjectRef<*>, val max:Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(v: View) {
        ListSmartEditActivity.handleClick(flag,label,activity,name,dueDateTextView,dateType,dueDateNumber,colorSelector,differentAccount,durationNumber,color,min,max,v)
    }
}
