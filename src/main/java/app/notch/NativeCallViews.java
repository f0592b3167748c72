/*
 * Binds a call overlay's small incoming and ongoing layouts and their child views once, at
 * construction, and inflates the expanded incoming and ongoing pages only when they are first
 * asked for. Each page is added to the host's expanded container and registered, hidden, in the
 * owner registry. close() detaches listeners, stops animations and releases both pages, and after
 * that the ensure methods throw. The constructor, close() and both ensure methods check that they
 * run on the main thread.
 */
package app.notch;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.Objects;

// Owns the native-call Small view lookups and lazy Expanded page construction.
public final class NativeCallViews implements AutoCloseable {
    public final NotchViews layoutHost;
    public final ViewVisibilityOwner ownerRegistry;
    public final ImageView smallIncomingIcon;
    public final TextView smallIncomingText;
    public final TextView smallIncomingTitle;
    public final View ongoingCutCard;
    public final ImageView ongoingCutIcon;
    public final TextView ongoingDuration;
    public final LottieAnimationView ongoingAnimation;
    public CallNotchViews incomingPage;
    public CallLayoutHolder ongoingPage;
    /**
     * Set once by close(). After that, checkNotClosed makes both ensure methods throw instead of
     * building pages.
     */
    public boolean closed;

    public NativeCallViews(NativeScene context) {
        checkMainThread();
        this.layoutHost = Objects.requireNonNull(context).views;
        this.ownerRegistry = context.state;
        FlexibleRelativeLayout incomingLayout = findViewOfType(
                layoutHost.realSmallLayout, R.id.relSmallIncomingSystemCallLayout, FlexibleRelativeLayout.class
        );
        FlexibleRelativeLayout ongoingLayout = findViewOfType(
                layoutHost.realSmallLayout, R.id.relSmallOngoingSystemCallLayout, FlexibleRelativeLayout.class
        );
        // The registry must already hold these exact small layouts for both call types. A
        // different or unbound view means the registry and the layout disagree, so construction
        // fails rather than driving the wrong views.
        if (ownerRegistry.smallSlot(NotchLayoutType.INCOMING_SYSTEM_CALL).view != incomingLayout
                || ownerRegistry.smallSlot(NotchLayoutType.ONGOING_SYSTEM_CALL).view != ongoingLayout) {
            throw new IllegalStateException("Actual native call Small registration mismatch");
        }
        // Each lookup below makes the constructor fail if the ID is absent or has another type, so
        // these fields are never null after construction.
        smallIncomingIcon = findViewOfType(
                incomingLayout, R.id.imgSmallIncomingSystemContactIcon, ImageView.class
        );
        smallIncomingText = findViewOfType(incomingLayout, R.id.txtTextSmallIncomingSystemCall, TextView.class);
        smallIncomingTitle = findViewOfType(incomingLayout, R.id.txtTitleSmallIncomingSystemCall, TextView.class);
        ongoingCutCard = findViewOfType(ongoingLayout, R.id.cardLeftTelyCallCutIcon, View.class);
        ongoingCutIcon = findViewOfType(ongoingLayout, R.id.imgLeftTelyCallCutIcon, ImageView.class);
        ongoingDuration = findViewOfType(ongoingLayout, R.id.txtTelyCallDuration, TextView.class);
        findViewOfType(ongoingLayout, R.id.dialTelyCallIc, ImageView.class);
        ongoingAnimation = findViewOfType(
                ongoingLayout, R.id.lottieCallRunn, LottieAnimationView.class
        );
    }

    /**
     * A missing ID and a wrong type both throw, because isInstance is false for null. The message
     * carries the numeric view ID.
     */
    public static <T extends View> T findViewOfType(View parent, int viewId, Class<T> viewType) {
        View view = parent.findViewById(viewId);
        if (!viewType.isInstance(view)) {
            throw new IllegalStateException(StringFormatter.concat(viewId, "Missing actual native call ID/type: "));
        }
        return viewType.cast(view);
    }

