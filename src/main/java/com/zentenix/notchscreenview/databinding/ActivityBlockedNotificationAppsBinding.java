// Generated from res/layout/activity_blocked_notification_apps.xml as the view-binding generator would make it.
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

public final class ActivityBlockedNotificationAppsBinding {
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
    public final LinearLayout rlBlockAll;

    @NonNull
    public final TextView blockAllText;

    @NonNull
    public final ImageView imgSwitchAll;

    @NonNull
    public final FrameLayout listLayout;

    @NonNull
    public final RecyclerView rvAppList;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final ProgressBar progressBar;

    private ActivityBlockedNotificationAppsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout main, @NonNull ImageView backButton, @NonNull EditText etSearch, @NonNull ImageView searchIcon, @NonNull LinearLayout rlBlockAll, @NonNull TextView blockAllText, @NonNull ImageView imgSwitchAll, @NonNull FrameLayout listLayout, @NonNull RecyclerView rvAppList, @NonNull TextView emptyView, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.main = main;
        this.backButton = backButton;
        this.etSearch = etSearch;
        this.searchIcon = searchIcon;
        this.rlBlockAll = rlBlockAll;
        this.blockAllText = blockAllText;
        this.imgSwitchAll = imgSwitchAll;
        this.listLayout = listLayout;
        this.rvAppList = rvAppList;
        this.emptyView = emptyView;
        this.progressBar = progressBar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBlockedNotificationAppsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBlockedNotificationAppsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_blocked_notification_apps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBlockedNotificationAppsBinding bind(@NonNull View rootView) {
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

            id = R.id.rlBlockAll;
            LinearLayout rlBlockAll = rootView.findViewById(id);
            if (rlBlockAll == null) {
                break missingId;
            }

            id = R.id.blockAllText;
            TextView blockAllText = rootView.findViewById(id);
            if (blockAllText == null) {
                break missingId;
            }

            id = R.id.imgSwitchAll;
            ImageView imgSwitchAll = rootView.findViewById(id);
            if (imgSwitchAll == null) {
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

            id = R.id.progressBar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            return new ActivityBlockedNotificationAppsBinding((LinearLayout) rootView, (LinearLayout) rootView, backButton, etSearch, searchIcon, rlBlockAll, blockAllText, imgSwitchAll, listLayout, rvAppList, emptyView, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
