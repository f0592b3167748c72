/*
 * Hosts the "feature.weather" page in a bare FrameLayout while verifyAccess allows it.
 * verifyAccess runs on create, new intent and resume; it records a capability observation, then
 * either permits the page, requests the weather permission and finishes, or toasts and finishes.
 * Its result also requires the commit counter to be even and unchanged since the check.
 * PageManager is told of resume, pause and release in step with the lifecycle.
 */
package com.zentenix.notchscreenview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telrevia.cook.R;

import app.notch.BaseActivity;
import app.notch.CapabilityInfo;
import app.notch.ClickDispatcher5;
import app.notch.CookUtils;
import app.notch.EditorCommit;
import app.notch.ActivityPolicy;
import app.notch.FpsPicker;
import app.notch.PageManager;

public final class WeatherActivity extends BaseActivity {
    public FpsPicker returnGate;
    public boolean resumed;
    public boolean gateOpen;
    public long lastCheckedTicket;
    public static final int NO_RETURN_CODE = 0;

    @SuppressWarnings("deprecation")
    @Override
    public final void onBackPressed() {
        // When PageManager wants back and has pages, this method does nothing; otherwise the
        // activity finishes.
        if (!(PageManager.shouldHandleBack(this) && PageManager.hasPages(this)))
            finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnGate = new FpsPicker(3);
        returnGate.activity = this;
        // On denial the content is never set and resumed stays false, so onResume and onNewIntent
        // skip verification for this instance.
        if (!verifyAccess()) return;
        setContentView(new FrameLayout(this));
        // A page that fails to attach is a hard error rather than an empty screen.
        if (!PageManager.openPage(this, "feature.weather"))
            throw new IllegalStateException("Original Weather page did not attach");
        View backButton = findViewById(R.id.backButton);
        if (backButton == null) throw new IllegalStateException("Actual Weather back control missing");
        backButton.setOnClickListener(new ClickDispatcher5(this, 29));
        // resumed here marks a completed setup; onPause does not clear it, only onDestroy.
        resumed = true;
    }

    @Override public final void onDestroy() {
        resumed = false;
        gateOpen = false;
        PageManager.releaseActivity(this);
        if (returnGate != null) returnGate.close();
        returnGate = null;
        super.onDestroy();
    }

    @Override public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (resumed && verifyAccess()) PageManager.onActivityResumed(this);
    }

    @Override public final void onPause() {
        PageManager.onActivityPaused(this);
        super.onPause();
    }

    @Override public final void onResume() {
        super.onResume();
        if (!resumed || !verifyAccess()) return;
        PageManager.onActivityResumed(this);
    }

    public final boolean verifyAccess() {
        boolean allowed = false;
        if (!isFinishing() && !isDestroyed()) {
            CookUtils.recordCapabilityObservation(this, "feature.weather");
            CapabilityInfo info = CookUtils.queryMembershipStatus(this, "feature.weather");
            // Membership needs state 2, a level at or above the required one and a matching
            // feature; state 2 with level 1 against required 2 fails, so the page toasts and
            // finishes.
            boolean membership = info.state == 2 && info.level >= info.requiredLevel
                    && "feature.weather".equals(info.feature);
            // An activity that is not ready is sent to the weather permission request first,
            // whatever the membership result.
            if (!ActivityPolicy.isActivityReady(this)) {
                FpsPicker.requestWeatherPermission(this);
                finish();
            } else if (membership) {
                allowed = true;
            } else if (!isFinishing() && !isDestroyed()) {
                Toast.makeText(this, "会员功能凭证暂时不可用，请从首页重试", Toast.LENGTH_LONG).show();
                finish();
            }
        }
        gateOpen = allowed;
        // The counter is read after the check so isReturnAllowed can tell whether it moved since.
        lastCheckedTicket = EditorCommit.COMMIT_COUNTER.get();
        return isReturnAllowed();
    }

    /**
     * Also false once the activity is finishing or destroyed, so verifyAccess returns false after
     * it calls finish(); a counter step from 4 to 5 after the check makes it false too.
     */
    public final boolean isReturnAllowed() {
        // The ticket must be even and unchanged since the access check.
        return gateOpen && (lastCheckedTicket & 1L) == 0L
                && lastCheckedTicket == EditorCommit.COMMIT_COUNTER.get() && !isFinishing()
                && !isDestroyed();
    }
}
