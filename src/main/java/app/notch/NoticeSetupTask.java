package app.notch;

import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView;
import com.telrevia.cook.R;

public final class NoticeSetupTask implements Runnable {
    public final int mode;
    public final NoticePanel host;
    public final MainThreadSubscriber callbacks;

    public NoticeSetupTask(NoticePanel panel, MainThreadSubscriber callbacks, int mode) {
        this.mode = mode;
        this.host = panel;
        this.callbacks = callbacks;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                NoticePanel panel = this.host;
                MainThreadSubscriber callbacks = this.callbacks;
                // A hidden panel ends the chain with a null error before anything is inflated.
                if (panel.hidden) {
                    callbacks.onError(null);
                    return;
                }
                // Views are built only while the container is still null, so running this step
                // again reuses them and only resubscribes.
                if (panel.container == null) {
                    MusicController music = panel.host;
                    LayoutInflater inflater = LayoutInflater.from(music.host.views.emptySmallLayout.getContext());
                    boolean welcome = panel.welcome;
                    // The welcome flag selects every layout and view id below. With welcome false,
                    // layout_notch_big_expiry is inflated, and its root must have id layoutExpiry
                    // or the step throws.
                    int layout = welcome ? R.layout.layout_notch_big_welcome : R.layout.layout_notch_big_expiry;
                    NativeScene scene = (NativeScene) music.host;
                    // The layout is inflated against the expanded container for its layout
                    // parameters but is not attached; it is added later through addExpandedPage.
                    panel.container = (RelativeLayout) inflater.inflate(layout, scene.views.expandedContainer, false);
                    if (panel.container.getId() != (welcome ? R.id.layoutWelcome : R.id.layoutExpiry)) {
                        throw new IllegalStateException("Actual notice layout required");
                    }
                    panel.motionLayout = (MotionLayout) panel.findViewOrThrow(welcome ? R.id.welcomeMotionLayout : R.id.expryMotionLayout);
                    panel.hiddenView = panel.findViewOrThrow(welcome ? R.id.visibleWelcomeLayout : R.id.visibleExpryLayout);
                    panel.swipeArea = panel.findViewOrThrow(welcome ? R.id.bgWelcomeLayout : R.id.bgExpryLayout);
                    panel.closeButton = panel.findViewOrThrow(welcome ? R.id.imgCloseWelcome : R.id.imgCloseExpiry);
                    panel.actionButton = panel.findViewOrThrow(welcome ? R.id.linWelcomeCustomizeButton : R.id.layTrialExpireWatchAd);
                    panel.animation = (LottieAnimationView) panel.findViewOrThrow(welcome ? R.id.lottieWelcome : R.id.lottieTrialExpire);
                    // These four texts and the dismiss button are looked up only for the expiry
                    // layout; each text that is a MyLanguageTextView gets setResId(0) before being
                    // stored on the panel.
                    if (!welcome) {
                        TextView title = (TextView) panel.findViewOrThrow(R.id.txtExpiryLayTitle);
                        if (title instanceof MyLanguageTextView) ((MyLanguageTextView) title).setResId(0);
                        panel.titleText = title;
                        TextView description = (TextView) panel.findViewOrThrow(R.id.txtExpiryLayDescription);
                        if (description instanceof MyLanguageTextView) ((MyLanguageTextView) description).setResId(0);
                        panel.bodyText = description;
                        TextView expiryAction = (TextView) panel.findViewOrThrow(R.id.txtTrialExpireAction);
                        if (expiryAction instanceof MyLanguageTextView) ((MyLanguageTextView) expiryAction).setResId(0);
                        panel.detailText = expiryAction;
                        TextView unlockAction = (TextView) panel.findViewOrThrow(R.id.txtUnlockAction);
                        if (unlockAction instanceof MyLanguageTextView) ((MyLanguageTextView) unlockAction).setResId(0);
                        panel.extraText = unlockAction;
                        panel.dismissButton = panel.findViewOrThrow(R.id.layUnlockButton);
                    }
                    if (welcome) {
                        // Hardware rendering is set only for the welcome animation; the expiry
                        // animation keeps its default render mode.
                        panel.animation.setRenderMode(com.airbnb.lottie.RenderMode.HARDWARE);
                    }
                    scene.views.addExpandedPage(panel.container);
                    RelativeLayout container = panel.container;
                    LayoutType type = panel.noticeType;
                    ViewVisibilityOwner visibility = scene.state;
                    // The new page is bound under the panel's notice type and starts as GONE, so
                    // it stays hidden until a later step changes its visibility.
                    visibility.bindExpandedView(type, container);
                    visibility.setExpandedVisibility(type, View.GONE);
                    RelativeLayout frame = panel.container;
                    View closeButton = panel.closeButton;
                    NotificationSession session = scene.session;
                    session.getClass();
                    // requireMainThread is checked before the frame and close button are
                    // registered with the session's action handler.
                    NotificationSession.requireMainThread();
                    session.actionHandler.registerAppearance(frame, closeButton);
                    IslandAnimationController controller = session.getAnimationController();
                    Handler handler = music.handler;
                    Defaults episodeType = welcome ? Defaults.WELCOME : Defaults.EXPIRY;
                    NativeWindowOwner appWindow = scene.config;
                    // The corner-radius controller is built from the window config, scene,
                    // animation controller and handler, tagged WELCOME or EXPIRY, and then bound
                    // to the container, hidden view and motion layout.
                    panel.resource = new CornerRadiusController(appWindow, scene, controller, handler, episodeType, panel);
                    panel.resource.bindExpandedViews(panel.container, panel.hiddenView, panel.motionLayout, new DimenSupplier2(panel, 3));
                }
                callbacks.subscribeActual(new ChainedRequestFactory(panel, callbacks, 4), new SetupStepConsumer(panel, callbacks, 1));
                return;
            case 1:
                NoticePanel panel1 = this.host;
                panel1.host.host.state.setExpandedVisibility(panel1.noticeType, View.GONE);
                // endTime records elapsedRealtime at the moment the notice is set to GONE.
                panel1.endTime = SystemClock.elapsedRealtime();
                MainThreadSubscriber callbacks1 = this.callbacks;
                // The page is stored in pending before runSafely is called on it.
                panel1.pending = panel1.resource.newPageFor(false, new ResultHandler(callbacks1, 1));
                panel1.pending.runSafely(new ViewStateTask(panel1, 3));
                return;
            default:
                NoticePanel panel2 = this.host;
                MainThreadSubscriber callbacks2 = this.callbacks;
                // Expiry notices stop with a null error when isModeAllowed(false) returns false;
                // welcome notices skip this check.
                if (!panel2.welcome && !panel2.host.host.config.isModeAllowed(false)) {
                    callbacks2.onError(null);
                    return;
                }
                IslandAnimationController controller1 = panel2.host.host.session.getAnimationController();
                Boolean value = controller1.islandEnabled;
                // islandEnabled has three states. False ends the chain with a null error, and true
                // subscribes the next step at once. Null means not yet known, so an
                // ActionDispatcher is submitted to the executor and its result goes to
                // SetupStepConsumer mode 2.
                if (value != null) {
                    if (!value) {
                        callbacks2.onError(null);
                    } else {
                        callbacks2.subscribeActual(new ChainedRequestFactory(panel2, callbacks2, 3), new SetupStepConsumer(panel2, callbacks2, 0));
                    }
                    return;
                }
                callbacks2.submitToExecutor(new ActionDispatcher(panel2, 5, controller1), new SetupStepConsumer(panel2, callbacks2, 2));
                return;
        }
    }
}
