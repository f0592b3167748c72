// Generated from res/layout/layout_quick_smart_home.xml as the view-binding generator would make it.
package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zentenix.notchscreenview.R;

public final class LayoutQuickSmartHomeBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout smartHomeContainer;

    private LayoutQuickSmartHomeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout smartHomeContainer) {
        this.rootView = rootView;
        this.smartHomeContainer = smartHomeContainer;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutQuickSmartHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutQuickSmartHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_quick_smart_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutQuickSmartHomeBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new LayoutQuickSmartHomeBinding((LinearLayout) rootView, (LinearLayout) rootView);
    }
}
