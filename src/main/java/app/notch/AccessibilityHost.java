package app.notch;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.internal.CheckableImageButton;

/** The end part of a text input layout: holds the end icon button and its current EndIconDelegate. */
public class AccessibilityHost extends LinearLayout {
    public EditText editText;
    public TextWatcher textWatcher;
    /** Touch-exploration callback, registered with the accessibility manager while attached. */
    public MultiActionAdapter touchCallback;
    public final AccessibilityManager accessibilityManager;
    public final CheckableImageButton endIconView;
    public View.OnLongClickListener endIconLongClickListener;
    public EndIconDelegate delegate;

    public AccessibilityHost(Context context) {
        super(context);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        endIconView = new CheckableImageButton(context);
        addView(endIconView);
    }

    public EndIconDelegate currentDelegate() {
        return delegate;
    }

    /** Makes the delegate the end icon: its drawable, description and click listener, then applies it. */
    public void setDelegate(EndIconDelegate delegate) {
        // The previous delegate's own focus listener leaves the edit text; other listeners stay.
        if (editText != null && this.delegate != null && editText.getOnFocusChangeListener() == this.delegate.getFocusListener()) {
            editText.setOnFocusChangeListener(null);
        }
        this.delegate = delegate;
        endIconView.setImageResource(delegate.getIconRes());
        int description = delegate.getContentDescriptionRes();
        endIconView.setContentDescription(description != 0 ? getResources().getText(description) : null);
        endIconView.setOnClickListener(delegate.getClickListener());
        delegate.onAttach();
        applyDelegate(delegate);
    }

    /** Puts the delegate's focus listener on the edit text, when it has one, and refreshes the icon. */
    public void applyDelegate(EndIconDelegate delegate) {
        View.OnFocusChangeListener focusListener = delegate.getFocusListener();
        if (editText != null && focusListener != null) {
            editText.setOnFocusChangeListener(focusListener);
        }
        refreshIconState(delegate);
    }

    public void refreshIconState(EndIconDelegate delegate) {
        endIconView.setCheckable(delegate.shouldShowIcon());
        if (delegate.shouldShowIcon()) {
            endIconView.setChecked(delegate.isPasswordVisible());
        }
        endIconView.refreshDrawableState();
    }
}
