/*
 * Gives main-thread access to the notch's native call views. The constructor finds the small
 * incoming and ongoing layouts and checks that they are the very views registered in the
 * ViewVisibilityOwner's small slots. The expanded incoming and ongoing pages are inflated lazily,
 * at most once each: each is added to the expanded container, bound to its LayoutType slot and
 * hidden, and this object then owns it. close clears listeners, stops animations and detaches any
 * pages it owns, and after close both ensure methods throw. The constructor, close and the ensure
 * methods all check for the main looper.
 */
package app.notch;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.Objects;

public final class NativeCallViews2 implements AutoCloseable {
    public final NotchViews context;
    public final ViewVisibilityOwner state;
    public final ImageView incomingAppLogo;
    public final ImageView incomingIcon;
    public final TextView incomingText;
    public final TextView incomingTitle;
    public final LottieAnimationView ongoingLottie;
    public final View ongoingCutCard;
    public final ImageView ongoingCutIcon;
    public final TextView ongoingDuration;
    /**
     * Null until ensureOngoingPage inflates the page, and set back to null by close.
     */
    public CallNotchViews ongoingPage;
    /**
     * Null until ensureIncomingPage inflates the page, and set back to null by close.
     */
    public CallLayoutHolder incomingPage;
    /**
     * Once close sets this flag, checkNotClosed rejects any further page request.
     */
    public boolean closed;

