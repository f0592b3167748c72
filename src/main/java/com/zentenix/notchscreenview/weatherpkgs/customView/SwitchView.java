package com.zentenix.notchscreenview.weatherpkgs.customView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zentenix.notchscreenview.R;

import app.notch.SwitchChangeListener;
import app.notch.ViewClickDispatcher;

/**
 * An on/off switch drawn as the switch_on_new / switch_off_new image. A tap flips it and tells
 * the listener; setting it from code tells the listener only when asked to.
 */
public class SwitchView extends AppCompatImageView {
    public boolean checked;
    private SwitchChangeListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateImage();
        setOnClickListener(new ViewClickDispatcher(this, 9));
    }

    public void setOnCheckedChangeListener(SwitchChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /** Shows the state; notify passes a change on to the listener. */
    public void setChecked(boolean checked, boolean notify) {
        boolean changed = this.checked != checked;
        this.checked = checked;
        updateImage();
        if (changed && notify && listener != null) {
            listener.onCheckedChanged(checked);
        }
    }

    public void setCheckedState(boolean checked, boolean notify) {
        setChecked(checked, notify);
    }

    private void updateImage() {
        setImageResource(checked ? R.drawable.switch_on_new : R.drawable.switch_off_new);
    }
}
