// Generated from res/layout/sheet_edit_items.xml as the view-binding generator would make it.
package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.zentenix.notchscreenview.R;

public final class SheetEditItemsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout sheetContent;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView hintView;

    @NonNull
    public final LinearLayout contentView;

    @NonNull
    public final ProgressBar loadingView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView doneButton;

    private SheetEditItemsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout sheetContent, @NonNull TextView titleText, @NonNull ImageView closeButton, @NonNull TextView descriptionText, @NonNull TextView hintView, @NonNull LinearLayout contentView, @NonNull ProgressBar loadingView, @NonNull RecyclerView recyclerView, @NonNull TextView doneButton) {
        this.rootView = rootView;
        this.sheetContent = sheetContent;
        this.titleText = titleText;
        this.closeButton = closeButton;
        this.descriptionText = descriptionText;
        this.hintView = hintView;
        this.contentView = contentView;
        this.loadingView = loadingView;
        this.recyclerView = recyclerView;
        this.doneButton = doneButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SheetEditItemsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SheetEditItemsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.sheet_edit_items, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SheetEditItemsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.titleText;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.closeButton;
            ImageView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.descriptionText;
            TextView descriptionText = rootView.findViewById(id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.hintView;
            TextView hintView = rootView.findViewById(id);
            if (hintView == null) {
                break missingId;
            }

            id = R.id.contentView;
            LinearLayout contentView = rootView.findViewById(id);
            if (contentView == null) {
                break missingId;
            }

            id = R.id.loadingView;
            ProgressBar loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.doneButton;
            TextView doneButton = rootView.findViewById(id);
            if (doneButton == null) {
                break missingId;
            }

            return new SheetEditItemsBinding((LinearLayout) rootView, (LinearLayout) rootView, titleText, closeButton, descriptionText, hintView, contentView, loadingView, recyclerView, doneButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