    /**
     * Throws IllegalStateException if the scene's small layouts are missing, have the wrong type,
     * or are not the views bound in the small slots.
     */
    public NativeCallViews2(NativeScene nativeIslandScene) {
        checkMainThread();
        Objects.requireNonNull(nativeIslandScene);
        NotchViews smallNotchScene = nativeIslandScene.views;
        this.context = smallNotchScene;
        ViewVisibilityOwner viewCoordinator = nativeIslandScene.state;
        this.state = viewCoordinator;
        FlexibleRelativeLayout flexibleRelativeLayout = (FlexibleRelativeLayout) findRequiredView(smallNotchScene.realSmallLayout, R.id.relSmallIncomingOtherCallLayout, FlexibleRelativeLayout.class);
        FlexibleRelativeLayout flexibleRelativeLayout2 = (FlexibleRelativeLayout) findRequiredView(smallNotchScene.realSmallLayout, R.id.relSmallOngoingOtherCallLayout, FlexibleRelativeLayout.class);
        // The check compares identity, so the found views must be the exact objects registered.
        // Equal-looking copies would fail.
        if (viewCoordinator.smallSlot(NotchLayoutType.INCOMING_OTHER_CALL).view != flexibleRelativeLayout || viewCoordinator.smallSlot(NotchLayoutType.ONGOING_OTHER_CALL).view != flexibleRelativeLayout2) {
            throw new IllegalStateException("Actual native call Small registration mismatch");
        }
        this.incomingIcon = (ImageView) findRequiredView(flexibleRelativeLayout, R.id.imgSmallIncomingOtherCallIcon, ImageView.class);
        this.incomingAppLogo = (ImageView) findRequiredView(flexibleRelativeLayout, R.id.ivSmallIncomingOtherCallAppLogo, ImageView.class);
        this.incomingText = (TextView) findRequiredView(flexibleRelativeLayout, R.id.txtTextSmallIncomingOtherCall, TextView.class);
        this.incomingTitle = (TextView) findRequiredView(flexibleRelativeLayout, R.id.txtTitleSmallIncomingOtherCall, TextView.class);
        View view = findRequiredView(flexibleRelativeLayout2, R.id.cardLeftOtherCallCutIcon, View.class);
        this.ongoingCutCard = view;
        this.ongoingCutIcon = (ImageView) findRequiredView(flexibleRelativeLayout2, R.id.imgLeftOtherCallCutIcon, ImageView.class);
        this.ongoingDuration = (TextView) findRequiredView(flexibleRelativeLayout2, R.id.txtOtherCallDuration, TextView.class);
        // Looked up only to verify that the view exists with the expected type
        ImageView imageView = (ImageView) findRequiredView(flexibleRelativeLayout2, R.id.dialOtherCallIc, ImageView.class);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) findRequiredView(flexibleRelativeLayout2, R.id.lottieCallOtherRunn, LottieAnimationView.class);
        this.ongoingLottie = lottieAnimationView;
    }

    /**
     * Returns the view only if it is an instance of expectedType. A failed lookup returns null,
     * fails isInstance and throws, and the message carries the id.
     */
    public static View findRequiredView(View parentView, int viewId, Class expectedType) {
        View view = parentView.findViewById(viewId);
        if (!expectedType.isInstance(view)) {
            throw new IllegalStateException(StringFormatter.concat(viewId, "Missing actual native call ID/type: "));
        }
        return (View) expectedType.cast(view);
    }

    /**
     * Compares looper identity, so a thread with no looper, where myLooper is null, also fails
     * this check.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Native call views require Main");
        }
    }

    /**
     * Clears the slot binding only when this exact view is bound there, so a page bound by another
     * owner keeps its binding. Removal from the expanded container does not depend on that
     * binding.
     */
    public final void detachView(LayoutType layoutType, View view) {
        if (this.state.expandedSlot(layoutType).view == view) {
            view.setVisibility(View.GONE);
            this.state.setExpandedVisibility(layoutType, View.GONE);
            this.state.bindExpandedView(layoutType, null);
        }
        ViewParent parent = view.getParent();
        ViewGroup container = this.context.expandedContainer;
        if (parent == container) {
            container.removeView(view);
        }
    }

    /**
     * Returns the cached page if one exists. Otherwise it refuses to inflate while the
     * INCOMING_OTHER_CALL slot already holds a view, which keeps each slot to a single owner.
     */
    public final CallLayoutHolder ensureIncomingPage() {
        checkNotClosed();
        CallLayoutHolder bigNativeCallViews = this.incomingPage;
        if (bigNativeCallViews != null) {
            return bigNativeCallViews;
        }
        ViewVisibilityOwner viewCoordinator = this.state;
        LayoutType layoutType = LayoutType.INCOMING_OTHER_CALL;
        if (viewCoordinator.expandedSlot(layoutType).view != null) {
            throw new IllegalStateException("Native incoming page already has an owner");
        }
        // Inflates with the container passed for layout params but not attached. addExpandedPage
        // attaches the page on the next line.
        View view = LayoutInflater.from(this.context.bigLayout.getContext()).inflate(R.layout.layout_notch_big_incoming_other_call, this.context.expandedContainer, false);
        CallLayoutHolder bigNativeCallViews2 = new CallLayoutHolder(view, 1);
        this.context.addExpandedPage((FlexibleRelativeLayout) bigNativeCallViews2.root);
        this.state.bindExpandedView(layoutType, (FlexibleRelativeLayout) bigNativeCallViews2.root);
        // Binding comes before the visibility change, so the slot already owns the page when it
        // records GONE.
        this.state.setExpandedVisibility(layoutType, View.GONE);
        this.incomingPage = bigNativeCallViews2;
        return bigNativeCallViews2;
    }

    @Override
    public final void close() {
        checkMainThread();
        // A repeated close returns here. The flag is set before teardown, so any ensure call made
        // during teardown throws.
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.ongoingCutCard.setOnClickListener(null);
        this.ongoingCutIcon.setOnClickListener(null);
        this.ongoingLottie.pauseAnimation();
        CallLayoutHolder bigNativeCallViews = this.incomingPage;
        // Clears the transition listener, the end action, the running animation and every click,
        // touch and long-click listener before detaching, so none of them can fire on a removed
        // page.
        if (bigNativeCallViews != null) {
            ((MotionLayout) bigNativeCallViews.motionLayout).setTransitionListener(null);
            ((FlexibleRelativeLayout) bigNativeCallViews.root).animate().withEndAction(null).cancel();
            ((FlexibleRelativeLayout) bigNativeCallViews.root).setOnClickListener(null);
            ((FlexibleRelativeLayout) bigNativeCallViews.root).setOnTouchListener(null);
            ((View) bigNativeCallViews.background).setOnClickListener(null);
            ((View) bigNativeCallViews.background).setOnTouchListener(null);
            ((View) bigNativeCallViews.background).setOnLongClickListener(null);
            ((View) bigNativeCallViews.primaryButton).setOnClickListener(null);
            ((View) bigNativeCallViews.secondaryButton).setOnClickListener(null);
            detachView(LayoutType.INCOMING_OTHER_CALL, (FlexibleRelativeLayout) this.incomingPage.root);
            this.incomingPage = null;
        }
        // Applies the same teardown to the ongoing page, which has a single action button instead
        // of two.
        CallNotchViews bigNativeCallViews2 = this.ongoingPage;
        if (bigNativeCallViews2 != null) {
            bigNativeCallViews2.motionLayout.setTransitionListener(null);
            bigNativeCallViews2.layout.animate().withEndAction(null).cancel();
            bigNativeCallViews2.layout.setOnClickListener(null);
            bigNativeCallViews2.layout.setOnTouchListener(null);
            bigNativeCallViews2.background.setOnClickListener(null);
            bigNativeCallViews2.background.setOnTouchListener(null);
            bigNativeCallViews2.background.setOnLongClickListener(null);
            bigNativeCallViews2.actionButton.setOnClickListener(null);
            detachView(LayoutType.ONGOING_OTHER_CALL, this.ongoingPage.layout);
            this.ongoingPage = null;
        }
    }

    /**
     * Works the same way as ensureIncomingPage, but for the ONGOING_OTHER_CALL slot and layout.
     */
    public final CallNotchViews ensureOngoingPage() {
        checkNotClosed();
        CallNotchViews bigNativeCallViews = this.ongoingPage;
        if (bigNativeCallViews != null) {
            return bigNativeCallViews;
        }
        ViewVisibilityOwner viewCoordinator = this.state;
        LayoutType layoutType = LayoutType.ONGOING_OTHER_CALL;
        if (viewCoordinator.expandedSlot(layoutType).view != null) {
            throw new IllegalStateException("Native ongoing page already has an owner");
        }
        View view = LayoutInflater.from(this.context.bigLayout.getContext()).inflate(R.layout.layout_notch_big_ongoing_other_call, this.context.expandedContainer, false);
        CallNotchViews bigNativeCallViews2 = new CallNotchViews(view, 1);
        this.context.addExpandedPage(bigNativeCallViews2.layout);
        this.state.bindExpandedView(layoutType, bigNativeCallViews2.layout);
        this.state.setExpandedVisibility(layoutType, View.GONE);
        this.ongoingPage = bigNativeCallViews2;
        return bigNativeCallViews2;
    }

    /**
     * Both ensure methods call this first. It checks the thread before the closed flag.
     */
    public final void checkNotClosed() {
        checkMainThread();
        if (this.closed) {
            throw new IllegalStateException("Native call handles closed");
        }
    }
}
