/*
 * Hosts the notification settings page behind CookUiHelper.requireFeatureAuthorization, which is
 * checked on create, new intent and resume. Once PageManager attaches the page, two of its
 * controls get NotificationClickListener handlers. An intent carrying "zoomSensitiveItem" makes
 * handleSensitiveIntent open a dialog through renderer; dialog holds it until onDestroy dismisses
 * it.
 */
package com.zentenix.notchscreenview.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.telrevia.cook.R;

import app.notch.BaseActivity;
import app.notch.CookUiHelper;
import app.notch.MultiActionAdapter;
import app.notch.NotifController;
import app.notch.NotificationClickListener;
import app.notch.PageManager;

public final class NotificationActivity extends BaseActivity {
    public static final int DEFAULT_STATE;
    /**
     * One NotifController per activity, used here only to build the sensitive-content dialog.
     */
    public final NotifController renderer = new NotifController();
    public boolean pageAttached;
    public Dialog dialog;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        } catch (Exception ignored) {}
        if (!CookUiHelper.requireFeatureAuthorization(this)) return;
        setContentView(new FrameLayout(this));
        if (!PageManager.openPage(this, "settings.notifications"))
            throw new IllegalStateException("Actual notification settings page did not attach");
        View sensitive = findViewById(R.id.linShowSensitiveContent);
        View back = findViewById(R.id.backButton);
        if (sensitive == null || back == null)
            throw new IllegalStateException("Original notification page controls missing");
        sensitive.setOnClickListener(new NotificationClickListener(this, 0));
        back.setOnClickListener(new NotificationClickListener(this, 1));
        pageAttached = true;
        // Runs only after pageAttached is set, so the launching intent is handled like later ones
        // in onNewIntent.
        handleSensitiveIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Authorization is evaluated before pageAttached, so the check runs even when the page
        // never attached.
        if (CookUiHelper.requireFeatureAuthorization(this) && pageAttached) handleSensitiveIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pageAttached && CookUiHelper.requireFeatureAuthorization(this))
            PageManager.onActivityResumed(this);
    }

    @Override
    public final void onPause() {
        PageManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        pageAttached = false;
        if (dialog != null) dialog.dismiss();
        dialog = null;
        PageManager.releaseActivity(this);
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        if (PageManager.shouldHandleBack(this) && PageManager.hasPages(this)) return;
        finish();
    }

    public final void handleSensitiveIntent(Intent intent) {
        try {
            // A null intent or an absent or false extra returns before any dialog is built.
            if (intent == null || !intent.getBooleanExtra("zoomSensitiveItem", false)) return;
            String manufacturer = Build.MANUFACTURER;
            dialog = renderer.showSensitiveDialog(this, new MultiActionAdapter(this, 15));
        } catch (Exception e) {
            Log.e("CookNotifActivity", "Sensitive intent could not render", e);
        }
    }
}
