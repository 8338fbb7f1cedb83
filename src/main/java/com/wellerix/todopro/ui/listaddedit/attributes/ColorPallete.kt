/*
 * Draws a row of seven circular color buttons and reports taps to a Listener. onSizeChanged lays
 * out the hit rectangles, onDraw paints colors into them, and the touch listener set in initPaint
 * matches release points against the same rectangles. Slots 0 to 5 hold presets, while slot 6
 * shows the color setRightSideColor last inserted under the more-colors drawable. colorSelected is
 * shared by touch handling, drawing and setRightSideColor.
 */
package com.wellerix.todopro.ui.listaddedit.attributes

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.wellerix.todopro.R
import com.wellerix.todopro.util.Constants

class ColorPallete : View {
    internal var h: Int = 0
    internal var w: Int = 0

    internal var mListener: Listener? = null

    internal var strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    internal var fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    internal var more: Drawable? = resources.getDrawable(R.drawable.list_color_more)
    internal var check: Drawable? = resources.getDrawable(R.drawable.ic_check_white_24dp)

    internal var colors = ArrayList<Int>()
    internal var buttons = ArrayList<RectF>()

    internal var halfLineWidth: Float = 0.toFloat()
    internal var halfArrowHeight: Float = 0.toFloat()
    internal var arrowLength: Float = 0.toFloat()

    /**
     * Starts as the blue preset, so the first circle is checked before any tap.
     */
    var colorSelected: Int = Color.parseColor(Constants.kColorHexValueBlue)

    constructor(context: Context) : super(context) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initPaint()
    }

    internal fun initPaint() {

        // line
        strokePaint.isDither = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = 2f
        strokePaint.color = Color.BLACK
        strokePaint.alpha = 90

        // line background
        fillPaint.isDither = true
        fillPaint.style = Paint.Style.FILL
        fillPaint.strokeCap = Paint.Cap.ROUND

        val res = this.resources
        halfArrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, res.displayMetrics)
        arrowLength = halfArrowHeight
        halfLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, res.displayMetrics)

        // Six presets fill indices 0 to 5; index 6 only exists after setRightSideColor inserts
        // one.
        colors.add(Color.parseColor(Constants.kColorHexValueBlue))
        colors.add(Color.parseColor(Constants.kColorHexValuePurple))
        colors.add(Color.parseColor(Constants.kColorHexValueRed))
        colors.add(Color.parseColor(Constants.kColorHexValueOrange))
        colors.add(Color.parseColor(Constants.kColorHexValueYellow))
        colors.add(Color.parseColor(Constants.kColorHexValueGreen2))

        // Returning true consumes every event, including ACTION_DOWN, which keeps the following
        // ACTION_UP coming to this listener.
        this.setOnTouchListener { view, event ->
            val x = event.x
            val y = event.y

            val len = buttons.size
            for (j in 0..len - 1) {
                // Only a release inside a button counts; with no listener set, a tap changes
                // nothing, not even the selection.
                if (event.action == MotionEvent.ACTION_UP && buttons[j].contains(x, y)) {
                    if (mListener != null) {
                        // A preset tap selects it and also copies it into slot 6 before notifying
                        // the listener; index 6 only calls moreColors.
                        if (j < 6) {
                            colorSelected = colors[j]
                            setRightSideColor(colorSelected)
                            mListener!!.setColors(colorSelected)
                        } else {
                            mListener!!.moreColors()
                        }
                    }
                }
            }
            true
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.w = w
        this.h = h

        // buttons
        buttons.clear()
        // The width is split into seven equal cells, each holding a circle of diameter h centred
        // in it; e.g. w = 700, h = 80 gives cellWidth 100, radius 40 and button 0 spanning x 10 to
        // 90.
        val splits = 7
        val cellWidth = w / splits
        val half = cellWidth / 2
        val radius = h / 2
        var i = 0
        while (i < splits) {
            val cen = cellWidth * i + half
            val rec = RectF((cen - radius).toFloat(), 0f, (cen + radius).toFloat(), h.toFloat())
            buttons.add(rec)
            i++
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // color circles, the selected one checked, the last one opens more colors
        var i = 0
        // While colors has only the six presets, colors[6] throws and the catch ends the loop, so
        // the more-colors circle is not painted until a color is inserted.
        while (i < 7) {
            try {
                val rec = buttons[i]
                fillPaint.color = colors[i]
                canvas.drawArc(rec, 0f, 360f, true, fillPaint)
                if (i < 6 && fillPaint.color == colorSelected) {
                    // The check is inset 10 px on each side; the ring is drawn 1 px inside the
                    // rectangle, which is then restored because it is the stored hit area for
                    // touches.
                    check!!.setBounds(rec.left.toInt() + 10, rec.top.toInt() + 10, rec.right.toInt() - 10, rec.bottom.toInt() - 10)
                    check!!.draw(canvas)
                    rec.set(rec.left + 1, rec.top + 1, rec.right - 1, rec.bottom - 1)
                    canvas.drawArc(rec, 0f, 360f, false, strokePaint)
                    rec.set(rec.left - 1, rec.top - 1, rec.right + 1, rec.bottom + 1)
                }
                if (i == 6) {
                    more!!.setBounds(rec.left.toInt(), rec.top.toInt(), rec.right.toInt(), rec.bottom.toInt())
                    more!!.draw(canvas)
                    rec.set(rec.left + 1, rec.top + 1, rec.right - 1, rec.bottom - 1)
                    canvas.drawArc(rec, 0f, 360f, false, strokePaint)
                    rec.set(rec.left - 1, rec.top - 1, rec.right + 1, rec.bottom + 1)
                }
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
                break
            }

            i++
        }
    }

    fun setRightSideColor(color: Int) {
        colorSelected = color
        // Inserting at 6 shifts earlier inserted colors right rather than replacing them; only
        // indices 0 to 6 are drawn, so the newest one shows.
        colors.add(6, color)
        invalidate()
    }

    /**
     * Registers the single listener for both color picks and more-colors requests; a later call
     * replaces it.
     */
    fun onSelectMoreListener(listener: Listener) {
        mListener = listener
    }

    interface Listener {
        fun moreColors()
        fun setColors(colorSelected: Int)
    }

}
