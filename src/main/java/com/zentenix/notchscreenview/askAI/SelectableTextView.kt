/*
 * A read-only, selectable text view that reports selection to one listener in two ways. Every raw
 * change goes out at once through onSelectionChanged2. onTextSelected is debounced: it fires once
 * the selection has stayed still for selectionDelay milliseconds. Detaching cancels the pending
 * report, so none arrives after the view leaves its window.
 */
package com.zentenix.notchscreenview.askAI

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class SelectableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(
    context, attrs, defStyleAttr
) {
    private var listener: SelectionListener? = null

    private val selectionDelay = 200.toLong() // Delay to wait until selection is finalized

    // Reports the selected text once the selection has stopped changing
    private val selectionNotifier = Runnable {
        val selectedText: String?
        selectedText = getSelectedText()

        // Propagate selection information back to listener
        listener?.onTextSelected(selectedText)
    }

    interface SelectionListener {
        fun onTextSelected(selectedText: String?)
        fun onSelectionChanged2(start: Int, end: Int)
    }

    init {
        setTextIsSelectable(true)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun getSelectedText(): String? {
        val spannable = getText() ?: return null

        // Get selection bounds safely
        val length = spannable.length
        // Bounds are clamped to the text length. When there is no cursor, both ends read -1 and
        // clamp to 0, so start equals end and null is returned.
        val start: Int = getSelectionStart().coerceIn(0, length)
        val end: Int = getSelectionEnd().coerceIn(0, length)

        if (start == end) {
            return null // No selection
        }

        // A backward drag leaves start after end, for example start 10 and end 3, so the range is
        // normalised to 3..10 before slicing.
        val from = minOf(start, end)
        val to = maxOf(start, end)

        try {
            return spannable.subSequence(from, to).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(selectionNotifier)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)

        // Always notify about selection changes (even empty)
        listener?.onSelectionChanged2(selStart, selEnd)

        // Debounce selection processing
        removeCallbacks(selectionNotifier)
        // Removing the pending notifier and then reposting it restarts the 200 ms wait, so a drag
        // through many steps yields a single onTextSelected call.
        postDelayed(selectionNotifier, selectionDelay)
    }

    fun setOnSelectionChangeListener(listener: SelectionListener) {
        this.listener = listener
    }
}
