// Replacement for Anko 0.9 (anko-commons/anko-sdk15, not served): the helpers this app calls, doing the same work.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

private val mainHandler = Handler(Looper.getMainLooper())
private val backgroundExecutor = Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors())

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** Runs [task] on a background thread; an exception goes to [exceptionHandler], or is logged. */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            exceptionHandler?.invoke(thr) ?: Log.e("Anko", "doAsync", thr)
        }
    }
}

/** Runs [f] on the main thread with the receiver, unless the receiver has been collected meanwhile. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(ref) else mainHandler.post { f(ref) }
    return true
}

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else mainHandler.post { f() }
}

fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Context.longToast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

fun Context.longToast(message: Int) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

class AlertDialogBuilder(val ctx: Context) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(ctx)
    var dialog: AlertDialog? = null

    fun title(title: CharSequence) { builder.setTitle(title) }
    fun title(title: Int) { builder.setTitle(title) }
    fun message(message: CharSequence) { builder.setMessage(message) }
    fun message(message: Int) { builder.setMessage(message) }

    fun positiveButton(text: CharSequence, callback: DialogInterface.() -> Unit = { dismiss() }) {
        builder.setPositiveButton(text) { dialog, _ -> dialog.callback() }
    }

    fun positiveButton(text: Int, callback: DialogInterface.() -> Unit = { dismiss() }) {
        builder.setPositiveButton(text) { dialog, _ -> dialog.callback() }
    }

    fun negativeButton(text: CharSequence, callback: DialogInterface.() -> Unit = { dismiss() }) {
        builder.setNegativeButton(text) { dialog, _ -> dialog.callback() }
    }

    fun items(items: List<CharSequence>, callback: (Int) -> Unit) {
        builder.setItems(items.toTypedArray()) { _, which -> callback(which) }
    }

    fun show(): AlertDialogBuilder {
        dialog = builder.create().apply { show() }
        return this
    }
}

fun Context.alert(message: String, title: String? = null, init: (AlertDialogBuilder.() -> Unit)? = null) =
    AlertDialogBuilder(this).apply {
        if (title != null) title(title)
        message(message)
        init?.invoke(this)
    }

fun Context.alert(message: Int, title: Int? = null, init: (AlertDialogBuilder.() -> Unit)? = null) =
    AlertDialogBuilder(this).apply {
        if (title != null) title(title)
        message(message)
        init?.invoke(this)
    }

/** A dialog listing [items]; a tap calls [onClick] with the item's index. */
fun Context.selector(title: CharSequence? = null, items: List<CharSequence>, onClick: (Int) -> Unit) {
    AlertDialogBuilder(this).apply {
        if (title != null) title(title)
        items(items, onClick)
        show()
    }
}

@PublishedApi
internal fun Intent.fillExtras(params: Array<out Pair<String, Any?>>): Intent {
    for ((key, value) in params) when (value) {
        null -> putExtra(key, null as Serializable?)
        is CharSequence -> putExtra(key, value)
        is Serializable -> putExtra(key, value)
        is Parcelable -> putExtra(key, value)
        else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
    }
    return this
}

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    Intent(this, T::class.java).fillExtras(params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(intentFor<T>(*params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(intentFor<T>(*params), requestCode)

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener(l)

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
    set(v) = setBackgroundColor(v)

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

val Context.displayMetrics: DisplayMetrics
    get() = resources.displayMetrics

val Context.layoutInflater: LayoutInflater
    get() = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
