// Generated from res/layout/layout_quick_notch_preview.xml as the view-binding generator would make it.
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
import com.zentenix.notchscreenview.R;

public final class LayoutQuickNotchPreviewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout notchContainer;

    @NonNull
    public final ImageView firstIcon;

    @NonNull
    public final ImageView secondIcon;

    @NonNull
    public final ImageView thirdIcon;

    @NonNull
    public final ImageView fourthIcon;

    @NonNull
    public final TextView primaryLabel;

    @NonNull
    public final ProgressBar primaryProgress;

    @NonNull
    public final TextView secondaryLabel;

    @NonNull
    public final ProgressBar secondaryProgress;

    @NonNull
    public final TextView firstTileText;

    @NonNull
    public final TextView secondTileText;

    @NonNull
    public final TextView thirdTileText;

    @NonNull
    public final View fourthTile;

    @NonNull
    public final View fifthTile;

    @NonNull
    public final TextView firstCaption;

    @NonNull
    public final TextView secondCaption;

    @NonNull
    public final TextView thirdCaption;

    @NonNull
    public final LinearLayout analogWeatherView;

    @NonNull
    public final LinearLayout contactsView;

    @NonNull
    public final View standbyView;

    private LayoutQuickNotchPreviewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout notchContainer, @NonNull ImageView firstIcon, @NonNull ImageView secondIcon, @NonNull ImageView thirdIcon, @NonNull ImageView fourthIcon, @NonNull TextView primaryLabel, @NonNull ProgressBar primaryProgress, @NonNull TextView secondaryLabel, @NonNull ProgressBar secondaryProgress, @NonNull TextView firstTileText, @NonNull TextView secondTileText, @NonNull TextView thirdTileText, @NonNull View fourthTile, @NonNull View fifthTile, @NonNull TextView firstCaption, @NonNull TextView secondCaption, @NonNull TextView thirdCaption, @NonNull LinearLayout analogWeatherView, @NonNull LinearLayout contactsView, @NonNull View standbyView) {
        this.rootView = rootView;
        this.notchContainer = notchContainer;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.fourthIcon = fourthIcon;
        this.primaryLabel = primaryLabel;
        this.primaryProgress = primaryProgress;
        this.secondaryLabel = secondaryLabel;
        this.secondaryProgress = secondaryProgress;
        this.firstTileText = firstTileText;
        this.secondTileText = secondTileText;
        this.thirdTileText = thirdTileText;
        this.fourthTile = fourthTile;
        this.fifthTile = fifthTile;
        this.firstCaption = firstCaption;
        this.secondCaption = secondCaption;
        this.thirdCaption = thirdCaption;
        this.analogWeatherView = analogWeatherView;
        this.contactsView = contactsView;
        this.standbyView = standbyView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutQuickNotchPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutQuickNotchPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_quick_notch_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutQuickNotchPreviewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.firstIcon;
            ImageView firstIcon = rootView.findViewById(id);
            if (firstIcon == null) {
                break missingId;
            }

            id = R.id.secondIcon;
            ImageView secondIcon = rootView.findViewById(id);
            if (secondIcon == null) {
                break missingId;
            }

            id = R.id.thirdIcon;
            ImageView thirdIcon = rootView.findViewById(id);
            if (thirdIcon == null) {
                break missingId;
            }

            id = R.id.fourthIcon;
            ImageView fourthIcon = rootView.findViewById(id);
            if (fourthIcon == null) {
                break missingId;
            }

            id = R.id.primaryLabel;
            TextView primaryLabel = rootView.findViewById(id);
            if (primaryLabel == null) {
                break missingId;
            }

            id = R.id.primaryProgress;
            ProgressBar primaryProgress = rootView.findViewById(id);
            if (primaryProgress == null) {
                break missingId;
            }

            id = R.id.secondaryLabel;
            TextView secondaryLabel = rootView.findViewById(id);
            if (secondaryLabel == null) {
                break missingId;
            }

            id = R.id.secondaryProgress;
            ProgressBar secondaryProgress = rootView.findViewById(id);
            if (secondaryProgress == null) {
                break missingId;
            }

            id = R.id.firstTileText;
            TextView firstTileText = rootView.findViewById(id);
            if (firstTileText == null) {
                break missingId;
            }

            id = R.id.secondTileText;
            TextView secondTileText = rootView.findViewById(id);
            if (secondTileText == null) {
                break missingId;
            }

            id = R.id.thirdTileText;
            TextView thirdTileText = rootView.findViewById(id);
            if (thirdTileText == null) {
                break missingId;
            }

            id = R.id.fourthTile;
            View fourthTile = rootView.findViewById(id);
            if (fourthTile == null) {
                break missingId;
            }

            id = R.id.fifthTile;
            View fifthTile = rootView.findViewById(id);
            if (fifthTile == null) {
                break missingId;
            }

            id = R.id.firstCaption;
            TextView firstCaption = rootView.findViewById(id);
            if (firstCaption == null) {
                break missingId;
            }

            id = R.id.secondCaption;
            TextView secondCaption = rootView.findViewById(id);
            if (secondCaption == null) {
                break missingId;
            }

            id = R.id.thirdCaption;
            TextView thirdCaption = rootView.findViewById(id);
            if (thirdCaption == null) {
                break missingId;
            }

            id = R.id.analogWeatherView;
            LinearLayout analogWeatherView = rootView.findViewById(id);
            if (analogWeatherView == null) {
                break missingId;
            }

            id = R.id.contactsView;
            LinearLayout contactsView = rootView.findViewById(id);
            if (contactsView == null) {
                break missingId;
            }

            id = R.id.standbyView;
            View standbyView = rootView.findViewById(id);
            if (standbyView == null) {
                break missingId;
            }

            return new LayoutQuickNotchPreviewBinding((LinearLayout) rootView, (LinearLayout) rootView, firstIcon, secondIcon, thirdIcon, fourthIcon, primaryLabel, primaryProgress, secondaryLabel, secondaryProgress, firstTileText, secondTileText, thirdTileText, fourthTile, fifthTile, firstCaption, secondCaption, thirdCaption, analogWeatherView, contactsView, standbyView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