    public final CallNotchViews ensureIncomingPage() {
        checkNotClosed();
        // Repeat calls return the cached page, so each instance inflates this page at most once.
        if (incomingPage != null) return incomingPage;
        // With nothing cached here, a view already bound to this expanded slot belongs to another
        // holder, and a second page would take its slot.
        if (ownerRegistry.expandedSlot(LayoutType.INCOMING_SYSTEM_CALL).view != null) {
            throw new IllegalStateException("Native incoming page already has an owner");
        }
        // The container is passed only to supply layout params, and the view is not attached.
        // addExpandedPage below is where it joins the hierarchy.
        View root = LayoutInflater.from(layoutHost.bigLayout.getContext()).inflate(
                R.layout.layout_notch_big_incoming_system_call,
                layoutHost.expandedContainer, false
        );
        CallNotchViews page = new CallNotchViews(root, 0);
        layoutHost.addExpandedPage(page.layout);
        ownerRegistry.bindExpandedView(LayoutType.INCOMING_SYSTEM_CALL, page.layout);
        // The new page starts hidden. The cache field is set only after registration has
        // succeeded.
        ownerRegistry.setExpandedVisibility(LayoutType.INCOMING_SYSTEM_CALL, View.GONE);
        incomingPage = page;
        return page;
    }

    public final CallLayoutHolder ensureOngoingPage() {
        checkNotClosed();
        if (ongoingPage != null) return ongoingPage;
        // The same ownership rule as for the incoming page applies: a view already bound to this
        // slot means another holder owns it.
        if (ownerRegistry.expandedSlot(LayoutType.ONGOING_SYSTEM_CALL).view != null) {
            throw new IllegalStateException("Native ongoing page already has an owner");
        }
        View root = LayoutInflater.from(layoutHost.bigLayout.getContext()).inflate(
                R.layout.layout_notch_big_ongoing_system_call,
                layoutHost.expandedContainer, false
        );
        CallLayoutHolder page = new CallLayoutHolder(root, 0);
        layoutHost.addExpandedPage((FlexibleRelativeLayout) page.root);
        ownerRegistry.bindExpandedView(LayoutType.ONGOING_SYSTEM_CALL, (FlexibleRelativeLayout) page.root);
        ownerRegistry.setExpandedVisibility(LayoutType.ONGOING_SYSTEM_CALL, View.GONE);
        ongoingPage = page;
        return page;
    }

    /**
     * The registry slot is unbound only while it still points at this view, so a newer owner of
     * the slot is left alone. The view is removed from the container only if the container is its
     * current parent.
     */
    public final void releaseView(LayoutType layoutType, View view) {
        if (ownerRegistry.expandedSlot(layoutType).view == view) {
            view.setVisibility(View.GONE);
            ownerRegistry.setExpandedVisibility(layoutType, View.GONE);
            ownerRegistry.bindExpandedView(layoutType, null);
        }
        if (view.getParent() == layoutHost.expandedContainer) {
            layoutHost.expandedContainer.removeView(view);
        }
    }

    @Override
    public void close() {
        checkMainThread();
        // Repeated calls do nothing.
        if (closed) return;
        closed = true;
        ongoingCutCard.setOnClickListener(null);
        ongoingCutIcon.setOnClickListener(null);
        ongoingAnimation.pauseAnimation();
        if (incomingPage != null) {
            incomingPage.motionLayout.setTransitionListener(null);
            // The end action is cleared before cancel so that a pending animation cannot run its
            // callback on a page that is being released.
            incomingPage.layout.animate().withEndAction(null).cancel();
            incomingPage.layout.setOnClickListener(null);
            incomingPage.background.setOnClickListener(null);
            incomingPage.background.setOnTouchListener(null);
            incomingPage.actionButton.setOnClickListener(null);
            incomingPage.extraView.setOnClickListener(null);
            // The cached reference is dropped after release, so this holder no longer keeps the
            // detached page.
            releaseView(LayoutType.INCOMING_SYSTEM_CALL, incomingPage.layout); incomingPage = null;
        }
        if (ongoingPage != null) {
            ((MotionLayout) ongoingPage.motionLayout).setTransitionListener(null);
            View layout = (FlexibleRelativeLayout) ongoingPage.root;
            layout.animate().withEndAction(null).cancel();
            layout.setOnClickListener(null);
            View background = (View) ongoingPage.background;
            background.setOnClickListener(null);
            background.setOnTouchListener(null);
            ((View) ongoingPage.primaryButton).setOnClickListener(null);
            ((View) ongoingPage.secondaryButton).setOnClickListener(null);
            releaseView(LayoutType.ONGOING_SYSTEM_CALL, (FlexibleRelativeLayout) ongoingPage.root); ongoingPage = null;
        }
    }

    /**
     * Gate for the ensure methods: it checks the thread first and then the closed flag.
     */
    public final void checkNotClosed() {
        checkMainThread();
        if (closed) throw new IllegalStateException("Native call handles closed");
    }

    public static void checkMainThread() {
        // Looper.myLooper() returns null on a thread without a looper, so such a thread also fails
        // this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Native call views require Main");
        }
    }
}
