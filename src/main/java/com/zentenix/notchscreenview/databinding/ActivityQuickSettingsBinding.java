// Generated from res/layout/activity_quick_settings.xml as the view-binding generator would make it.
package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.zentenix.notchscreenview.R;
import com.zentenix.notchscreenview.customClockViews.AnalogClock;
import com.zentenix.notchscreenview.customClockViews.DigitalClock;
import com.zentenix.notchscreenview.customClockViews.StandByAnalogCalender;
import com.zentenix.notchscreenview.customClockViews.StandByCalender;
import com.zentenix.notchscreenview.customClockViews.StandByScroller;
import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView;

public final class ActivityQuickSettingsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout main;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextView tvQuickControlsEdit;

    @NonNull
    public final RecyclerView recyclerShortcutTool;

    @NonNull
    public final TextView tvAppShortcutEdit;

    @NonNull
    public final RecyclerView rvQuickApps;

    @NonNull
    public final TextView tvFavoriteContactEdit;

    @NonNull
    public final RecyclerView rvFavoriteContact;

    @NonNull
    public final LinearLayout languageSelectionLayout;

    @NonNull
    public final TextView tvSelectedLanguage;

    @NonNull
    public final LinearLayout layoutStepCountBox;

    @NonNull
    public final LinearLayout llFavoriteContact;

    @NonNull
    public final ImageView ivFavoriteContactSwitch;

    @NonNull
    public final LinearLayout llQuickAskAI;

    @NonNull
    public final ImageView ivAiModeSwitch;

    @NonNull
    public final LinearLayout clBrightness;

    @NonNull
    public final ImageView imgBrightness;

    @NonNull
    public final ImageView imgSwitchQuick;

    @NonNull
    public final ImageView imgSwitchLockScreenQuick;

    @NonNull
    public final ImageView imgStepsCountSwitch;

    @NonNull
    public final ImageView imgDefaultPanel;

    @NonNull
    public final LinearLayout layoutStandbyParent;

    @NonNull
    public final LinearLayout layoutStandbyBox;

    @NonNull
    public final SwitchView stanByModeSwitch;

    @NonNull
    public final LinearLayout standByContent;

    @NonNull
    public final ImageView standByModeAnalog;

    @NonNull
    public final ImageView standByModeDigital;

    @NonNull
    public final CardView activityStandByAnalogView;

    @NonNull
    public final AnalogClock clockStandbyActAnalog;

    @NonNull
    public final StandByAnalogCalender calendarStandbyActAnalog;

    @NonNull
    public final StandByScroller scrollerStandbyActAnalog;

    @NonNull
    public final TextView txtDateNameActAnalog;

    @NonNull
    public final TextView txtDayNameActAnalog;

    @NonNull
    public final TextView txtMonthNameActAnalog;

    @NonNull
    public final CardView activityStandByDigitalView;

    @NonNull
    public final DigitalClock clockStandbyActDigital;

    @NonNull
    public final StandByCalender calendarStandbyActDigital;

    @NonNull
    public final StandByScroller scrollerStandbyActDigital;

    @NonNull
    public final TextView txtDateNameActDigital;

    @NonNull
    public final TextView txtDayNameActDigital;

    @NonNull
    public final TextView txtMonthNameActDigital;

    @NonNull
    public final ImageView islandSwitch;

    @NonNull
    public final ImageView hideSwitch;

    @NonNull
    public final ImageView alwaysOnUpdateSwitch;

    @NonNull
    public final ImageView uvoSwitch;

    @NonNull
    public final ImageView smartHomeSwitch;

    @NonNull
    public final ImageView switchButton;

    @NonNull
    public final ImageView lockScreenSwitch;

    @NonNull
    public final ImageView notchSwitch;

    @NonNull
    public final ImageView notificationToggle;

    @NonNull
    public final ImageView standbyIcon;

    @NonNull
    public final ImageView weatherIcon;

    @NonNull
    public final ImageView imgStandbySwitch;

    @NonNull
    public final ImageView imgQuickCallSummaryButton;

    @NonNull
    public final ImageView previewImage;

    @NonNull
    public final View stepButton;

    @NonNull
    public final LayoutQuickSettingsContentBinding content;

    @NonNull
    public final LayoutQuickSettingsPanelBinding settingsPanel;

    @NonNull
    public final LayoutQuickSmartHomeBinding smartHomeLayout;

    @NonNull
    public final LayoutQuickCallSummaryBinding callSummaryPreview;

    @NonNull
    public final LayoutQuickStandbyBinding layoutStandby;

    @NonNull
    public final LinearLayout contactsLayout;

    @NonNull
    public final LinearLayout sheetcontent11;

    @NonNull
    public final LinearLayout permissionView;

    @NonNull
    public final LinearLayout layoutPermissionRequest;

    @NonNull
    public final LinearLayout layoutPermissionGranted;

    @NonNull
    public final FrameLayout frameOfQuickControlPreview;

    @NonNull
    public final FrameLayout framefbattach;

    @NonNull
    public final TextView speakerValueText;

    @NonNull
    public final TextView speakerSetupView;

    @NonNull
    public final TextView speakerValueTextSecondary;

    @NonNull
    public final TextView speakerSetupViewSecondary;

    @NonNull
    public final CardView notchPreviewCard;

    @NonNull
    public final CardView notchPreviewCardAlt;

    @NonNull
    public final LayoutQuickNotchPreviewBinding notchPreview;

    @NonNull
    public final SwitchView standBySwitch;

    @NonNull
    public final SwitchView standbySwitch;

    @NonNull
    public final LinearLayout standByOptions;

    @NonNull
    public final LinearLayout standbyOptionsLayout;

    @NonNull
    public final ImageView firstRadio;

    @NonNull
    public final ImageView secondRadio;

    @NonNull
    public final ImageView imgAnalogStandByRadio;

    @NonNull
    public final ImageView imgDigitalStandByRadio;

    @NonNull
    public final TextView firstModeButton;

    @NonNull
    public final TextView secondModeButton;

    @NonNull
    public final TextView thirdModeButton;

    @NonNull
    public final TextView fourthModeButton;

    @NonNull
    public final StandByScroller firstScroller;

    @NonNull
    public final StandByScroller secondScroller;

    @NonNull
    public final StandByScroller standByScroller;

    @NonNull
    public final StandByScroller standByScrollerSecondary;

    @NonNull
    public final AnalogClock analogClock;

    @NonNull
    public final StandByAnalogCalender analogCalendar;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView dayText;

    @NonNull
    public final TextView monthText;

    @NonNull
    public final CardView analogFirstCard;

    @NonNull
    public final ImageView analogFirstIcon;

    @NonNull
    public final ImageView analogFirstAction;

    @NonNull
    public final TextView analogFirstTitle;

    @NonNull
    public final TextView analogFirstSubtitle;

    @NonNull
    public final TextView analogFirstValue;

    @NonNull
    public final TextView analogFirstLabel;

    @NonNull
    public final View analogDividerOne;

    @NonNull
    public final View analogDividerTwo;

    @NonNull
    public final View analogDividerThree;

    @NonNull
    public final TextView analogTextOne;

    @NonNull
    public final TextView analogTextTwo;

    @NonNull
    public final TextView analogTextThree;

    @NonNull
    public final CardView analogSecondCard;

    @NonNull
    public final ImageView analogSecondIcon;

    @NonNull
    public final ImageView analogSecondAction;

    @NonNull
    public final TextView analogSecondTitle;

    @NonNull
    public final TextView analogSecondSubtitle;

    @NonNull
    public final TextView analogSecondHint;

    @NonNull
    public final TextView analogSecondValue;

    @NonNull
    public final TextView analogSecondButton;

    @NonNull
    public final DigitalClock digitalClock;

    @NonNull
    public final StandByCalender digitalCalendar;

    @NonNull
    public final TextView secondDateText;

    @NonNull
    public final TextView secondDayText;

    @NonNull
    public final TextView secondMonthText;

    @NonNull
    public final CardView digitalFirstCard;

    @NonNull
    public final ImageView digitalFirstIcon;

    @NonNull
    public final ImageView digitalFirstAction;

    @NonNull
    public final TextView digitalFirstTitle;

    @NonNull
    public final TextView digitalFirstSubtitle;

    @NonNull
    public final TextView digitalFirstValue;

    @NonNull
    public final TextView digitalFirstLabel;

    @NonNull
    public final View digitalDividerOne;

    @NonNull
    public final View digitalDividerTwo;

    @NonNull
    public final View digitalDividerThree;

    @NonNull
    public final View digitalDividerFour;

    @NonNull
    public final TextView digitalTextOne;

    @NonNull
    public final TextView digitalTextTwo;

    @NonNull
    public final TextView digitalTextThree;

    @NonNull
    public final CardView digitalSecondCard;

    @NonNull
    public final ImageView digitalSecondIcon;

    @NonNull
    public final ImageView digitalSecondAction;

    @NonNull
    public final TextView digitalSecondTitle;

    @NonNull
    public final TextView digitalSecondSubtitle;

    @NonNull
    public final TextView digitalSecondHint;

    @NonNull
    public final TextView digitalSecondValue;

    @NonNull
    public final TextView digitalSecondButton;

    @NonNull
    public final TextView digitalStepCountButton;

    @NonNull
    public final TextView stepCountText;

    @NonNull
    public final TextView secondStepCountText;

    @NonNull
    public final TextView weatherPlaceholder;

    @NonNull
    public final LinearLayout weatherContent;

    @NonNull
    public final TextView weatherTemperature;

    @NonNull
    public final TextView weatherCondition;

    @NonNull
    public final TextView weatherLocation;

    @NonNull
    public final TextView weatherErrorView;

    @NonNull
    public final TextView secondWeatherPlaceholder;

    @NonNull
    public final LinearLayout secondWeatherContent;

    @NonNull
    public final ImageView secondWeatherIcon;

    @NonNull
    public final TextView secondWeatherTemperature;

    @NonNull
    public final TextView secondWeatherCondition;

    @NonNull
    public final TextView secondWeatherLocation;

    @NonNull
    public final TextView secondWeatherErrorView;

    @NonNull
    public final TextView thirdWeatherPlaceholder;

    @NonNull
    public final LinearLayout thirdWeatherContent;

    @NonNull
    public final ImageView thirdWeatherIcon;

    @NonNull
    public final TextView thirdWeatherCondition;

    @NonNull
    public final TextView thirdWeatherLocation;

    @NonNull
    public final TextView fourthWeatherPlaceholder;

    @NonNull
    public final LinearLayout fourthWeatherContent;

    @NonNull
    public final ImageView fourthWeatherIcon;

    @NonNull
    public final TextView fourthWeatherCondition;

    @NonNull
    public final TextView fourthWeatherLocation;

    @NonNull
    public final ConstraintLayout contentView;

    private ActivityQuickSettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout main, @NonNull ImageView backButton, @NonNull NestedScrollView scrollView, @NonNull TextView tvQuickControlsEdit, @NonNull RecyclerView recyclerShortcutTool, @NonNull TextView tvAppShortcutEdit, @NonNull RecyclerView rvQuickApps, @NonNull TextView tvFavoriteContactEdit, @NonNull RecyclerView rvFavoriteContact, @NonNull LinearLayout languageSelectionLayout, @NonNull TextView tvSelectedLanguage, @NonNull LinearLayout layoutStepCountBox, @NonNull LinearLayout llFavoriteContact, @NonNull ImageView ivFavoriteContactSwitch, @NonNull LinearLayout llQuickAskAI, @NonNull ImageView ivAiModeSwitch, @NonNull LinearLayout clBrightness, @NonNull ImageView imgBrightness, @NonNull ImageView imgSwitchQuick, @NonNull ImageView imgSwitchLockScreenQuick, @NonNull ImageView imgStepsCountSwitch, @NonNull ImageView imgDefaultPanel, @NonNull LinearLayout layoutStandbyParent, @NonNull LinearLayout layoutStandbyBox, @NonNull SwitchView stanByModeSwitch, @NonNull LinearLayout standByContent, @NonNull ImageView standByModeAnalog, @NonNull ImageView standByModeDigital, @NonNull CardView activityStandByAnalogView, @NonNull AnalogClock clockStandbyActAnalog, @NonNull StandByAnalogCalender calendarStandbyActAnalog, @NonNull StandByScroller scrollerStandbyActAnalog, @NonNull TextView txtDateNameActAnalog, @NonNull TextView txtDayNameActAnalog, @NonNull TextView txtMonthNameActAnalog, @NonNull CardView activityStandByDigitalView, @NonNull DigitalClock clockStandbyActDigital, @NonNull StandByCalender calendarStandbyActDigital, @NonNull StandByScroller scrollerStandbyActDigital, @NonNull TextView txtDateNameActDigital, @NonNull TextView txtDayNameActDigital, @NonNull TextView txtMonthNameActDigital, @NonNull ImageView islandSwitch, @NonNull ImageView hideSwitch, @NonNull ImageView alwaysOnUpdateSwitch, @NonNull ImageView uvoSwitch, @NonNull ImageView smartHomeSwitch, @NonNull ImageView switchButton, @NonNull ImageView lockScreenSwitch, @NonNull ImageView notchSwitch, @NonNull ImageView notificationToggle, @NonNull ImageView standbyIcon, @NonNull ImageView weatherIcon, @NonNull ImageView imgStandbySwitch, @NonNull ImageView imgQuickCallSummaryButton, @NonNull ImageView previewImage, @NonNull View stepButton, @NonNull LayoutQuickSettingsContentBinding content, @NonNull LayoutQuickSettingsPanelBinding settingsPanel, @NonNull LayoutQuickSmartHomeBinding smartHomeLayout, @NonNull LayoutQuickCallSummaryBinding callSummaryPreview, @NonNull LayoutQuickStandbyBinding layoutStandby, @NonNull LinearLayout contactsLayout, @NonNull LinearLayout sheetcontent11, @NonNull LinearLayout permissionView, @NonNull LinearLayout layoutPermissionRequest, @NonNull LinearLayout layoutPermissionGranted, @NonNull FrameLayout frameOfQuickControlPreview, @NonNull FrameLayout framefbattach, @NonNull TextView speakerValueText, @NonNull TextView speakerSetupView, @NonNull TextView speakerValueTextSecondary, @NonNull TextView speakerSetupViewSecondary, @NonNull CardView notchPreviewCard, @NonNull CardView notchPreviewCardAlt, @NonNull LayoutQuickNotchPreviewBinding notchPreview, @NonNull SwitchView standBySwitch, @NonNull SwitchView standbySwitch, @NonNull LinearLayout standByOptions, @NonNull LinearLayout standbyOptionsLayout, @NonNull ImageView firstRadio, @NonNull ImageView secondRadio, @NonNull ImageView imgAnalogStandByRadio, @NonNull ImageView imgDigitalStandByRadio, @NonNull TextView firstModeButton, @NonNull TextView secondModeButton, @NonNull TextView thirdModeButton, @NonNull TextView fourthModeButton, @NonNull StandByScroller firstScroller, @NonNull StandByScroller secondScroller, @NonNull StandByScroller standByScroller, @NonNull StandByScroller standByScrollerSecondary, @NonNull AnalogClock analogClock, @NonNull StandByAnalogCalender analogCalendar, @NonNull TextView dateText, @NonNull TextView dayText, @NonNull TextView monthText, @NonNull CardView analogFirstCard, @NonNull ImageView analogFirstIcon, @NonNull ImageView analogFirstAction, @NonNull TextView analogFirstTitle, @NonNull TextView analogFirstSubtitle, @NonNull TextView analogFirstValue, @NonNull TextView analogFirstLabel, @NonNull View analogDividerOne, @NonNull View analogDividerTwo, @NonNull View analogDividerThree, @NonNull TextView analogTextOne, @NonNull TextView analogTextTwo, @NonNull TextView analogTextThree, @NonNull CardView analogSecondCard, @NonNull ImageView analogSecondIcon, @NonNull ImageView analogSecondAction, @NonNull TextView analogSecondTitle, @NonNull TextView analogSecondSubtitle, @NonNull TextView analogSecondHint, @NonNull TextView analogSecondValue, @NonNull TextView analogSecondButton, @NonNull DigitalClock digitalClock, @NonNull StandByCalender digitalCalendar, @NonNull TextView secondDateText, @NonNull TextView secondDayText, @NonNull TextView secondMonthText, @NonNull CardView digitalFirstCard, @NonNull ImageView digitalFirstIcon, @NonNull ImageView digitalFirstAction, @NonNull TextView digitalFirstTitle, @NonNull TextView digitalFirstSubtitle, @NonNull TextView digitalFirstValue, @NonNull TextView digitalFirstLabel, @NonNull View digitalDividerOne, @NonNull View digitalDividerTwo, @NonNull View digitalDividerThree, @NonNull View digitalDividerFour, @NonNull TextView digitalTextOne, @NonNull TextView digitalTextTwo, @NonNull TextView digitalTextThree, @NonNull CardView digitalSecondCard, @NonNull ImageView digitalSecondIcon, @NonNull ImageView digitalSecondAction, @NonNull TextView digitalSecondTitle, @NonNull TextView digitalSecondSubtitle, @NonNull TextView digitalSecondHint, @NonNull TextView digitalSecondValue, @NonNull TextView digitalSecondButton, @NonNull TextView digitalStepCountButton, @NonNull TextView stepCountText, @NonNull TextView secondStepCountText, @NonNull TextView weatherPlaceholder, @NonNull LinearLayout weatherContent, @NonNull TextView weatherTemperature, @NonNull TextView weatherCondition, @NonNull TextView weatherLocation, @NonNull TextView weatherErrorView, @NonNull TextView secondWeatherPlaceholder, @NonNull LinearLayout secondWeatherContent, @NonNull ImageView secondWeatherIcon, @NonNull TextView secondWeatherTemperature, @NonNull TextView secondWeatherCondition, @NonNull TextView secondWeatherLocation, @NonNull TextView secondWeatherErrorView, @NonNull TextView thirdWeatherPlaceholder, @NonNull LinearLayout thirdWeatherContent, @NonNull ImageView thirdWeatherIcon, @NonNull TextView thirdWeatherCondition, @NonNull TextView thirdWeatherLocation, @NonNull TextView fourthWeatherPlaceholder, @NonNull LinearLayout fourthWeatherContent, @NonNull ImageView fourthWeatherIcon, @NonNull TextView fourthWeatherCondition, @NonNull TextView fourthWeatherLocation, @NonNull ConstraintLayout contentView) {
        this.rootView = rootView;
        this.main = main;
        this.backButton = backButton;
        this.scrollView = scrollView;
        this.tvQuickControlsEdit = tvQuickControlsEdit;
        this.recyclerShortcutTool = recyclerShortcutTool;
        this.tvAppShortcutEdit = tvAppShortcutEdit;
        this.rvQuickApps = rvQuickApps;
        this.tvFavoriteContactEdit = tvFavoriteContactEdit;
        this.rvFavoriteContact = rvFavoriteContact;
        this.languageSelectionLayout = languageSelectionLayout;
        this.tvSelectedLanguage = tvSelectedLanguage;
        this.layoutStepCountBox = layoutStepCountBox;
        this.llFavoriteContact = llFavoriteContact;
        this.ivFavoriteContactSwitch = ivFavoriteContactSwitch;
        this.llQuickAskAI = llQuickAskAI;
        this.ivAiModeSwitch = ivAiModeSwitch;
        this.clBrightness = clBrightness;
        this.imgBrightness = imgBrightness;
        this.imgSwitchQuick = imgSwitchQuick;
        this.imgSwitchLockScreenQuick = imgSwitchLockScreenQuick;
        this.imgStepsCountSwitch = imgStepsCountSwitch;
        this.imgDefaultPanel = imgDefaultPanel;
        this.layoutStandbyParent = layoutStandbyParent;
        this.layoutStandbyBox = layoutStandbyBox;
        this.stanByModeSwitch = stanByModeSwitch;
        this.standByContent = standByContent;
        this.standByModeAnalog = standByModeAnalog;
        this.standByModeDigital = standByModeDigital;
        this.activityStandByAnalogView = activityStandByAnalogView;
        this.clockStandbyActAnalog = clockStandbyActAnalog;
        this.calendarStandbyActAnalog = calendarStandbyActAnalog;
        this.scrollerStandbyActAnalog = scrollerStandbyActAnalog;
        this.txtDateNameActAnalog = txtDateNameActAnalog;
        this.txtDayNameActAnalog = txtDayNameActAnalog;
        this.txtMonthNameActAnalog = txtMonthNameActAnalog;
        this.activityStandByDigitalView = activityStandByDigitalView;
        this.clockStandbyActDigital = clockStandbyActDigital;
        this.calendarStandbyActDigital = calendarStandbyActDigital;
        this.scrollerStandbyActDigital = scrollerStandbyActDigital;
        this.txtDateNameActDigital = txtDateNameActDigital;
        this.txtDayNameActDigital = txtDayNameActDigital;
        this.txtMonthNameActDigital = txtMonthNameActDigital;
        this.islandSwitch = islandSwitch;
        this.hideSwitch = hideSwitch;
        this.alwaysOnUpdateSwitch = alwaysOnUpdateSwitch;
        this.uvoSwitch = uvoSwitch;
        this.smartHomeSwitch = smartHomeSwitch;
        this.switchButton = switchButton;
        this.lockScreenSwitch = lockScreenSwitch;
        this.notchSwitch = notchSwitch;
        this.notificationToggle = notificationToggle;
        this.standbyIcon = standbyIcon;
        this.weatherIcon = weatherIcon;
        this.imgStandbySwitch = imgStandbySwitch;
        this.imgQuickCallSummaryButton = imgQuickCallSummaryButton;
        this.previewImage = previewImage;
        this.stepButton = stepButton;
        this.content = content;
        this.settingsPanel = settingsPanel;
        this.smartHomeLayout = smartHomeLayout;
        this.callSummaryPreview = callSummaryPreview;
        this.layoutStandby = layoutStandby;
        this.contactsLayout = contactsLayout;
        this.sheetcontent11 = sheetcontent11;
        this.permissionView = permissionView;
        this.layoutPermissionRequest = layoutPermissionRequest;
        this.layoutPermissionGranted = layoutPermissionGranted;
        this.frameOfQuickControlPreview = frameOfQuickControlPreview;
        this.framefbattach = framefbattach;
        this.speakerValueText = speakerValueText;
        this.speakerSetupView = speakerSetupView;
        this.speakerValueTextSecondary = speakerValueTextSecondary;
        this.speakerSetupViewSecondary = speakerSetupViewSecondary;
        this.notchPreviewCard = notchPreviewCard;
        this.notchPreviewCardAlt = notchPreviewCardAlt;
        this.notchPreview = notchPreview;
        this.standBySwitch = standBySwitch;
        this.standbySwitch = standbySwitch;
        this.standByOptions = standByOptions;
        this.standbyOptionsLayout = standbyOptionsLayout;
        this.firstRadio = firstRadio;
        this.secondRadio = secondRadio;
        this.imgAnalogStandByRadio = imgAnalogStandByRadio;
        this.imgDigitalStandByRadio = imgDigitalStandByRadio;
        this.firstModeButton = firstModeButton;
        this.secondModeButton = secondModeButton;
        this.thirdModeButton = thirdModeButton;
        this.fourthModeButton = fourthModeButton;
        this.firstScroller = firstScroller;
        this.secondScroller = secondScroller;
        this.standByScroller = standByScroller;
        this.standByScrollerSecondary = standByScrollerSecondary;
        this.analogClock = analogClock;
        this.analogCalendar = analogCalendar;
        this.dateText = dateText;
        this.dayText = dayText;
        this.monthText = monthText;
        this.analogFirstCard = analogFirstCard;
        this.analogFirstIcon = analogFirstIcon;
        this.analogFirstAction = analogFirstAction;
        this.analogFirstTitle = analogFirstTitle;
        this.analogFirstSubtitle = analogFirstSubtitle;
        this.analogFirstValue = analogFirstValue;
        this.analogFirstLabel = analogFirstLabel;
        this.analogDividerOne = analogDividerOne;
        this.analogDividerTwo = analogDividerTwo;
        this.analogDividerThree = analogDividerThree;
        this.analogTextOne = analogTextOne;
        this.analogTextTwo = analogTextTwo;
        this.analogTextThree = analogTextThree;
        this.analogSecondCard = analogSecondCard;
        this.analogSecondIcon = analogSecondIcon;
        this.analogSecondAction = analogSecondAction;
        this.analogSecondTitle = analogSecondTitle;
        this.analogSecondSubtitle = analogSecondSubtitle;
        this.analogSecondHint = analogSecondHint;
        this.analogSecondValue = analogSecondValue;
        this.analogSecondButton = analogSecondButton;
        this.digitalClock = digitalClock;
        this.digitalCalendar = digitalCalendar;
        this.secondDateText = secondDateText;
        this.secondDayText = secondDayText;
        this.secondMonthText = secondMonthText;
        this.digitalFirstCard = digitalFirstCard;
        this.digitalFirstIcon = digitalFirstIcon;
        this.digitalFirstAction = digitalFirstAction;
        this.digitalFirstTitle = digitalFirstTitle;
        this.digitalFirstSubtitle = digitalFirstSubtitle;
        this.digitalFirstValue = digitalFirstValue;
        this.digitalFirstLabel = digitalFirstLabel;
        this.digitalDividerOne = digitalDividerOne;
        this.digitalDividerTwo = digitalDividerTwo;
        this.digitalDividerThree = digitalDividerThree;
        this.digitalDividerFour = digitalDividerFour;
        this.digitalTextOne = digitalTextOne;
        this.digitalTextTwo = digitalTextTwo;
        this.digitalTextThree = digitalTextThree;
        this.digitalSecondCard = digitalSecondCard;
        this.digitalSecondIcon = digitalSecondIcon;
        this.digitalSecondAction = digitalSecondAction;
        this.digitalSecondTitle = digitalSecondTitle;
        this.digitalSecondSubtitle = digitalSecondSubtitle;
        this.digitalSecondHint = digitalSecondHint;
        this.digitalSecondValue = digitalSecondValue;
        this.digitalSecondButton = digitalSecondButton;
        this.digitalStepCountButton = digitalStepCountButton;
        this.stepCountText = stepCountText;
        this.secondStepCountText = secondStepCountText;
        this.weatherPlaceholder = weatherPlaceholder;
        this.weatherContent = weatherContent;
        this.weatherTemperature = weatherTemperature;
        this.weatherCondition = weatherCondition;
        this.weatherLocation = weatherLocation;
        this.weatherErrorView = weatherErrorView;
        this.secondWeatherPlaceholder = secondWeatherPlaceholder;
        this.secondWeatherContent = secondWeatherContent;
        this.secondWeatherIcon = secondWeatherIcon;
        this.secondWeatherTemperature = secondWeatherTemperature;
        this.secondWeatherCondition = secondWeatherCondition;
        this.secondWeatherLocation = secondWeatherLocation;
        this.secondWeatherErrorView = secondWeatherErrorView;
        this.thirdWeatherPlaceholder = thirdWeatherPlaceholder;
        this.thirdWeatherContent = thirdWeatherContent;
        this.thirdWeatherIcon = thirdWeatherIcon;
        this.thirdWeatherCondition = thirdWeatherCondition;
        this.thirdWeatherLocation = thirdWeatherLocation;
        this.fourthWeatherPlaceholder = fourthWeatherPlaceholder;
        this.fourthWeatherContent = fourthWeatherContent;
        this.fourthWeatherIcon = fourthWeatherIcon;
        this.fourthWeatherCondition = fourthWeatherCondition;
        this.fourthWeatherLocation = fourthWeatherLocation;
        this.contentView = contentView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityQuickSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityQuickSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_quick_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityQuickSettingsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.backButton;
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.scrollView;
            NestedScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.tvQuickControlsEdit;
            TextView tvQuickControlsEdit = rootView.findViewById(id);
            if (tvQuickControlsEdit == null) {
                break missingId;
            }

            id = R.id.recyclerShortcutTool;
            RecyclerView recyclerShortcutTool = rootView.findViewById(id);
            if (recyclerShortcutTool == null) {
                break missingId;
            }

            id = R.id.tvAppShortcutEdit;
            TextView tvAppShortcutEdit = rootView.findViewById(id);
            if (tvAppShortcutEdit == null) {
                break missingId;
            }

            id = R.id.rvQuickApps;
            RecyclerView rvQuickApps = rootView.findViewById(id);
            if (rvQuickApps == null) {
                break missingId;
            }

            id = R.id.tvFavoriteContactEdit;
            TextView tvFavoriteContactEdit = rootView.findViewById(id);
            if (tvFavoriteContactEdit == null) {
                break missingId;
            }

            id = R.id.rvFavoriteContact;
            RecyclerView rvFavoriteContact = rootView.findViewById(id);
            if (rvFavoriteContact == null) {
                break missingId;
            }

            id = R.id.languageSelectionLayout;
            LinearLayout languageSelectionLayout = rootView.findViewById(id);
            if (languageSelectionLayout == null) {
                break missingId;
            }

            id = R.id.tvSelectedLanguage;
            TextView tvSelectedLanguage = rootView.findViewById(id);
            if (tvSelectedLanguage == null) {
                break missingId;
            }

            id = R.id.layoutStepCountBox;
            LinearLayout layoutStepCountBox = rootView.findViewById(id);
            if (layoutStepCountBox == null) {
                break missingId;
            }

            id = R.id.llFavoriteContact;
            LinearLayout llFavoriteContact = rootView.findViewById(id);
            if (llFavoriteContact == null) {
                break missingId;
            }

            id = R.id.ivFavoriteContactSwitch;
            ImageView ivFavoriteContactSwitch = rootView.findViewById(id);
            if (ivFavoriteContactSwitch == null) {
                break missingId;
            }

            id = R.id.llQuickAskAI;
            LinearLayout llQuickAskAI = rootView.findViewById(id);
            if (llQuickAskAI == null) {
                break missingId;
            }

            id = R.id.ivAiModeSwitch;
            ImageView ivAiModeSwitch = rootView.findViewById(id);
            if (ivAiModeSwitch == null) {
                break missingId;
            }

            id = R.id.clBrightness;
            LinearLayout clBrightness = rootView.findViewById(id);
            if (clBrightness == null) {
                break missingId;
            }

            id = R.id.imgBrightness;
            ImageView imgBrightness = rootView.findViewById(id);
            if (imgBrightness == null) {
                break missingId;
            }

            id = R.id.imgSwitchQuick;
            ImageView imgSwitchQuick = rootView.findViewById(id);
            if (imgSwitchQuick == null) {
                break missingId;
            }

            id = R.id.imgSwitchLockScreenQuick;
            ImageView imgSwitchLockScreenQuick = rootView.findViewById(id);
            if (imgSwitchLockScreenQuick == null) {
                break missingId;
            }

            id = R.id.imgStepsCountSwitch;
            ImageView imgStepsCountSwitch = rootView.findViewById(id);
            if (imgStepsCountSwitch == null) {
                break missingId;
            }

            id = R.id.imgDefaultPanel;
            ImageView imgDefaultPanel = rootView.findViewById(id);
            if (imgDefaultPanel == null) {
                break missingId;
            }

            id = R.id.layoutStandbyParent;
            LinearLayout layoutStandbyParent = rootView.findViewById(id);
            if (layoutStandbyParent == null) {
                break missingId;
            }

            id = R.id.layoutStandbyBox;
            LinearLayout layoutStandbyBox = rootView.findViewById(id);
            if (layoutStandbyBox == null) {
                break missingId;
            }

            id = R.id.stanByModeSwitch;
            SwitchView stanByModeSwitch = rootView.findViewById(id);
            if (stanByModeSwitch == null) {
                break missingId;
            }

            id = R.id.standByContent;
            LinearLayout standByContent = rootView.findViewById(id);
            if (standByContent == null) {
                break missingId;
            }

            id = R.id.standByModeAnalog;
            ImageView standByModeAnalog = rootView.findViewById(id);
            if (standByModeAnalog == null) {
                break missingId;
            }

            id = R.id.standByModeDigital;
            ImageView standByModeDigital = rootView.findViewById(id);
            if (standByModeDigital == null) {
                break missingId;
            }

            id = R.id.activityStandByAnalogView;
            CardView activityStandByAnalogView = rootView.findViewById(id);
            if (activityStandByAnalogView == null) {
                break missingId;
            }

            id = R.id.clockStandbyActAnalog;
            AnalogClock clockStandbyActAnalog = rootView.findViewById(id);
            if (clockStandbyActAnalog == null) {
                break missingId;
            }

            id = R.id.calendarStandbyActAnalog;
            StandByAnalogCalender calendarStandbyActAnalog = rootView.findViewById(id);
            if (calendarStandbyActAnalog == null) {
                break missingId;
            }

            id = R.id.scrollerStandbyActAnalog;
            StandByScroller scrollerStandbyActAnalog = rootView.findViewById(id);
            if (scrollerStandbyActAnalog == null) {
                break missingId;
            }

            id = R.id.txtDateNameActAnalog;
            TextView txtDateNameActAnalog = rootView.findViewById(id);
            if (txtDateNameActAnalog == null) {
                break missingId;
            }

            id = R.id.txtDayNameActAnalog;
            TextView txtDayNameActAnalog = rootView.findViewById(id);
            if (txtDayNameActAnalog == null) {
                break missingId;
            }

            id = R.id.txtMonthNameActAnalog;
            TextView txtMonthNameActAnalog = rootView.findViewById(id);
            if (txtMonthNameActAnalog == null) {
                break missingId;
            }

            id = R.id.activityStandByDigitalView;
            CardView activityStandByDigitalView = rootView.findViewById(id);
            if (activityStandByDigitalView == null) {
                break missingId;
            }

            id = R.id.clockStandbyActDigital;
            DigitalClock clockStandbyActDigital = rootView.findViewById(id);
            if (clockStandbyActDigital == null) {
                break missingId;
            }

            id = R.id.calendarStandbyActDigital;
            StandByCalender calendarStandbyActDigital = rootView.findViewById(id);
            if (calendarStandbyActDigital == null) {
                break missingId;
            }

            id = R.id.scrollerStandbyActDigital;
            StandByScroller scrollerStandbyActDigital = rootView.findViewById(id);
            if (scrollerStandbyActDigital == null) {
                break missingId;
            }

            id = R.id.txtDateNameActDigital;
            TextView txtDateNameActDigital = rootView.findViewById(id);
            if (txtDateNameActDigital == null) {
                break missingId;
            }

            id = R.id.txtDayNameActDigital;
            TextView txtDayNameActDigital = rootView.findViewById(id);
            if (txtDayNameActDigital == null) {
                break missingId;
            }

            id = R.id.txtMonthNameActDigital;
            TextView txtMonthNameActDigital = rootView.findViewById(id);
            if (txtMonthNameActDigital == null) {
                break missingId;
            }

            id = R.id.islandSwitch;
            ImageView islandSwitch = rootView.findViewById(id);
            if (islandSwitch == null) {
                break missingId;
            }

            id = R.id.hideSwitch;
            ImageView hideSwitch = rootView.findViewById(id);
            if (hideSwitch == null) {
                break missingId;
            }

            id = R.id.alwaysOnUpdateSwitch;
            ImageView alwaysOnUpdateSwitch = rootView.findViewById(id);
            if (alwaysOnUpdateSwitch == null) {
                break missingId;
            }

            id = R.id.uvoSwitch;
            ImageView uvoSwitch = rootView.findViewById(id);
            if (uvoSwitch == null) {
                break missingId;
            }

            id = R.id.smartHomeSwitch;
            ImageView smartHomeSwitch = rootView.findViewById(id);
            if (smartHomeSwitch == null) {
                break missingId;
            }

            id = R.id.switchButton;
            ImageView switchButton = rootView.findViewById(id);
            if (switchButton == null) {
                break missingId;
            }

            id = R.id.lockScreenSwitch;
            ImageView lockScreenSwitch = rootView.findViewById(id);
            if (lockScreenSwitch == null) {
                break missingId;
            }

            id = R.id.notchSwitch;
            ImageView notchSwitch = rootView.findViewById(id);
            if (notchSwitch == null) {
                break missingId;
            }

            id = R.id.notificationToggle;
            ImageView notificationToggle = rootView.findViewById(id);
            if (notificationToggle == null) {
                break missingId;
            }

            id = R.id.standbyIcon;
            ImageView standbyIcon = rootView.findViewById(id);
            if (standbyIcon == null) {
                break missingId;
            }

            id = R.id.weatherIcon;
            ImageView weatherIcon = rootView.findViewById(id);
            if (weatherIcon == null) {
                break missingId;
            }

            id = R.id.imgStandbySwitch;
            ImageView imgStandbySwitch = rootView.findViewById(id);
            if (imgStandbySwitch == null) {
                break missingId;
            }

            id = R.id.imgQuickCallSummaryButton;
            ImageView imgQuickCallSummaryButton = rootView.findViewById(id);
            if (imgQuickCallSummaryButton == null) {
                break missingId;
            }

            id = R.id.previewImage;
            ImageView previewImage = rootView.findViewById(id);
            if (previewImage == null) {
                break missingId;
            }

            id = R.id.stepButton;
            View stepButton = rootView.findViewById(id);
            if (stepButton == null) {
                break missingId;
            }

            id = R.id.content;
            View content = rootView.findViewById(id);
            if (content == null) {
                break missingId;
            }
            LayoutQuickSettingsContentBinding binding_content = LayoutQuickSettingsContentBinding.bind(content);

            id = R.id.settingsPanel;
            View settingsPanel = rootView.findViewById(id);
            if (settingsPanel == null) {
                break missingId;
            }
            LayoutQuickSettingsPanelBinding binding_settingsPanel = LayoutQuickSettingsPanelBinding.bind(settingsPanel);

            id = R.id.smartHomeLayout;
            View smartHomeLayout = rootView.findViewById(id);
            if (smartHomeLayout == null) {
                break missingId;
            }
            LayoutQuickSmartHomeBinding binding_smartHomeLayout = LayoutQuickSmartHomeBinding.bind(smartHomeLayout);

            id = R.id.callSummaryPreview;
            View callSummaryPreview = rootView.findViewById(id);
            if (callSummaryPreview == null) {
                break missingId;
            }
            LayoutQuickCallSummaryBinding binding_callSummaryPreview = LayoutQuickCallSummaryBinding.bind(callSummaryPreview);

            id = R.id.layoutStandby;
            View layoutStandby = rootView.findViewById(id);
            if (layoutStandby == null) {
                break missingId;
            }
            LayoutQuickStandbyBinding binding_layoutStandby = LayoutQuickStandbyBinding.bind(layoutStandby);

            id = R.id.contactsLayout;
            LinearLayout contactsLayout = rootView.findViewById(id);
            if (contactsLayout == null) {
                break missingId;
            }

            id = R.id.sheetcontent11;
            LinearLayout sheetcontent11 = rootView.findViewById(id);
            if (sheetcontent11 == null) {
                break missingId;
            }

            id = R.id.permissionView;
            LinearLayout permissionView = rootView.findViewById(id);
            if (permissionView == null) {
                break missingId;
            }

            id = R.id.layoutPermissionRequest;
            LinearLayout layoutPermissionRequest = rootView.findViewById(id);
            if (layoutPermissionRequest == null) {
                break missingId;
            }

            id = R.id.layoutPermissionGranted;
            LinearLayout layoutPermissionGranted = rootView.findViewById(id);
            if (layoutPermissionGranted == null) {
                break missingId;
            }

            id = R.id.frameOfQuickControlPreview;
            FrameLayout frameOfQuickControlPreview = rootView.findViewById(id);
            if (frameOfQuickControlPreview == null) {
                break missingId;
            }

            id = R.id.framefbattach;
            FrameLayout framefbattach = rootView.findViewById(id);
            if (framefbattach == null) {
                break missingId;
            }

            id = R.id.speakerValueText;
            TextView speakerValueText = rootView.findViewById(id);
            if (speakerValueText == null) {
                break missingId;
            }

            id = R.id.speakerSetupView;
            TextView speakerSetupView = rootView.findViewById(id);
            if (speakerSetupView == null) {
                break missingId;
            }

            id = R.id.speakerValueTextSecondary;
            TextView speakerValueTextSecondary = rootView.findViewById(id);
            if (speakerValueTextSecondary == null) {
                break missingId;
            }

            id = R.id.speakerSetupViewSecondary;
            TextView speakerSetupViewSecondary = rootView.findViewById(id);
            if (speakerSetupViewSecondary == null) {
                break missingId;
            }

            id = R.id.notchPreviewCard;
            CardView notchPreviewCard = rootView.findViewById(id);
            if (notchPreviewCard == null) {
                break missingId;
            }

            id = R.id.notchPreviewCardAlt;
            CardView notchPreviewCardAlt = rootView.findViewById(id);
            if (notchPreviewCardAlt == null) {
                break missingId;
            }

            id = R.id.notchPreview;
            View notchPreview = rootView.findViewById(id);
            if (notchPreview == null) {
                break missingId;
            }
            LayoutQuickNotchPreviewBinding binding_notchPreview = LayoutQuickNotchPreviewBinding.bind(notchPreview);

            id = R.id.standBySwitch;
            SwitchView standBySwitch = rootView.findViewById(id);
            if (standBySwitch == null) {
                break missingId;
            }

            id = R.id.standbySwitch;
            SwitchView standbySwitch = rootView.findViewById(id);
            if (standbySwitch == null) {
                break missingId;
            }

            id = R.id.standByOptions;
            LinearLayout standByOptions = rootView.findViewById(id);
            if (standByOptions == null) {
                break missingId;
            }

            id = R.id.standbyOptionsLayout;
            LinearLayout standbyOptionsLayout = rootView.findViewById(id);
            if (standbyOptionsLayout == null) {
                break missingId;
            }

            id = R.id.firstRadio;
            ImageView firstRadio = rootView.findViewById(id);
            if (firstRadio == null) {
                break missingId;
            }

            id = R.id.secondRadio;
            ImageView secondRadio = rootView.findViewById(id);
            if (secondRadio == null) {
                break missingId;
            }

            id = R.id.imgAnalogStandByRadio;
            ImageView imgAnalogStandByRadio = rootView.findViewById(id);
            if (imgAnalogStandByRadio == null) {
                break missingId;
            }

            id = R.id.imgDigitalStandByRadio;
            ImageView imgDigitalStandByRadio = rootView.findViewById(id);
            if (imgDigitalStandByRadio == null) {
                break missingId;
            }

            id = R.id.firstModeButton;
            TextView firstModeButton = rootView.findViewById(id);
            if (firstModeButton == null) {
                break missingId;
            }

            id = R.id.secondModeButton;
            TextView secondModeButton = rootView.findViewById(id);
            if (secondModeButton == null) {
                break missingId;
            }

            id = R.id.thirdModeButton;
            TextView thirdModeButton = rootView.findViewById(id);
            if (thirdModeButton == null) {
                break missingId;
            }

            id = R.id.fourthModeButton;
            TextView fourthModeButton = rootView.findViewById(id);
            if (fourthModeButton == null) {
                break missingId;
            }

            id = R.id.firstScroller;
            StandByScroller firstScroller = rootView.findViewById(id);
            if (firstScroller == null) {
                break missingId;
            }

            id = R.id.secondScroller;
            StandByScroller secondScroller = rootView.findViewById(id);
            if (secondScroller == null) {
                break missingId;
            }

            id = R.id.standByScroller;
            StandByScroller standByScroller = rootView.findViewById(id);
            if (standByScroller == null) {
                break missingId;
            }

            id = R.id.standByScrollerSecondary;
            StandByScroller standByScrollerSecondary = rootView.findViewById(id);
            if (standByScrollerSecondary == null) {
                break missingId;
            }

            id = R.id.analogClock;
            AnalogClock analogClock = rootView.findViewById(id);
            if (analogClock == null) {
                break missingId;
            }

            id = R.id.analogCalendar;
            StandByAnalogCalender analogCalendar = rootView.findViewById(id);
            if (analogCalendar == null) {
                break missingId;
            }

            id = R.id.dateText;
            TextView dateText = rootView.findViewById(id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.dayText;
            TextView dayText = rootView.findViewById(id);
            if (dayText == null) {
                break missingId;
            }

            id = R.id.monthText;
            TextView monthText = rootView.findViewById(id);
            if (monthText == null) {
                break missingId;
            }

            id = R.id.analogFirstCard;
            CardView analogFirstCard = rootView.findViewById(id);
            if (analogFirstCard == null) {
                break missingId;
            }

            id = R.id.analogFirstIcon;
            ImageView analogFirstIcon = rootView.findViewById(id);
            if (analogFirstIcon == null) {
                break missingId;
            }

            id = R.id.analogFirstAction;
            ImageView analogFirstAction = rootView.findViewById(id);
            if (analogFirstAction == null) {
                break missingId;
            }

            id = R.id.analogFirstTitle;
            TextView analogFirstTitle = rootView.findViewById(id);
            if (analogFirstTitle == null) {
                break missingId;
            }

            id = R.id.analogFirstSubtitle;
            TextView analogFirstSubtitle = rootView.findViewById(id);
            if (analogFirstSubtitle == null) {
                break missingId;
            }

            id = R.id.analogFirstValue;
            TextView analogFirstValue = rootView.findViewById(id);
            if (analogFirstValue == null) {
                break missingId;
            }

            id = R.id.analogFirstLabel;
            TextView analogFirstLabel = rootView.findViewById(id);
            if (analogFirstLabel == null) {
                break missingId;
            }

            id = R.id.analogDividerOne;
            View analogDividerOne = rootView.findViewById(id);
            if (analogDividerOne == null) {
                break missingId;
            }

            id = R.id.analogDividerTwo;
            View analogDividerTwo = rootView.findViewById(id);
            if (analogDividerTwo == null) {
                break missingId;
            }

            id = R.id.analogDividerThree;
            View analogDividerThree = rootView.findViewById(id);
            if (analogDividerThree == null) {
                break missingId;
            }

            id = R.id.analogTextOne;
            TextView analogTextOne = rootView.findViewById(id);
            if (analogTextOne == null) {
                break missingId;
            }

            id = R.id.analogTextTwo;
            TextView analogTextTwo = rootView.findViewById(id);
            if (analogTextTwo == null) {
                break missingId;
            }

            id = R.id.analogTextThree;
            TextView analogTextThree = rootView.findViewById(id);
            if (analogTextThree == null) {
                break missingId;
            }

            id = R.id.analogSecondCard;
            CardView analogSecondCard = rootView.findViewById(id);
            if (analogSecondCard == null) {
                break missingId;
            }

            id = R.id.analogSecondIcon;
            ImageView analogSecondIcon = rootView.findViewById(id);
            if (analogSecondIcon == null) {
                break missingId;
            }

            id = R.id.analogSecondAction;
            ImageView analogSecondAction = rootView.findViewById(id);
            if (analogSecondAction == null) {
                break missingId;
            }

            id = R.id.analogSecondTitle;
            TextView analogSecondTitle = rootView.findViewById(id);
            if (analogSecondTitle == null) {
                break missingId;
            }

            id = R.id.analogSecondSubtitle;
            TextView analogSecondSubtitle = rootView.findViewById(id);
            if (analogSecondSubtitle == null) {
                break missingId;
            }

            id = R.id.analogSecondHint;
            TextView analogSecondHint = rootView.findViewById(id);
            if (analogSecondHint == null) {
                break missingId;
            }

            id = R.id.analogSecondValue;
            TextView analogSecondValue = rootView.findViewById(id);
            if (analogSecondValue == null) {
                break missingId;
            }

            id = R.id.analogSecondButton;
            TextView analogSecondButton = rootView.findViewById(id);
            if (analogSecondButton == null) {
                break missingId;
            }

            id = R.id.digitalClock;
            DigitalClock digitalClock = rootView.findViewById(id);
            if (digitalClock == null) {
                break missingId;
            }

            id = R.id.digitalCalendar;
            StandByCalender digitalCalendar = rootView.findViewById(id);
            if (digitalCalendar == null) {
                break missingId;
            }

            id = R.id.secondDateText;
            TextView secondDateText = rootView.findViewById(id);
            if (secondDateText == null) {
                break missingId;
            }

            id = R.id.secondDayText;
            TextView secondDayText = rootView.findViewById(id);
            if (secondDayText == null) {
                break missingId;
            }

            id = R.id.secondMonthText;
            TextView secondMonthText = rootView.findViewById(id);
            if (secondMonthText == null) {
                break missingId;
            }

            id = R.id.digitalFirstCard;
            CardView digitalFirstCard = rootView.findViewById(id);
            if (digitalFirstCard == null) {
                break missingId;
            }

            id = R.id.digitalFirstIcon;
            ImageView digitalFirstIcon = rootView.findViewById(id);
            if (digitalFirstIcon == null) {
                break missingId;
            }

            id = R.id.digitalFirstAction;
            ImageView digitalFirstAction = rootView.findViewById(id);
            if (digitalFirstAction == null) {
                break missingId;
            }

            id = R.id.digitalFirstTitle;
            TextView digitalFirstTitle = rootView.findViewById(id);
            if (digitalFirstTitle == null) {
                break missingId;
            }

            id = R.id.digitalFirstSubtitle;
            TextView digitalFirstSubtitle = rootView.findViewById(id);
            if (digitalFirstSubtitle == null) {
                break missingId;
            }

            id = R.id.digitalFirstValue;
            TextView digitalFirstValue = rootView.findViewById(id);
            if (digitalFirstValue == null) {
                break missingId;
            }

            id = R.id.digitalFirstLabel;
            TextView digitalFirstLabel = rootView.findViewById(id);
            if (digitalFirstLabel == null) {
                break missingId;
            }

            id = R.id.digitalDividerOne;
            View digitalDividerOne = rootView.findViewById(id);
            if (digitalDividerOne == null) {
                break missingId;
            }

            id = R.id.digitalDividerTwo;
            View digitalDividerTwo = rootView.findViewById(id);
            if (digitalDividerTwo == null) {
                break missingId;
            }

            id = R.id.digitalDividerThree;
            View digitalDividerThree = rootView.findViewById(id);
            if (digitalDividerThree == null) {
                break missingId;
            }

            id = R.id.digitalDividerFour;
            View digitalDividerFour = rootView.findViewById(id);
            if (digitalDividerFour == null) {
                break missingId;
            }

            id = R.id.digitalTextOne;
            TextView digitalTextOne = rootView.findViewById(id);
            if (digitalTextOne == null) {
                break missingId;
            }

            id = R.id.digitalTextTwo;
            TextView digitalTextTwo = rootView.findViewById(id);
            if (digitalTextTwo == null) {
                break missingId;
            }

            id = R.id.digitalTextThree;
            TextView digitalTextThree = rootView.findViewById(id);
            if (digitalTextThree == null) {
                break missingId;
            }

            id = R.id.digitalSecondCard;
            CardView digitalSecondCard = rootView.findViewById(id);
            if (digitalSecondCard == null) {
                break missingId;
            }

            id = R.id.digitalSecondIcon;
            ImageView digitalSecondIcon = rootView.findViewById(id);
            if (digitalSecondIcon == null) {
                break missingId;
            }

            id = R.id.digitalSecondAction;
            ImageView digitalSecondAction = rootView.findViewById(id);
            if (digitalSecondAction == null) {
                break missingId;
            }

            id = R.id.digitalSecondTitle;
            TextView digitalSecondTitle = rootView.findViewById(id);
            if (digitalSecondTitle == null) {
                break missingId;
            }

            id = R.id.digitalSecondSubtitle;
            TextView digitalSecondSubtitle = rootView.findViewById(id);
            if (digitalSecondSubtitle == null) {
                break missingId;
            }

            id = R.id.digitalSecondHint;
            TextView digitalSecondHint = rootView.findViewById(id);
            if (digitalSecondHint == null) {
                break missingId;
            }

            id = R.id.digitalSecondValue;
            TextView digitalSecondValue = rootView.findViewById(id);
            if (digitalSecondValue == null) {
                break missingId;
            }

            id = R.id.digitalSecondButton;
            TextView digitalSecondButton = rootView.findViewById(id);
            if (digitalSecondButton == null) {
                break missingId;
            }

            id = R.id.digitalStepCountButton;
            TextView digitalStepCountButton = rootView.findViewById(id);
            if (digitalStepCountButton == null) {
                break missingId;
            }

            id = R.id.stepCountText;
            TextView stepCountText = rootView.findViewById(id);
            if (stepCountText == null) {
                break missingId;
            }

            id = R.id.secondStepCountText;
            TextView secondStepCountText = rootView.findViewById(id);
            if (secondStepCountText == null) {
                break missingId;
            }

            id = R.id.weatherPlaceholder;
            TextView weatherPlaceholder = rootView.findViewById(id);
            if (weatherPlaceholder == null) {
                break missingId;
            }

            id = R.id.weatherContent;
            LinearLayout weatherContent = rootView.findViewById(id);
            if (weatherContent == null) {
                break missingId;
            }

            id = R.id.weatherTemperature;
            TextView weatherTemperature = rootView.findViewById(id);
            if (weatherTemperature == null) {
                break missingId;
            }

            id = R.id.weatherCondition;
            TextView weatherCondition = rootView.findViewById(id);
            if (weatherCondition == null) {
                break missingId;
            }

            id = R.id.weatherLocation;
            TextView weatherLocation = rootView.findViewById(id);
            if (weatherLocation == null) {
                break missingId;
            }

            id = R.id.weatherErrorView;
            TextView weatherErrorView = rootView.findViewById(id);
            if (weatherErrorView == null) {
                break missingId;
            }

            id = R.id.secondWeatherPlaceholder;
            TextView secondWeatherPlaceholder = rootView.findViewById(id);
            if (secondWeatherPlaceholder == null) {
                break missingId;
            }

            id = R.id.secondWeatherContent;
            LinearLayout secondWeatherContent = rootView.findViewById(id);
            if (secondWeatherContent == null) {
                break missingId;
            }

            id = R.id.secondWeatherIcon;
            ImageView secondWeatherIcon = rootView.findViewById(id);
            if (secondWeatherIcon == null) {
                break missingId;
            }

            id = R.id.secondWeatherTemperature;
            TextView secondWeatherTemperature = rootView.findViewById(id);
            if (secondWeatherTemperature == null) {
                break missingId;
            }

            id = R.id.secondWeatherCondition;
            TextView secondWeatherCondition = rootView.findViewById(id);
            if (secondWeatherCondition == null) {
                break missingId;
            }

            id = R.id.secondWeatherLocation;
            TextView secondWeatherLocation = rootView.findViewById(id);
            if (secondWeatherLocation == null) {
                break missingId;
            }

            id = R.id.secondWeatherErrorView;
            TextView secondWeatherErrorView = rootView.findViewById(id);
            if (secondWeatherErrorView == null) {
                break missingId;
            }

            id = R.id.thirdWeatherPlaceholder;
            TextView thirdWeatherPlaceholder = rootView.findViewById(id);
            if (thirdWeatherPlaceholder == null) {
                break missingId;
            }

            id = R.id.thirdWeatherContent;
            LinearLayout thirdWeatherContent = rootView.findViewById(id);
            if (thirdWeatherContent == null) {
                break missingId;
            }

            id = R.id.thirdWeatherIcon;
            ImageView thirdWeatherIcon = rootView.findViewById(id);
            if (thirdWeatherIcon == null) {
                break missingId;
            }

            id = R.id.thirdWeatherCondition;
            TextView thirdWeatherCondition = rootView.findViewById(id);
            if (thirdWeatherCondition == null) {
                break missingId;
            }

            id = R.id.thirdWeatherLocation;
            TextView thirdWeatherLocation = rootView.findViewById(id);
            if (thirdWeatherLocation == null) {
                break missingId;
            }

            id = R.id.fourthWeatherPlaceholder;
            TextView fourthWeatherPlaceholder = rootView.findViewById(id);
            if (fourthWeatherPlaceholder == null) {
                break missingId;
            }

            id = R.id.fourthWeatherContent;
            LinearLayout fourthWeatherContent = rootView.findViewById(id);
            if (fourthWeatherContent == null) {
                break missingId;
            }

            id = R.id.fourthWeatherIcon;
            ImageView fourthWeatherIcon = rootView.findViewById(id);
            if (fourthWeatherIcon == null) {
                break missingId;
            }

            id = R.id.fourthWeatherCondition;
            TextView fourthWeatherCondition = rootView.findViewById(id);
            if (fourthWeatherCondition == null) {
                break missingId;
            }

            id = R.id.fourthWeatherLocation;
            TextView fourthWeatherLocation = rootView.findViewById(id);
            if (fourthWeatherLocation == null) {
                break missingId;
            }

            id = R.id.contentView;
            ConstraintLayout contentView = rootView.findViewById(id);
            if (contentView == null) {
                break missingId;
            }

            return new ActivityQuickSettingsBinding((LinearLayout) rootView, (LinearLayout) rootView, backButton, scrollView, tvQuickControlsEdit, recyclerShortcutTool, tvAppShortcutEdit, rvQuickApps, tvFavoriteContactEdit, rvFavoriteContact, languageSelectionLayout, tvSelectedLanguage, layoutStepCountBox, llFavoriteContact, ivFavoriteContactSwitch, llQuickAskAI, ivAiModeSwitch, clBrightness, imgBrightness, imgSwitchQuick, imgSwitchLockScreenQuick, imgStepsCountSwitch, imgDefaultPanel, layoutStandbyParent, layoutStandbyBox, stanByModeSwitch, standByContent, standByModeAnalog, standByModeDigital, activityStandByAnalogView, clockStandbyActAnalog, calendarStandbyActAnalog, scrollerStandbyActAnalog, txtDateNameActAnalog, txtDayNameActAnalog, txtMonthNameActAnalog, activityStandByDigitalView, clockStandbyActDigital, calendarStandbyActDigital, scrollerStandbyActDigital, txtDateNameActDigital, txtDayNameActDigital, txtMonthNameActDigital, islandSwitch, hideSwitch, alwaysOnUpdateSwitch, uvoSwitch, smartHomeSwitch, switchButton, lockScreenSwitch, notchSwitch, notificationToggle, standbyIcon, weatherIcon, imgStandbySwitch, imgQuickCallSummaryButton, previewImage, stepButton, binding_content, binding_settingsPanel, binding_smartHomeLayout, binding_callSummaryPreview, binding_layoutStandby, contactsLayout, sheetcontent11, permissionView, layoutPermissionRequest, layoutPermissionGranted, frameOfQuickControlPreview, framefbattach, speakerValueText, speakerSetupView, speakerValueTextSecondary, speakerSetupViewSecondary, notchPreviewCard, notchPreviewCardAlt, binding_notchPreview, standBySwitch, standbySwitch, standByOptions, standbyOptionsLayout, firstRadio, secondRadio, imgAnalogStandByRadio, imgDigitalStandByRadio, firstModeButton, secondModeButton, thirdModeButton, fourthModeButton, firstScroller, secondScroller, standByScroller, standByScrollerSecondary, analogClock, analogCalendar, dateText, dayText, monthText, analogFirstCard, analogFirstIcon, analogFirstAction, analogFirstTitle, analogFirstSubtitle, analogFirstValue, analogFirstLabel, analogDividerOne, analogDividerTwo, analogDividerThree, analogTextOne, analogTextTwo, analogTextThree, analogSecondCard, analogSecondIcon, analogSecondAction, analogSecondTitle, analogSecondSubtitle, analogSecondHint, analogSecondValue, analogSecondButton, digitalClock, digitalCalendar, secondDateText, secondDayText, secondMonthText, digitalFirstCard, digitalFirstIcon, digitalFirstAction, digitalFirstTitle, digitalFirstSubtitle, digitalFirstValue, digitalFirstLabel, digitalDividerOne, digitalDividerTwo, digitalDividerThree, digitalDividerFour, digitalTextOne, digitalTextTwo, digitalTextThree, digitalSecondCard, digitalSecondIcon, digitalSecondAction, digitalSecondTitle, digitalSecondSubtitle, digitalSecondHint, digitalSecondValue, digitalSecondButton, digitalStepCountButton, stepCountText, secondStepCountText, weatherPlaceholder, weatherContent, weatherTemperature, weatherCondition, weatherLocation, weatherErrorView, secondWeatherPlaceholder, secondWeatherContent, secondWeatherIcon, secondWeatherTemperature, secondWeatherCondition, secondWeatherLocation, secondWeatherErrorView, thirdWeatherPlaceholder, thirdWeatherContent, thirdWeatherIcon, thirdWeatherCondition, thirdWeatherLocation, fourthWeatherPlaceholder, fourthWeatherContent, fourthWeatherIcon, fourthWeatherCondition, fourthWeatherLocation, contentView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
