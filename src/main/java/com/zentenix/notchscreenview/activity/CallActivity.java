/*
 * Hosts the call feature page behind a membership check. checkFeatureAllowed runs on create, new
 * intent and resume. It records and queries the capability, then either allows the page, launches
 * the permission flow and finishes, or shows an unavailable notice. Once the page is attached,
 * PageManager gets resume and pause events, and callController handles activity results with
 * request code 1111.
 */
package com.zentenix.notchscreenview.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.telrevia.cook.R;

import app.notch.ActivityPolicy;
import app.notch.AppSupport;
import app.notch.BaseActivity;
import app.notch.CapabilityInfo;
import app.notch.ClickDispatcher5;
import app.notch.CookUtils;
import app.notch.DeferredAction;
import app.notch.FeatureRoute;
import app.notch.PageManager;

public final class CallActivity extends BaseActivity {
    public static long lastBackPressTime;
    public static final int DEFAULT_STATE;
    public boolean featureEnabled;
    public boolean pageAttached;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted one second after each allowed resume on a single manufacturer only. onPause and
     * onDestroy remove every pending callback on handler, so it never runs after the activity
     * pauses.
     */
    public final DeferredAction xiaomiFixRunnable = new DeferredAction(this, 4);
    public FeatureRoute callController;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        } catch (Exception ignored) {}
        // Created before the feature check so it exists even when onCreate returns early, which
        // onActivityResult and onDestroy rely on.
        callController = new FeatureRoute(this, 0);
        if (!checkFeatureAllowed()) return;
        setContentView(new FrameLayout(this));
        if (!PageManager.openPage(this, "feature.calls"))
            throw new IllegalStateException("Original Call page did not attach");
        View back = findViewById(R.id.backButton);
        if (back == null) throw new IllegalStateException("Original Call back control missing");
        back.setOnClickListener(new ClickDispatcher5(this, 2));
        pageAttached = true;

    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it, then re-checks access before
        // telling PageManager the page is active again.
        setIntent(intent);
        if (pageAttached && checkFeatureAllowed()) PageManager.onActivityResumed(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pageAttached && checkFeatureAllowed()) {
            PageManager.onActivityResumed(this);
            if ("Xiaomi".equals(Build.MANUFACTURER)) handler.postDelayed(xiaomiFixRunnable, 1000);
        }
    }

    @Override
    public final void onPause() {
        handler.removeCallbacksAndMessages(null);
        PageManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        pageAttached = false;
        featureEnabled = false;
        handler.removeCallbacksAndMessages(null);
        PageManager.releaseActivity(this);
        if (callController != null) callController.close();
        callController = null;
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FeatureRoute controller = callController;
        if (controller == null || requestCode != 1111)
            return;
        // Returns to the feature only if the controller's owner is alive and AppSupport reports
        // the notification service enabled for it.
        if (controller.isActivityAlive() && AppSupport.isNotifServiceEnabled((Activity) controller.owner))
            controller.returnToFeature();
    }

    @Override
    public final void onBackPressed() {
        // Ignores back presses within 2000 ms of lastBackPressTime. For example, 10000 stored and
        // 11500 now gives 1500, so nothing happens; a stored 0 disables the window.
        if (lastBackPressTime > 0 && SystemClock.elapsedRealtime() - lastBackPressTime < 2000)
            return;
        // PageManager consumes the press while it handles back and still has pages; otherwise the
        // activity closes.
        if (PageManager.shouldHandleBack(this) && PageManager.hasPages(this)) return;
        finish();
    }

    public final boolean checkFeatureAllowed() {
        boolean allowed = false;
        if (!isFinishing() && !isDestroyed()) {
            CookUtils.recordCapabilityObservation(this, "feature.call");
            CapabilityInfo info = CookUtils.queryMembershipStatus(this, "feature.call");
            // All three must hold: state equal to 2, level at least requiredLevel, and the reply
            // naming "feature.call". For example, level 1 with requiredLevel 2 is refused.
            boolean authorized = info.state == 2 && info.level >= info.requiredLevel
                    && "feature.call".equals(info.feature);
            // Readiness is checked first, so a not-ready activity goes to the permission flow and
            // finishes even when authorized. A ready, unauthorized one gets the notice and stays
            // open.
            if (!ActivityPolicy.isActivityReady(this)) {
                FeatureRoute.launchCallPermission(this, "cook_feature_gate", false);
                finish();
            } else if (authorized) allowed = true;
            else FeatureRoute.showCallUnavailable(this);
        }
        // Written on every call, so a finishing or destroyed activity always ends with
        // featureEnabled false.
        featureEnabled = allowed;
        return allowed;
    }
}
