// Generated from res/layout/layout_quick_standby.xml as the view-binding generator would make it.
package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zentenix.notchscreenview.R;

public final class LayoutQuickStandbyBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout standbyHeader;

    @NonNull
    public final LinearLayout standbyContent;

    private LayoutQuickStandbyBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout standbyHeader, @NonNull LinearLayout standbyContent) {
        this.rootView = rootView;
        this.standbyHeader = standbyHeader;
        this.standbyContent = standbyContent;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutQuickStandbyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutQuickStandbyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_quick_standby, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutQuickStandbyBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.standbyHeader;
            LinearLayout standbyHeader = rootView.findViewById(id);
            if (standbyHeader == null) {
                break missingId;
            }

            id = R.id.standbyContent;
            LinearLayout standbyContent = rootView.findViewById(id);
            if (standbyContent == null) {
                break missingId;
            }

            return new LayoutQuickStandbyBinding((LinearLayout) rootView, standbyHeader, standbyContent);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
