/*
 * Binds the views of one large call notch layout to a fixed set of fields, so callers can drive
 * either variant through the same names. The constructor picks the variant from mode. Mode 1 looks
 * up the ongoing-other-call layout through NativeCallViews2.findRequiredView. Every other value
 * looks up the incoming-system-call layout through NativeCallViews.findViewOfType. In both cases
 * the root layout is found first under the passed view, and every other view is searched only
 * inside that root.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

public final class CallNotchViews {
    public final FlexibleRelativeLayout layout;
    public final MotionLayout motionLayout;
    public final View background;
    public final View visibleLayout;
    /**
     * In mode 1 this holds the cut button; in other modes it holds the receive button, so a click
     * handler attached here acts differently per variant.
     */
    public final View actionButton;

    /**
     * In mode 1 this is the app logo image; in other modes it is the cut-call button, so callers
     * must not assume it is an ImageView.
     */
    public final View extraView;
    public final ImageView contactIcon;
    /**
     * Mode 1 fills this with the call duration text and other modes with the incoming call's body
     * text; secondaryText likewise holds the caller name or the title.
     */
    public final TextView primaryText;
    public final TextView secondaryText;

    public CallNotchViews(View view, int mode) {
        switch (mode) {
            case 1: {
                FlexibleRelativeLayout root = (FlexibleRelativeLayout) NativeCallViews2.findRequiredView(view, R.id.layoutBigOngoingOtherCall, FlexibleRelativeLayout.class);
                this.layout = root;
                MotionLayout motion = (MotionLayout) NativeCallViews2.findRequiredView(root, R.id.ongoingOtherCallMotionLayout, MotionLayout.class);
                this.motionLayout = motion;
                View backgroundView = NativeCallViews2.findRequiredView(root, R.id.bgOngoingOtherCallLayout, View.class);
                this.background = backgroundView;
                View visibleView = NativeCallViews2.findRequiredView(root, R.id.visibleOngoingOtherCallLayout, View.class);
                this.visibleLayout = visibleView;
                View cutButton = NativeCallViews2.findRequiredView(root, R.id.buttonOtherCallCutOngoing, View.class);
                this.actionButton = cutButton;
                ImageView icon = (ImageView) NativeCallViews2.findRequiredView(root, R.id.imgOtherContactOngoingIcon, ImageView.class);
                this.contactIcon = icon;
                ImageView appLogo = (ImageView) NativeCallViews2.findRequiredView(root, R.id.ivOtherOngoingCallAppLogo, ImageView.class);
                this.extraView = appLogo;
                TextView duration = (TextView) NativeCallViews2.findRequiredView(root, R.id.txtOtherCallBigDuration, TextView.class);
                this.primaryText = duration;
                TextView callerName = (TextView) NativeCallViews2.findRequiredView(root, R.id.txtOtherCallNameOngoingEnd, TextView.class);
                this.secondaryText = callerName;

                // Without this break control would fall into the default branch, which assigns
                // every final field a second time and would not compile.
                break;
            }

            default: {
                FlexibleRelativeLayout root = NativeCallViews.findViewOfType(view, R.id.layoutBigIncomingSystemCall, FlexibleRelativeLayout.class);
                this.layout = root;
                MotionLayout motion = NativeCallViews.findViewOfType(root, R.id.incomingSystemCallMotionLayout, MotionLayout.class);
                this.motionLayout = motion;
                View backgroundView = NativeCallViews.findViewOfType(root, R.id.bgIncomingSystemCallNotch, View.class);
                this.background = backgroundView;
                View visibleView = NativeCallViews.findViewOfType(root, R.id.visibleIncomingSystemCallLayout, View.class);
                this.visibleLayout = visibleView;
                View button = NativeCallViews.findViewOfType(root, R.id.buttonReceiveCall, View.class);
                this.actionButton = button;
                // The local is reused for the cut button; actionButton already holds the receive
                // button, so reassigning the local does not change it.
                button = NativeCallViews.findViewOfType(root, R.id.buttonCutCall, View.class);
                this.extraView = button;
                ImageView icon = NativeCallViews.findViewOfType(root, R.id.imgBigIncomingSystemContactIcon, ImageView.class);
                this.contactIcon = icon;
                TextView text = NativeCallViews.findViewOfType(root, R.id.txtTextBigIncomingSystemCall, TextView.class);
                this.primaryText = text;
                text = NativeCallViews.findViewOfType(root, R.id.txtTitleBigIncomingSystemCall, TextView.class);
                this.secondaryText = text;
                break;
            }
        }
    }
}
