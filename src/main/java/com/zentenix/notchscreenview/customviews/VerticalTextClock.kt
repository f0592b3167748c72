package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextClock

/**
 * TextClock drawn turned 90 degrees clockwise, so the text reads top to bottom.
 */
class VerticalTextClock @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextClock(context, attrs, defStyle) {


    override fun onDraw(canvas: Canvas) {
        // super.onDraw is skipped so the unrotated text is not drawn as well.
        val paint = getPaint() ?: return

        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        canvas.save();
        // Move the origin to the right edge before rotating
        canvas.translate(getWidth().toFloat(), 0.0f)
        // Rotate the vertical layout
        canvas.rotate(90.0f)
        // Vertical alignment, needs to happen after rotation
        canvas.translate(
            compoundPaddingStart.toFloat(),
            extendedPaddingTop.toFloat()
        )

        // Render the text on the canvas
        layout?.draw(canvas)
        canvas.restore()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure dimensions in opposite orientation, and swap through getMeasuredWidth/Height later on.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }
}
