/*
 * Hosts the music feature page behind a membership gate. checkFeatureAllowed records and queries
 * the capability for "feature.music", then allows the page, launches the music permission flow and
 * finishes, or shows an unavailable notice. It runs on create, new intent and resume. PageManager
 * attaches the page and receives lifecycle events, and musicController handles results for request
 * code 1111.
 */
package com.zentenix.notchscreenview.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import app.notch.FeatureRoute;
import app.notch.PageManager;

public final class MusicActivity extends BaseActivity {
    public static long lastBackPressTime;
    public static final int DEFAULT_STATE;
    public boolean featureEnabled;
    public FeatureRoute musicController;
    public boolean pageAttached;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        } catch (Exception ignored) {}
        // Built before the gate so it exists for onActivityResult and is closed in onDestroy even
        // when onCreate returns early.
        musicController = new FeatureRoute(this, 3);
        if (!checkFeatureAllowed()) return;
        setContentView(new FrameLayout(this));
        if (!PageManager.openPage(this, "feature.music"))
            throw new IllegalStateException("Original Music page did not attach");
        View back = findViewById(R.id.backButton);
        if (back == null) throw new IllegalStateException("Original Music back control missing");
        back.setOnClickListener(new ClickDispatcher5(this, 26));
        pageAttached = true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (pageAttached && checkFeatureAllowed()) PageManager.onActivityResumed(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pageAttached && checkFeatureAllowed()) PageManager.onActivityResumed(this);
    }

    @Override
    public final void onPause() {
        PageManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        pageAttached = false;
        featureEnabled = false;
        PageManager.releaseActivity(this);
        if (musicController != null) musicController.close();
        musicController = null;
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FeatureRoute controller = musicController;
        // Skips results with other request codes and results that arrive while the controller has
        // no listener.
        if (controller == null || requestCode != 1111
                || controller.listener == null) return;
        // On success the controller returns to the feature and then unregisters its music
        // observer, in that order.
        if (controller.isActivityAlive() && AppSupport.isNotifServiceEnabled((Activity) controller.owner)) {
            controller.returnToFeature();
            controller.unregisterMusicObserver();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back presses within 2000 ms of lastBackPressTime are ignored. For example, 5000 stored
        // and 6200 now gives 1200, so nothing happens.
        if (SystemClock.elapsedRealtime() - lastBackPressTime < 2000) return;
        // PageManager consumes back while it handles it and has pages; otherwise the activity
        // finishes.
        if (PageManager.shouldHandleBack(this) && PageManager.hasPages(this)) return;
        finish();
    }

    public final boolean checkFeatureAllowed() {
        boolean allowed = false;
        if (!isFinishing() && !isDestroyed()) {
            CookUtils.recordCapabilityObservation(this, "feature.music");
            CapabilityInfo info = CookUtils.queryMembershipStatus(this, "feature.music");
            // State 2, level at least requiredLevel and the name "feature.music" are all required,
            // so a reply naming another feature is refused at any level.
            boolean authorized = info.state == 2 && info.level >= info.requiredLevel
                    && "feature.music".equals(info.feature);
            // Checked before authorization, so a not-ready activity goes to the permission flow
            // and finishes regardless. A ready, unauthorized one only gets the notice and is not
            // finished here.
            if (!ActivityPolicy.isActivityReady(this)) {
                FeatureRoute.launchMusicPermission(this, "cook_feature_gate");
                finish();
            } else if (authorized) allowed = true;
            else FeatureRoute.showMusicUnavailable(this);
        }
        // Set on every call, so a finishing or destroyed activity leaves it false.
        featureEnabled = allowed;
        return allowed;
    }
}
