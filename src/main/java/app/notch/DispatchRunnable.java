/*
 * One Runnable type whose run picks a job by caseIndex and casts target to the type that job
 * expects, so a single class serves many unrelated deferred tasks. Whoever builds it decides which
 * index goes with which target type, and a mismatched pair fails with a ClassCastException when it
 * runs. The jobs include lifecycle bookkeeping, the splash-screen launch, side-sheet settling,
 * scroller resets and layout passes. Each call reads both fields only once and returns after a
 * single job.
 */
package app.notch;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.zentenix.notchscreenview.activity.DynamicInfoActivity;
import com.zentenix.notchscreenview.activity.SplashActivity;
import com.zentenix.notchscreenview.customClockViews.StandByAnalogCalender;
import com.zentenix.notchscreenview.customClockViews.StandByScroller;
import com.zentenix.notchscreenview.customviews.SnapHorizontalScrollView;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.telrevia.cook.feature.home.MainActivity;
import androidx.lifecycle.Lifecycle;

public final class DispatchRunnable implements Runnable {
    public final int caseIndex;
    public final Object target;

    /**
     * The argument order is target then index, the reverse of the field order.
     */
    public DispatchRunnable(Object target, int index) {
        this.caseIndex = index;
        this.target = target;
    }

    @Override
    public final void run() {
        int index = this.caseIndex;
        Object target = this.target;
        switch (index) {
            case 0:
                ((DeferredTask) target).run();
                return;
            case 1:
                AuthorityNode authorityNode = (AuthorityNode) target;
                Api33Impl viewDispatcher = (Api33Impl) authorityNode.first;
                // Nothing is dispatched when the first slot holds no Api33Impl; otherwise the host
                // window and the view are passed along with true.
                if (viewDispatcher != null) {
                    viewDispatcher.dispatch((HostWindow) authorityNode.second, (View) authorityNode.third, true);
                    return;
                }
                return;
            case 2:
                AppLifecycleOwner appLifecycleOwner = (AppLifecycleOwner) target;
                Preconditions.checkParameterNonNull(appLifecycleOwner, "this$0");
                androidx.lifecycle.LifecycleRegistry registry = appLifecycleOwner.registry;
                // ON_STOP also needs firstResume, so it follows a pause from this run or an
                // earlier one: resumedCount 0 and visibleCount 0 send ON_PAUSE then ON_STOP in one
                // run, while resumedCount 1 and visibleCount 0 send ON_STOP only if firstResume
                // was already true.
                if (appLifecycleOwner.resumedCount == 0) {
                    appLifecycleOwner.firstResume = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (appLifecycleOwner.visibleCount == 0 && appLifecycleOwner.firstResume) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    appLifecycleOwner.pendingStop = true;
                    return;
                }
                return;
            case 3:
                ((CircularLayout) target).initViews();
                return;
            case 4:
                // The target pairs a side sheet with the state it is settling to. Once the sheet
                // is still settling, it is moved to that state through the public setState, which
                // finishes the slide (or records the state when the sheet is already there).
                android.util.Pair sheetSettler = (android.util.Pair) target;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) sheetSettler.first;
                if (sideSheetBehavior.getState() == SideSheetBehavior.STATE_SETTLING) {
                    sideSheetBehavior.setState((Integer) sheetSettler.second);
                    return;
                }
                return;
            case 5:
                ((SnapHorizontalScrollView) target).pendingRelayout = false;
                return;
            case 6:
                SplashActivity splashActivity = (SplashActivity) target;
                // launchQueued is cleared whether or not the checks below let this run go on.
                splashActivity.launchQueued = false;
                if (splashActivity.resumed && !splashActivity.launched && !splashActivity.isFinishing() && !splashActivity.isDestroyed()) {
                    int stage = splashActivity.stage;
                    // Stage 1 only moves to stage 2 with a 250 ms delay and runs the stage logic
                    // again; the launch happens on a later run in stage 2, which repeats the
                    // lifecycle checks.
                    if (stage == 1) {
                        splashActivity.stage = 2;
                        splashActivity.delayMs = 250L;
                        splashActivity.runStage();
                        return;
                    }
                    if (stage == 2 && !splashActivity.launched && splashActivity.resumed && !splashActivity.isFinishing() && !splashActivity.isDestroyed()) {
                        // launched is set first so another queued run cannot start a second
                        // activity; both stage tasks are removed and any connection dialog is
                        // dismissed.
                        splashActivity.launched = true;
                        Handler handler = splashActivity.handler;
                        handler.removeCallbacks(splashActivity.stageOneTask);
                        handler.removeCallbacks(splashActivity.stageTwoTask);
                        AlertDialog connectionDialog = splashActivity.connectionDialog;
                        if (connectionDialog != null) {
                            connectionDialog.dismiss();
                        }
                        DimenUtils.prepareWindow(splashActivity);
                        LiveConfig appDetails = RenderHelper.getAppDetails(splashActivity);
                        // MainActivity opens when app details exist with a status other than "1",
                        // or when the stored isStepShown flag is true; otherwise
                        // DynamicInfoActivity opens with wantNext set. For example, null details
                        // with isStepShown false lead to DynamicInfoActivity.
                        splashActivity.startActivity(((appDetails != null && !"1".equals(appDetails.getStatus())) || ContextHelper.storageContext(splashActivity).getSharedPreferences("mySmartPreference", 4).getBoolean("isStepShown", false)) ? new Intent(splashActivity, (Class<?>) MainActivity.class) : new Intent(splashActivity, (Class<?>) DynamicInfoActivity.class).putExtra("wantNext", true));
                        // The splash screen finishes right after starting the next one.
                        splashActivity.finish();
                        return;
                    }
                    return;
                }
                return;
            case 7:
                // Reading the static field makes sure the class is initialised.
                int zero = StandByAnalogCalender.zero;
                ((StandByAnalogCalender) target).scheduleMidnightRefresh();
                return;
            case 8:
                StandByScroller standByScroller = (StandByScroller) target;
                // With snapping on, the drag flag and both offsets go back to zero; otherwise the
                // scroller animates to the pending offset it still holds.
                if (standByScroller.snapEnabled) {
                    standByScroller.dragging = false;
                    standByScroller.pageOffset = 0;
                    standByScroller.pendingOffset = 0;
                    return;
                } else {
                    standByScroller.animateTo(standByScroller.pendingOffset);
                    return;
                }
            case 9:
                ((TextInputLayout) target).getEditText().requestLayout();
                return;
            case 11:
                // A music artwork composite is done (BackgroundTaskCallable kind 1): the step
                // ends now if it was retired meanwhile.
                ((AsyncTaskHolder) target).execute();
                return;
            default:
                // Any other caseIndex lands here, so target must be a
                // TextRoundCornerProgressBar.
                // onGlobalLayout places the progress text inside or outside the bar.
                ((TextRoundCornerProgressBar) target).onGlobalLayout();
                return;
        }
    }
}
