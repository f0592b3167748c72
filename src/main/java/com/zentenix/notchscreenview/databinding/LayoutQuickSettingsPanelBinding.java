// Generated from res/layout/layout_quick_settings_panel.xml as the view-binding generator would make it.
package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zentenix.notchscreenview.R;

public final class LayoutQuickSettingsPanelBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout settingsRow;

    @NonNull
    public final TextView primaryButton;

    @NonNull
    public final TextView secondaryButton;

    @NonNull
    public final LinearLayout notificationOptions;

    @NonNull
    public final LinearLayout standbyContainer;

    @NonNull
    public final LinearLayout standbyOptions;

    private LayoutQuickSettingsPanelBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout settingsRow, @NonNull TextView primaryButton, @NonNull TextView secondaryButton, @NonNull LinearLayout notificationOptions, @NonNull LinearLayout standbyContainer, @NonNull LinearLayout standbyOptions) {
        this.rootView = rootView;
        this.settingsRow = settingsRow;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.notificationOptions = notificationOptions;
        this.standbyContainer = standbyContainer;
        this.standbyOptions = standbyOptions;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutQuickSettingsPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutQuickSettingsPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_quick_settings_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutQuickSettingsPanelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.settingsRow;
            LinearLayout settingsRow = rootView.findViewById(id);
            if (settingsRow == null) {
                break missingId;
            }

            id = R.id.primaryButton;
            TextView primaryButton = rootView.findViewById(id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.secondaryButton;
            TextView secondaryButton = rootView.findViewById(id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = R.id.notificationOptions;
            LinearLayout notificationOptions = rootView.findViewById(id);
            if (notificationOptions == null) {
                break missingId;
            }

            id = R.id.standbyContainer;
            LinearLayout standbyContainer = rootView.findViewById(id);
            if (standbyContainer == null) {
                break missingId;
            }

            id = R.id.standbyOptions;
            LinearLayout standbyOptions = rootView.findViewById(id);
            if (standbyOptions == null) {
                break missingId;
            }

            return new LayoutQuickSettingsPanelBinding((LinearLayout) rootView, settingsRow, primaryButton, secondaryButton, notificationOptions, standbyContainer, standbyOptions);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
