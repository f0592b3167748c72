// Generated from res/layout/layout_quick_call_summary.xml as the view-binding generator would make it.
package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import com.zentenix.notchscreenview.R;

public final class LayoutQuickCallSummaryBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CardView summaryCard;

    private LayoutQuickCallSummaryBinding(@NonNull LinearLayout rootView, @NonNull CardView summaryCard) {
        this.rootView = rootView;
        this.summaryCard = summaryCard;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutQuickCallSummaryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutQuickCallSummaryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_quick_call_summary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutQuickCallSummaryBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.summaryCard;
            CardView summaryCard = rootView.findViewById(id);
            if (summaryCard == null) {
                break missingId;
            }

            return new LayoutQuickCallSummaryBinding((LinearLayout) rootView, summaryCard);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
