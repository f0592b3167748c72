package com.zentenix.notchscreenview.askAI

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText

import kotlin.math.max
import kotlin.math.min

/**
 * EditText that reports the selected text once, when the touch is released, rather than on every
 * change. Long presses are reported separately through a GestureDetector.
 */
class SelectionEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
    private var changeListener: SelectionChangeListener? = null
    private var longPressListener: LongPressListener? = null
    private var hasSelection = false // To track if text is currently selected
    private var selectionActive = false // To track if a selection still awaits notification on touch release
    private var longPressed = false // To track if we've detected a long press
    private var selectionHandled = false // To track if selection was already handled on long press

    // Gesture detector to detect long press
    private val gestureDetector =
        GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onLongPress(e: MotionEvent) {
                    // Mark that we've detected a long press
                    longPressed = true
                    // Suppresses the onTextSelected that would otherwise follow at ACTION_UP of
                    // this gesture. The long-press listener receives the gesture instead.
                    selectionHandled = true

                    longPressListener?.let {
                        it.onLongPress2(e.x, e.y)
                    }
                }

                override fun onDown(e: MotionEvent): Boolean {
                    // Returning false here would stop the detector from tracking the gesture, and
                    // onLongPress would never fire.
                    return true // Must return true to receive other events
                }
            })

    interface LongPressListener {
        fun onLongPress2(x: Float, y: Float)
    }


    interface SelectionChangeListener {
        fun onTextSelected(selectedText: String?, start: Int, end: Int)
        fun onSelectionChanged3(start: Int, end: Int) // Notify every selection change

        fun onSelectionCleared() // Notify when selection is cleared
    }

    private fun notifySelectedText() {
        val selectedText: String = getSelectedText() ?: return  // Ensure there's a selection
        val text = getText() ?: return  // Ensure there's text

        // Ensure valid selection indices
        val length = text.length
        // Ordered and clamped, so the listener always gets start <= end within 0..length. For
        // example, a reversed selection 7..3 on 5 characters gives start 3, end 5.
        val start: Int = min(getSelectionStart(), getSelectionEnd()).coerceIn(0, length)
        val end: Int = max(getSelectionStart(), getSelectionEnd()).coerceIn(0, length)

        // Notify the listener
        changeListener?.onTextSelected(selectedText, start, end)
    }



    fun getSelectedText(): String? {
        val text = getText() ?: return null // Ensure there's text

        // Get selection bounds safely
        val length = text.length
        val start: Int = getSelectionStart().coerceIn(0, length)
        val end: Int = getSelectionEnd().coerceIn(0, length)

        // Also covers no selection: both -1 values clamp to 0.
        if (start == end) {
            return null // No selection
        }

        val from = min(start, end)
        val to = max(start, end)

        try {
            return text.subSequence(from, to).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)

        // Track selection state
        if (selStart != selEnd) {
            hasSelection = true
            selectionActive = true
        } else if (hasSelection) {
            // Selection was cleared
            hasSelection = false
            selectionActive = false

            changeListener?.onSelectionCleared()
        }

        // Always notify about any selection change
        changeListener?.onSelectionChanged3(selStart, selEnd)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Pass event to gesture detector
        event?.let { gestureDetector.onTouchEvent(it) }

        // Reset longPressed flag on new touch sequence
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            // The reset comes after the detector has seen ACTION_DOWN. onLongPress fires later in
            // the gesture, so its flags are not undone here.
            longPressed = false
            selectionHandled = false
        }

        // Process the event and get result
        var result = false
        try {
            // Exceptions from the base handling are swallowed, and the event is then reported as
            // not consumed.
            result = super.onTouchEvent(event)
        } catch (e: Exception) {
        }

        // Handle various touch actions that might affect selection
        when (event?.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Notify about final selection only if we have active selection
                // and haven't already handled it via long press
                if (selectionActive && hasSelection) {
                    selectionActive = false
                    if (!selectionHandled) {
                        // Only notify here if we didn't handle it on long press
                        notifySelectedText()
                    }
                    // Reset for next gesture
                    selectionHandled = false
                }
                longPressed = false
            }
        }

        return result
    }

    fun setOnLongPressListener(listener: LongPressListener) {
        longPressListener = listener
    }

    fun setOnSelectionChangeListener(listener: SelectionChangeListener) {
        changeListener = listener
    }
}
