// Generated from res/layout/activity_music_block_apps.xml as the view-binding generator would make it.
package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.zentenix.notchscreenview.R;

public final class ActivityMusicBlockAppsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout main;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final EditText etSearch;

    @NonNull
    public final ImageView searchIcon;

    @NonNull
    public final TextView toggleAllLabel;

    @NonNull
    public final ImageView toggleAllSwitch;

    @NonNull
    public final FrameLayout listLayout;

    @NonNull
    public final RecyclerView rvAppList;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final ProgressBar loadingView;

    private ActivityMusicBlockAppsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout main, @NonNull ImageView backButton, @NonNull EditText etSearch, @NonNull ImageView searchIcon, @NonNull TextView toggleAllLabel, @NonNull ImageView toggleAllSwitch, @NonNull FrameLayout listLayout, @NonNull RecyclerView rvAppList, @NonNull TextView emptyView, @NonNull ProgressBar loadingView) {
        this.rootView = rootView;
        this.main = main;
        this.backButton = backButton;
        this.etSearch = etSearch;
        this.searchIcon = searchIcon;
        this.toggleAllLabel = toggleAllLabel;
        this.toggleAllSwitch = toggleAllSwitch;
        this.listLayout = listLayout;
        this.rvAppList = rvAppList;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMusicBlockAppsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMusicBlockAppsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_music_block_apps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMusicBlockAppsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.backButton;
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.etSearch;
            EditText etSearch = rootView.findViewById(id);
            if (etSearch == null) {
                break missingId;
            }

            id = R.id.searchIcon;
            ImageView searchIcon = rootView.findViewById(id);
            if (searchIcon == null) {
                break missingId;
            }

            id = R.id.toggleAllLabel;
            TextView toggleAllLabel = rootView.findViewById(id);
            if (toggleAllLabel == null) {
                break missingId;
            }

            id = R.id.toggleAllSwitch;
            ImageView toggleAllSwitch = rootView.findViewById(id);
            if (toggleAllSwitch == null) {
                break missingId;
            }

            id = R.id.listLayout;
            FrameLayout listLayout = rootView.findViewById(id);
            if (listLayout == null) {
                break missingId;
            }

            id = R.id.rvAppList;
            RecyclerView rvAppList = rootView.findViewById(id);
            if (rvAppList == null) {
                break missingId;
            }

            id = R.id.emptyView;
            TextView emptyView = rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.loadingView;
            ProgressBar loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            return new ActivityMusicBlockAppsBinding((LinearLayout) rootView, (LinearLayout) rootView, backButton, etSearch, searchIcon, toggleAllLabel, toggleAllSwitch, listLayout, rvAppList, emptyView, loadingView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
