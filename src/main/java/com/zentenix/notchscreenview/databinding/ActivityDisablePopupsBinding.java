// Generated from res/layout/activity_disable_popups.xml as the view-binding generator would make it.
package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.zentenix.notchscreenview.R;

public final class ActivityDisablePopupsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout main;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final TextView txtDescriptionPopup;

    @NonNull
    public final LinearLayout mainSwitchLayout;

    @NonNull
    public final ImageView imgAllNotifImportanceChange;

    @NonNull
    public final LinearLayout disablePopPermissionLayout;

    @NonNull
    public final TextView btnAllow;

    @NonNull
    public final LinearLayout searchLayout;

    @NonNull
    public final ImageView imgSearchView;

    @NonNull
    public final EditText editSearch;

    @NonNull
    public final TextView btnClear;

    @NonNull
    public final TextView btnResetImportance;

    @NonNull
    public final FrameLayout layoutShowApp;

    @NonNull
    public final ShimmerRecyclerView showAllAppRecyclerView;

    @NonNull
    public final FrameLayout showProgressLayout;

    @NonNull
    public final TextView txtLoading;

    @NonNull
    public final TextView txtNoDataFound;

    private ActivityDisablePopupsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout main, @NonNull ImageView backButton, @NonNull TextView txtDescriptionPopup, @NonNull LinearLayout mainSwitchLayout, @NonNull ImageView imgAllNotifImportanceChange, @NonNull LinearLayout disablePopPermissionLayout, @NonNull TextView btnAllow, @NonNull LinearLayout searchLayout, @NonNull ImageView imgSearchView, @NonNull EditText editSearch, @NonNull TextView btnClear, @NonNull TextView btnResetImportance, @NonNull FrameLayout layoutShowApp, @NonNull ShimmerRecyclerView showAllAppRecyclerView, @NonNull FrameLayout showProgressLayout, @NonNull TextView txtLoading, @NonNull TextView txtNoDataFound) {
        this.rootView = rootView;
        this.main = main;
        this.backButton = backButton;
        this.txtDescriptionPopup = txtDescriptionPopup;
        this.mainSwitchLayout = mainSwitchLayout;
        this.imgAllNotifImportanceChange = imgAllNotifImportanceChange;
        this.disablePopPermissionLayout = disablePopPermissionLayout;
        this.btnAllow = btnAllow;
        this.searchLayout = searchLayout;
        this.imgSearchView = imgSearchView;
        this.editSearch = editSearch;
        this.btnClear = btnClear;
        this.btnResetImportance = btnResetImportance;
        this.layoutShowApp = layoutShowApp;
        this.showAllAppRecyclerView = showAllAppRecyclerView;
        this.showProgressLayout = showProgressLayout;
        this.txtLoading = txtLoading;
        this.txtNoDataFound = txtNoDataFound;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDisablePopupsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDisablePopupsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_disable_popups, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDisablePopupsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.backButton;
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.txtDescriptionPopup;
            TextView txtDescriptionPopup = rootView.findViewById(id);
            if (txtDescriptionPopup == null) {
                break missingId;
            }

            id = R.id.mainSwitchLayout;
            LinearLayout mainSwitchLayout = rootView.findViewById(id);
            if (mainSwitchLayout == null) {
                break missingId;
            }

            id = R.id.imgAllNotifImportanceChange;
            ImageView imgAllNotifImportanceChange = rootView.findViewById(id);
            if (imgAllNotifImportanceChange == null) {
                break missingId;
            }

            id = R.id.disablePopPermissionLayout;
            LinearLayout disablePopPermissionLayout = rootView.findViewById(id);
            if (disablePopPermissionLayout == null) {
                break missingId;
            }

            id = R.id.btnAllow;
            TextView btnAllow = rootView.findViewById(id);
            if (btnAllow == null) {
                break missingId;
            }

            id = R.id.searchLayout;
            LinearLayout searchLayout = rootView.findViewById(id);
            if (searchLayout == null) {
                break missingId;
            }

            id = R.id.imgSearchView;
            ImageView imgSearchView = rootView.findViewById(id);
            if (imgSearchView == null) {
                break missingId;
            }

            id = R.id.editSearch;
            EditText editSearch = rootView.findViewById(id);
            if (editSearch == null) {
                break missingId;
            }

            id = R.id.btnClear;
            TextView btnClear = rootView.findViewById(id);
            if (btnClear == null) {
                break missingId;
            }

            id = R.id.btnResetImportance;
            TextView btnResetImportance = rootView.findViewById(id);
            if (btnResetImportance == null) {
                break missingId;
            }

            id = R.id.layoutShowApp;
            FrameLayout layoutShowApp = rootView.findViewById(id);
            if (layoutShowApp == null) {
                break missingId;
            }

            id = R.id.showAllAppRecyclerView;
            ShimmerRecyclerView showAllAppRecyclerView = rootView.findViewById(id);
            if (showAllAppRecyclerView == null) {
                break missingId;
            }

            id = R.id.showProgressLayout;
            FrameLayout showProgressLayout = rootView.findViewById(id);
            if (showProgressLayout == null) {
                break missingId;
            }

            id = R.id.txtLoading;
            TextView txtLoading = rootView.findViewById(id);
            if (txtLoading == null) {
                break missingId;
            }

            id = R.id.txt_noDataFound;
            TextView txtNoDataFound = rootView.findViewById(id);
            if (txtNoDataFound == null) {
                break missingId;
            }

            return new ActivityDisablePopupsBinding((LinearLayout) rootView, (LinearLayout) rootView, backButton, txtDescriptionPopup, mainSwitchLayout, imgAllNotifImportanceChange, disablePopPermissionLayout, btnAllow, searchLayout, imgSearchView, editSearch, btnClear, btnResetImportance, layoutShowApp, showAllAppRecyclerView, showProgressLayout, txtLoading, txtNoDataFound);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
