// Generated from res/layout/contacts_sheet.xml as the view-binding generator would make it.
package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.zentenix.notchscreenview.R;

public final class ContactsSheetBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout sheetContainer;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final ImageView searchIcon;

    @NonNull
    public final EditText searchEditText;

    @NonNull
    public final ImageView clearButton;

    @NonNull
    public final ProgressBar loadingView;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final TextView placeholderView;

    @NonNull
    public final RecyclerView contactsRecycler;

    @NonNull
    public final TextView addContactButton;

    private ContactsSheetBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout sheetContainer, @NonNull ImageView closeButton, @NonNull ImageView searchIcon, @NonNull EditText searchEditText, @NonNull ImageView clearButton, @NonNull ProgressBar loadingView, @NonNull TextView emptyView, @NonNull TextView placeholderView, @NonNull RecyclerView contactsRecycler, @NonNull TextView addContactButton) {
        this.rootView = rootView;
        this.sheetContainer = sheetContainer;
        this.closeButton = closeButton;
        this.searchIcon = searchIcon;
        this.searchEditText = searchEditText;
        this.clearButton = clearButton;
        this.loadingView = loadingView;
        this.emptyView = emptyView;
        this.placeholderView = placeholderView;
        this.contactsRecycler = contactsRecycler;
        this.addContactButton = addContactButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContactsSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContactsSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.contacts_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContactsSheetBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.closeButton;
            ImageView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.searchIcon;
            ImageView searchIcon = rootView.findViewById(id);
            if (searchIcon == null) {
                break missingId;
            }

            id = R.id.searchEditText;
            EditText searchEditText = rootView.findViewById(id);
            if (searchEditText == null) {
                break missingId;
            }

            id = R.id.clearButton;
            ImageView clearButton = rootView.findViewById(id);
            if (clearButton == null) {
                break missingId;
            }

            id = R.id.loadingView;
            ProgressBar loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.emptyView;
            TextView emptyView = rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.placeholderView;
            TextView placeholderView = rootView.findViewById(id);
            if (placeholderView == null) {
                break missingId;
            }

            id = R.id.contactsRecycler;
            RecyclerView contactsRecycler = rootView.findViewById(id);
            if (contactsRecycler == null) {
                break missingId;
            }

            id = R.id.addContactButton;
            TextView addContactButton = rootView.findViewById(id);
            if (addContactButton == null) {
                break missingId;
            }

            return new ContactsSheetBinding((LinearLayout) rootView, (LinearLayout) rootView, closeButton, searchIcon, searchEditText, clearButton, loadingView, emptyView, placeholderView, contactsRecycler, addContactButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
