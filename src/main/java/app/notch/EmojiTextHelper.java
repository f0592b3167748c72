/*
 * Wraps a TextView in a HostBridge and forwards filter and flag calls to the bridge's target,
 * which every method casts to SiriSettings.
 */
package app.notch;

import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

// Forwards input filters and enabled flags of a TextView to its helper.
public final class EmojiTextHelper {

    public final HostBridge helper;

    public final TextView textView;

    public EmojiTextHelper(TextView textView) {
        this.textView = textView;
        this.helper = new HostBridge(textView);
    }

    public InputFilter[] applyFilters(InputFilter[] filters) {
        return ((SiriSettings) helper.target).applyInputFilters(filters);
    }

    public void readAttributes(AttributeSet attrs, int defStyleAttr) {
        // The styled attributes are recycled in finally, so an exception while reading still
        // releases the array. The flag is applied only after that.
        TypedArray a = textView.getContext().obtainStyledAttributes(attrs, com.telrevia.cook.R.styleable.AppCompatTextView, defStyleAttr, 0);
        boolean enabled = true;
        try {
            // When emojiCompatEnabled is absent, the enabled state defaults to true.
            if (a.hasValue(com.telrevia.cook.R.styleable.AppCompatTextView_emojiCompatEnabled)) {
                enabled = a.getBoolean(com.telrevia.cook.R.styleable.AppCompatTextView_emojiCompatEnabled, true);
            }
        } finally {
            a.recycle();
        }
        setEnabledState(enabled);
    }

    /**
     * setTransformEnabled maps to setSiriActive, while setEnabledState maps to setSiriExpanded.
     */
    public void setTransformEnabled(boolean enabled) {
        ((SiriSettings) helper.target).setSiriActive(enabled);
    }

    public void setEnabledState(boolean enabled) {
        ((SiriSettings) helper.target).setSiriExpanded(enabled);
    }
}
