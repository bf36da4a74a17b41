/*
 * Draws text with an outline by painting it twice per frame: first as a rounded-join stroke in the
 * outline color, then normally on top. Width and color are read once from styled attributes. A
 * flag blocks invalidate while the color is swapped, so the swap causes no extra redraw.
 */
package com.velnenor.extmonitorapp.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

import com.velnenor.extmonitorapp.R

open class OutlineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : TextView(context, attrs, defStyleAttr) {
    private val strokeWidth: Float
    private val strokeColor: Int
    /**
     * True only during the stroke pass, so the invalidate calls that setTextColor makes are
     * swallowed.
     */
    private var isDrawing = false
    override fun invalidate() {
        if (isDrawing) {
            return
        }
        super.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val hasStrokeWidth = strokeWidth > 0
        // A color of 0 is transparent, which is the default, so no outline is drawn unless a color
        // is set.
        val hasStrokeColor = strokeColor != 0
        if (hasStrokeWidth && hasStrokeColor) {
            isDrawing = true
            val prevStyle = paint.style
            val prevStrokeWidth = paint.strokeWidth
            val prevStrokeJoin = paint.strokeJoin
            val prevTextColor = currentTextColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            paint.strokeJoin = JOIN_STYLE
            setTextColor(strokeColor)
            super.onDraw(canvas)
            // Restore the fill settings so that the second pass draws the normal text.
            paint.style = prevStyle
            paint.strokeWidth = prevStrokeWidth
            paint.strokeJoin = prevStrokeJoin
            setTextColor(prevTextColor)
        }
        isDrawing = false
        super.onDraw(canvas)
    }

    companion object {
        private val JOIN_STYLE = Paint.Join.ROUND
        private const val DEFAULT_STROKE_WIDTH = 0f
        private const val DEFAULT_STROKE_COLOR = Color.TRANSPARENT
    }

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView)
        // getDimension returns pixels, so a dp value arrives already scaled.
        strokeWidth = attributes.getDimension(
            R.styleable.OutlineTextView_strokeWidth, DEFAULT_STROKE_WIDTH)
        strokeColor = attributes.getColor(
            R.styleable.OutlineTextView_strokeColor, DEFAULT_STROKE_COLOR)
        attributes.recycle()
    }
}
