// Generated from res/layout/layout_quick_settings_content.xml as the view-binding generator would make it.
package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.zentenix.notchscreenview.R;

public final class LayoutQuickSettingsContentBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SeekBar volumeProgress;

    @NonNull
    public final ProgressBar levelProgress;

    @NonNull
    public final View quickIndicator;

    @NonNull
    public final RecyclerView quickSettingsList;

    @NonNull
    public final RecyclerView appsList;

    @NonNull
    public final RecyclerView contactsList;

    private LayoutQuickSettingsContentBinding(@NonNull LinearLayout rootView, @NonNull SeekBar volumeProgress, @NonNull ProgressBar levelProgress, @NonNull View quickIndicator, @NonNull RecyclerView quickSettingsList, @NonNull RecyclerView appsList, @NonNull RecyclerView contactsList) {
        this.rootView = rootView;
        this.volumeProgress = volumeProgress;
        this.levelProgress = levelProgress;
        this.quickIndicator = quickIndicator;
        this.quickSettingsList = quickSettingsList;
        this.appsList = appsList;
        this.contactsList = contactsList;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutQuickSettingsContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutQuickSettingsContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_quick_settings_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutQuickSettingsContentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.volumeProgress;
            SeekBar volumeProgress = rootView.findViewById(id);
            if (volumeProgress == null) {
                break missingId;
            }

            id = R.id.levelProgress;
            ProgressBar levelProgress = rootView.findViewById(id);
            if (levelProgress == null) {
                break missingId;
            }

            id = R.id.quickIndicator;
            View quickIndicator = rootView.findViewById(id);
            if (quickIndicator == null) {
                break missingId;
            }

            id = R.id.quickSettingsList;
            RecyclerView quickSettingsList = rootView.findViewById(id);
            if (quickSettingsList == null) {
                break missingId;
            }

            id = R.id.appsList;
            RecyclerView appsList = rootView.findViewById(id);
            if (appsList == null) {
                break missingId;
            }

            id = R.id.contactsList;
            RecyclerView contactsList = rootView.findViewById(id);
            if (contactsList == null) {
                break missingId;
            }

            return new LayoutQuickSettingsContentBinding((LinearLayout) rootView, volumeProgress, levelProgress, quickIndicator, quickSettingsList, appsList, contactsList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
