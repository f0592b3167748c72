// Generated from res/layout/activity_notch_border_animation.xml as the view-binding generator would make it.
package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.zentenix.notchscreenview.R;
import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.customviews.GradientBorderAnimation;
import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView;

public final class ActivityNotchBorderAnimationBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout main;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final GradientBorderAnimation activityBorderAnimationPreview;

    @NonNull
    public final SwitchView imgSwitchBorderAnimation;

    @NonNull
    public final LinearLayout borderAnimationStyle1;

    @NonNull
    public final ImageView animationStyle1;

    @NonNull
    public final LinearLayout borderAnimationStyle2;

    @NonNull
    public final ImageView animationStyle2;

    @NonNull
    public final LinearLayout animationStyle1Controller;

    @NonNull
    public final TextView btnMinusBorderAnimationSpeedMultiColor;

    @NonNull
    public final LiquidSliderView multicolorSeekbarSpeed;

    @NonNull
    public final TextView btnPlusBorderAnimationSpeedMultiColor;

    @NonNull
    public final TextView btnMinusBorderAnimationWidthMultiColor;

    @NonNull
    public final LiquidSliderView multicolorSeekbarBorder;

    @NonNull
    public final TextView btnPlusBorderAnimationWidthMultiColor;

    @NonNull
    public final RecyclerView recyclerViewBorderAnimationColors;

    @NonNull
    public final View addNewColor;

    @NonNull
    public final LinearLayout animationStyle2Controller;

    @NonNull
    public final TextView btnMinusBorderAnimationSpeedSingleColor;

    @NonNull
    public final LiquidSliderView linearBorderSpeed;

    @NonNull
    public final TextView btnPlusBorderAnimationSpeedSingleColor;

    @NonNull
    public final TextView btnMinusBorderAnimationWidthSingleColor;

    @NonNull
    public final LiquidSliderView linerBorderThickNess;

    @NonNull
    public final TextView btnPlusBorderAnimationWidthSingleColor;

    @NonNull
    public final CardView linearColor;

    @NonNull
    public final View playBorderAnimation;

    @NonNull
    public final TextView btnResetBorderAnimation;

    private ActivityNotchBorderAnimationBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout main, @NonNull ImageView backButton, @NonNull GradientBorderAnimation activityBorderAnimationPreview, @NonNull SwitchView imgSwitchBorderAnimation, @NonNull LinearLayout borderAnimationStyle1, @NonNull ImageView animationStyle1, @NonNull LinearLayout borderAnimationStyle2, @NonNull ImageView animationStyle2, @NonNull LinearLayout animationStyle1Controller, @NonNull TextView btnMinusBorderAnimationSpeedMultiColor, @NonNull LiquidSliderView multicolorSeekbarSpeed, @NonNull TextView btnPlusBorderAnimationSpeedMultiColor, @NonNull TextView btnMinusBorderAnimationWidthMultiColor, @NonNull LiquidSliderView multicolorSeekbarBorder, @NonNull TextView btnPlusBorderAnimationWidthMultiColor, @NonNull RecyclerView recyclerViewBorderAnimationColors, @NonNull View addNewColor, @NonNull LinearLayout animationStyle2Controller, @NonNull TextView btnMinusBorderAnimationSpeedSingleColor, @NonNull LiquidSliderView linearBorderSpeed, @NonNull TextView btnPlusBorderAnimationSpeedSingleColor, @NonNull TextView btnMinusBorderAnimationWidthSingleColor, @NonNull LiquidSliderView linerBorderThickNess, @NonNull TextView btnPlusBorderAnimationWidthSingleColor, @NonNull CardView linearColor, @NonNull View playBorderAnimation, @NonNull TextView btnResetBorderAnimation) {
        this.rootView = rootView;
        this.main = main;
        this.backButton = backButton;
        this.activityBorderAnimationPreview = activityBorderAnimationPreview;
        this.imgSwitchBorderAnimation = imgSwitchBorderAnimation;
        this.borderAnimationStyle1 = borderAnimationStyle1;
        this.animationStyle1 = animationStyle1;
        this.borderAnimationStyle2 = borderAnimationStyle2;
        this.animationStyle2 = animationStyle2;
        this.animationStyle1Controller = animationStyle1Controller;
        this.btnMinusBorderAnimationSpeedMultiColor = btnMinusBorderAnimationSpeedMultiColor;
        this.multicolorSeekbarSpeed = multicolorSeekbarSpeed;
        this.btnPlusBorderAnimationSpeedMultiColor = btnPlusBorderAnimationSpeedMultiColor;
        this.btnMinusBorderAnimationWidthMultiColor = btnMinusBorderAnimationWidthMultiColor;
        this.multicolorSeekbarBorder = multicolorSeekbarBorder;
        this.btnPlusBorderAnimationWidthMultiColor = btnPlusBorderAnimationWidthMultiColor;
        this.recyclerViewBorderAnimationColors = recyclerViewBorderAnimationColors;
        this.addNewColor = addNewColor;
        this.animationStyle2Controller = animationStyle2Controller;
        this.btnMinusBorderAnimationSpeedSingleColor = btnMinusBorderAnimationSpeedSingleColor;
        this.linearBorderSpeed = linearBorderSpeed;
        this.btnPlusBorderAnimationSpeedSingleColor = btnPlusBorderAnimationSpeedSingleColor;
        this.btnMinusBorderAnimationWidthSingleColor = btnMinusBorderAnimationWidthSingleColor;
        this.linerBorderThickNess = linerBorderThickNess;
        this.btnPlusBorderAnimationWidthSingleColor = btnPlusBorderAnimationWidthSingleColor;
        this.linearColor = linearColor;
        this.playBorderAnimation = playBorderAnimation;
        this.btnResetBorderAnimation = btnResetBorderAnimation;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNotchBorderAnimationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNotchBorderAnimationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_notch_border_animation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityNotchBorderAnimationBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.backButton;
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.activityBorderAnimationPreview;
            GradientBorderAnimation activityBorderAnimationPreview = rootView.findViewById(id);
            if (activityBorderAnimationPreview == null) {
                break missingId;
            }

            id = R.id.imgSwitchBorderAnimation;
            SwitchView imgSwitchBorderAnimation = rootView.findViewById(id);
            if (imgSwitchBorderAnimation == null) {
                break missingId;
            }

            id = R.id.borderAnimationStyle1;
            LinearLayout borderAnimationStyle1 = rootView.findViewById(id);
            if (borderAnimationStyle1 == null) {
                break missingId;
            }

            id = R.id.animationStyle1;
            ImageView animationStyle1 = rootView.findViewById(id);
            if (animationStyle1 == null) {
                break missingId;
            }

            id = R.id.borderAnimationStyle2;
            LinearLayout borderAnimationStyle2 = rootView.findViewById(id);
            if (borderAnimationStyle2 == null) {
                break missingId;
            }

            id = R.id.animationStyle2;
            ImageView animationStyle2 = rootView.findViewById(id);
            if (animationStyle2 == null) {
                break missingId;
            }

            id = R.id.animationStyle1Controller;
            LinearLayout animationStyle1Controller = rootView.findViewById(id);
            if (animationStyle1Controller == null) {
                break missingId;
            }

            id = R.id.btnMinusBorderAnimationSpeedMultiColor;
            TextView btnMinusBorderAnimationSpeedMultiColor = rootView.findViewById(id);
            if (btnMinusBorderAnimationSpeedMultiColor == null) {
                break missingId;
            }

            id = R.id.multicolorSeekbarSpeed;
            LiquidSliderView multicolorSeekbarSpeed = rootView.findViewById(id);
            if (multicolorSeekbarSpeed == null) {
                break missingId;
            }

            id = R.id.btnPlusBorderAnimationSpeedMultiColor;
            TextView btnPlusBorderAnimationSpeedMultiColor = rootView.findViewById(id);
            if (btnPlusBorderAnimationSpeedMultiColor == null) {
                break missingId;
            }

            id = R.id.btnMinusBorderAnimationWidthMultiColor;
            TextView btnMinusBorderAnimationWidthMultiColor = rootView.findViewById(id);
            if (btnMinusBorderAnimationWidthMultiColor == null) {
                break missingId;
            }

            id = R.id.multicolorSeekbarBorder;
            LiquidSliderView multicolorSeekbarBorder = rootView.findViewById(id);
            if (multicolorSeekbarBorder == null) {
                break missingId;
            }

            id = R.id.btnPlusBorderAnimationWidthMultiColor;
            TextView btnPlusBorderAnimationWidthMultiColor = rootView.findViewById(id);
            if (btnPlusBorderAnimationWidthMultiColor == null) {
                break missingId;
            }

            id = R.id.recyclerViewBorderAnimationColors;
            RecyclerView recyclerViewBorderAnimationColors = rootView.findViewById(id);
            if (recyclerViewBorderAnimationColors == null) {
                break missingId;
            }

            id = R.id.addNewColor;
            View addNewColor = rootView.findViewById(id);
            if (addNewColor == null) {
                break missingId;
            }

            id = R.id.animationStyle2Controller;
            LinearLayout animationStyle2Controller = rootView.findViewById(id);
            if (animationStyle2Controller == null) {
                break missingId;
            }

            id = R.id.btnMinusBorderAnimationSpeedSingleColor;
            TextView btnMinusBorderAnimationSpeedSingleColor = rootView.findViewById(id);
            if (btnMinusBorderAnimationSpeedSingleColor == null) {
                break missingId;
            }

            id = R.id.linearBorderSpeed;
            LiquidSliderView linearBorderSpeed = rootView.findViewById(id);
            if (linearBorderSpeed == null) {
                break missingId;
            }

            id = R.id.btnPlusBorderAnimationSpeedSingleColor;
            TextView btnPlusBorderAnimationSpeedSingleColor = rootView.findViewById(id);
            if (btnPlusBorderAnimationSpeedSingleColor == null) {
                break missingId;
            }

            id = R.id.btnMinusBorderAnimationWidthSingleColor;
            TextView btnMinusBorderAnimationWidthSingleColor = rootView.findViewById(id);
            if (btnMinusBorderAnimationWidthSingleColor == null) {
                break missingId;
            }

            id = R.id.linerBorderThickNess;
            LiquidSliderView linerBorderThickNess = rootView.findViewById(id);
            if (linerBorderThickNess == null) {
                break missingId;
            }

            id = R.id.btnPlusBorderAnimationWidthSingleColor;
            TextView btnPlusBorderAnimationWidthSingleColor = rootView.findViewById(id);
            if (btnPlusBorderAnimationWidthSingleColor == null) {
                break missingId;
            }

            id = R.id.linearColor;
            CardView linearColor = rootView.findViewById(id);
            if (linearColor == null) {
                break missingId;
            }

            id = R.id.playBorderAnimation;
            View playBorderAnimation = rootView.findViewById(id);
            if (playBorderAnimation == null) {
                break missingId;
            }

            id = R.id.btnResetBorderAnimation;
            TextView btnResetBorderAnimation = rootView.findViewById(id);
            if (btnResetBorderAnimation == null) {
                break missingId;
            }

            return new ActivityNotchBorderAnimationBinding((LinearLayout) rootView, (LinearLayout) rootView, backButton, activityBorderAnimationPreview, imgSwitchBorderAnimation, borderAnimationStyle1, animationStyle1, borderAnimationStyle2, animationStyle2, animationStyle1Controller, btnMinusBorderAnimationSpeedMultiColor, multicolorSeekbarSpeed, btnPlusBorderAnimationSpeedMultiColor, btnMinusBorderAnimationWidthMultiColor, multicolorSeekbarBorder, btnPlusBorderAnimationWidthMultiColor, recyclerViewBorderAnimationColors, addNewColor, animationStyle2Controller, btnMinusBorderAnimationSpeedSingleColor, linearBorderSpeed, btnPlusBorderAnimationSpeedSingleColor, btnMinusBorderAnimationWidthSingleColor, linerBorderThickNess, btnPlusBorderAnimationWidthSingleColor, linearColor, playBorderAnimation, btnResetBorderAnimation);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
