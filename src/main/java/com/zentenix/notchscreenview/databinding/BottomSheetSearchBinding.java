// Generated from res/layout/bottom_sheet_search.xml as the view-binding generator would make it.
package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.zentenix.notchscreenview.R;

public final class BottomSheetSearchBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView imgSearch;

    @NonNull
    public final EditText edtSearch;

    @NonNull
    public final LinearLayout appsSection;

    @NonNull
    public final LinearLayout contactsSection;

    @NonNull
    public final RecyclerView recyclerView;

    private BottomSheetSearchBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgSearch, @NonNull EditText edtSearch, @NonNull LinearLayout appsSection, @NonNull LinearLayout contactsSection, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.imgSearch = imgSearch;
        this.edtSearch = edtSearch;
        this.appsSection = appsSection;
        this.contactsSection = contactsSection;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomSheetSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomSheetSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bottom_sheet_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BottomSheetSearchBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.imgSearch;
            ImageView imgSearch = rootView.findViewById(id);
            if (imgSearch == null) {
                break missingId;
            }

            id = R.id.edtSearch;
            EditText edtSearch = rootView.findViewById(id);
            if (edtSearch == null) {
                break missingId;
            }

            id = R.id.appsSection;
            LinearLayout appsSection = rootView.findViewById(id);
            if (appsSection == null) {
                break missingId;
            }

            id = R.id.contactsSection;
            LinearLayout contactsSection = rootView.findViewById(id);
            if (contactsSection == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            return new BottomSheetSearchBinding((LinearLayout) rootView, imgSearch, edtSearch, appsSection, contactsSection, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
