/*
 * Hosts the live alerts page behind a membership credential and a session token.
 * checkFeatureAllowed runs on create, new intent and resume. It decides featureEnabled, captures
 * SettingsHelper.generation into sessionToken and returns isSessionValid, so the page stays usable
 * only while that token is even and unchanged. PageManager attaches the page and receives
 * lifecycle events once pageAttached is set.
 */
package com.zentenix.notchscreenview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telrevia.cook.R;

import java.util.concurrent.atomic.AtomicLongArray;

import app.notch.ActivityPolicy;
import app.notch.BaseActivity;
import app.notch.ClickDispatcher5;
import app.notch.MembershipGuard;
import app.notch.PageManager;
import app.notch.SettingsHelper;

public final class LiveAlertsActivity extends BaseActivity {
    public static final int DEFAULT_STATE;
    public boolean featureEnabled;
    /**
     * Snapshot of SettingsHelper.generation taken at the last check, compared with the live value
     * in isSessionValid.
     */
    public long sessionToken;
    public boolean pageAttached;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkFeatureAllowed()) return;
        setContentView(new FrameLayout(this));
        if (!PageManager.openPage(this, "feature.live_alerts"))
            throw new IllegalStateException("Original Live Alerts page did not attach");
        View back = findViewById(R.id.backButton);
        if (back == null) throw new IllegalStateException("Actual Live Alerts back control missing");
        back.setOnClickListener(new ClickDispatcher5(this, 24));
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
        super.onDestroy();
    }

    public final boolean checkFeatureAllowed() {
        boolean allowed = false;
        if (ActivityPolicy.isActivityActive(this)) {
            boolean credentialValid = MembershipGuard.hasValidCredential(this, "feature.live_alert");
            // Readiness wins: a not-ready activity launches the permission flow and finishes even
            // with a valid credential. A ready one without a credential shows a long toast and
            // finishes.
            if (!ActivityPolicy.isActivityReady(this)) {
                ActivityPolicy.launchLiveAlertsPermission(this);
                finish();
            } else if (credentialValid) {
                allowed = true;
            } else {
                Toast.makeText(this, "会员功能凭证暂时不可用，请从首页重试", Toast.LENGTH_LONG).show();
                finish();
            }
        }
        featureEnabled = allowed;
        AtomicLongArray counters = SettingsHelper.counters;
        // Captured even when access was refused, but isSessionValid still returns false then
        // because featureEnabled is false.
        sessionToken = SettingsHelper.generation.get();
        return isSessionValid();
    }

    // Valid while the captured token is even and still matches the current generation
    public final boolean isSessionValid() {
        if (featureEnabled) {
            long token = sessionToken;
            // The low bit must be zero: a token of 6 passes and 7 fails. A token of 6 then fails
            // once the generation moves on, say to 8.
            if ((1L & token) == 0L) {
                AtomicLongArray counters = SettingsHelper.counters;
                // Also false once the activity is finishing or destroyed, as after the finish
                // calls in checkFeatureAllowed.
                if (token == SettingsHelper.generation.get() && !isFinishing() && !isDestroyed()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onBackPressed() {
        if (PageManager.shouldHandleBack(this) && PageManager.hasPages(this)) return;
        finish();
    }
}
