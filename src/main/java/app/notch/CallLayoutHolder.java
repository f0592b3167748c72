/*
 * Bundles ten references under generic Object fields, so users must cast each field to the type
 * the chosen constructor stored. The ten-argument constructor stores notification data by
 * position. The (View, int) constructor looks up child views for one of two call layouts: mode 1
 * uses the incoming other-call layout and any other mode uses the ongoing system call layout. In
 * both view cases the root layout is found first, and every other view is searched inside it.
 */
package app.notch;

import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

public final class CallLayoutHolder {
    public final Object root;
    public final Object motionLayout;
    public final Object background;
    public final Object visibleLayout;
    public final Object primaryButton;
    public final Object secondaryButton;
    public final Object contactIcon;
    public final Object badgeIcon;
    public final Object textView;
    public final Object titleView;

    /**
     * Field names do not describe what this constructor stores. The notification rules
     * (NotifRule, NotifFilter, NotifMatcher, NotificationFilter) read root as the listener service,
     * motionLayout as the title, background as the text, badgeIcon as the notification,
     * primaryButton as the package, secondaryButton as the style template, contactIcon as the
     * channel id, and textView/titleView as the char-sequence text and title.
     */
    public CallLayoutHolder(FloatingNotifService service, String secondaryAppName,
                            String contactName, StatusBarNotification notification,
                            String callTitle, String callId, String state, CharSequence text,
                            CharSequence sub, String isBgMode) {
        this.root = service;
        this.motionLayout = secondaryAppName;
        this.background = contactName;
        this.badgeIcon = notification;
        // callTitle goes into visibleLayout; values land by position, so the argument order at
        // each call site decides which field gets which value.
        this.visibleLayout = callTitle;
        this.primaryButton = callId;
        this.secondaryButton = state;
        this.textView = text;
        this.titleView = sub;
        this.contactIcon = isBgMode;
    }

    /**
     * i picks the layout: 1 selects the incoming other-call layout, and every other value selects
     * the ongoing system call layout.
     */
    public CallLayoutHolder(View view, int i) {
        switch (i) {
            case 1:
                // The root layout is found in the given view first, and each later lookup searches
                // only inside it rather than the whole view.
                FlexibleRelativeLayout incomingOtherCallLayout =
                        (FlexibleRelativeLayout) NativeCallViews2.findRequiredView(view,
                                R.id.layoutBigIncomingOtherCall, FlexibleRelativeLayout.class);
                this.root = incomingOtherCallLayout;
                this.motionLayout = NativeCallViews2.findRequiredView(incomingOtherCallLayout,
                        R.id.incomingOtherCallMotionLayout, MotionLayout.class);
                this.background = NativeCallViews2.findRequiredView(incomingOtherCallLayout,
                        R.id.bgIncomingOtherCallLayout, View.class);
                this.visibleLayout = NativeCallViews2.findRequiredView(incomingOtherCallLayout,
                        R.id.visibleIncomingOtherCallLayout, View.class);
                // In this layout the two buttons are receive and cut, contactIcon is the contact
                // image and badgeIcon is the app logo.
                this.primaryButton = NativeCallViews2.findRequiredView(incomingOtherCallLayout,
                        R.id.buttonReceiveOtherCall, View.class);
                this.secondaryButton = NativeCallViews2.findRequiredView(incomingOtherCallLayout,
                        R.id.buttonCutOtherCall, View.class);
                this.contactIcon = NativeCallViews2.findRequiredView(incomingOtherCallLayout,
                        R.id.imgContactOtherCallIcon, ImageView.class);
                this.badgeIcon = NativeCallViews2.findRequiredView(incomingOtherCallLayout,
                        R.id.ivOtherCallAppLogo, ImageView.class);
                this.textView = NativeCallViews2.findRequiredView(incomingOtherCallLayout,
                        R.id.txtTextBigIncomingOtherCall, TextView.class);
                this.titleView = NativeCallViews2.findRequiredView(incomingOtherCallLayout,
                        R.id.txtTitleBigIncomingOtherCall, TextView.class);
                return;
            default:
                // Uses NativeCallViews.findViewOfType, while the incoming branch uses
                // NativeCallViews2.findRequiredView.
                FlexibleRelativeLayout ongoingCallLayout =
                        NativeCallViews.findViewOfType(view,
                                R.id.layoutBigOngoingSystemCall, FlexibleRelativeLayout.class);
                this.root = ongoingCallLayout;
                this.motionLayout = NativeCallViews.findViewOfType(ongoingCallLayout,
                        R.id.ongoingSystemCallMotionLayout, MotionLayout.class);
                this.background = NativeCallViews.findViewOfType(ongoingCallLayout,
                        R.id.bgOngoingSystemCallLayout, View.class);
                this.visibleLayout = NativeCallViews.findViewOfType(ongoingCallLayout,
                        R.id.visibleOngoingSystemCallLayout, View.class);
                // Here the buttons are speaker and call cut, badgeIcon is the speaker icon, and
                // textView shows the call duration while titleView shows the caller name.
                this.primaryButton = NativeCallViews.findViewOfType(ongoingCallLayout,
                        R.id.buttonSpeakerOngoingTele, View.class);
                this.secondaryButton = NativeCallViews.findViewOfType(ongoingCallLayout,
                        R.id.buttonCallCutOngoingTele, View.class);
                this.contactIcon = NativeCallViews.findViewOfType(ongoingCallLayout,
                        R.id.imgContactOngoingIcon, ImageView.class);
                this.badgeIcon = NativeCallViews.findViewOfType(ongoingCallLayout,
                        R.id.ivTeleSpeakerOngoing, ImageView.class);
                this.textView = NativeCallViews.findViewOfType(ongoingCallLayout,
                        R.id.txtTelyCallBigDuration, TextView.class);
                this.titleView = NativeCallViews.findViewOfType(ongoingCallLayout,
                        R.id.txtTelyCallNameOngoingEnd, TextView.class);
                return;
        }
    }
}
