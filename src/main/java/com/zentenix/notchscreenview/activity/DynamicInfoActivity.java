/*
 * Shows a paged guide when DeviceInfo2 reports support, and otherwise only an unsupported dialog.
 * On the supported path it checks the version, prepares the context and records the step flag. It
 * then inflates the layout edge to edge with insets padding and builds pagerController, whose
 * owner is the GuideAdapter and whose target is the ViewPager2. onResume plays the guide
 * animations, onPause stops them, and the current page is saved and restored under
 * "cook_guide_page".
 */
package com.zentenix.notchscreenview.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.WindowCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.telrevia.cook.R;

import java.util.Iterator;
import java.util.WeakHashMap;

import app.notch.CallLabels;
import app.notch.ContextHelper;
import app.notch.CookUiHelper;
import app.notch.CookUtils;
import app.notch.DeviceInfo2;
import app.notch.FeatureRoute;
import app.notch.GuideAdapter;
import app.notch.HtuPageViewHolder;
import app.notch.InsetsListeners;
import app.notch.InsetsPaddingListener;
import app.notch.InsetsRequester;
import app.notch.LiveConfig;
import app.notch.RenderHelper;
import app.notch.TaskRunnable2;
import app.notch.BaseActivity;
import app.notch.ViewTagCache;

public final class DynamicInfoActivity extends BaseActivity {
    public static final int DEFAULT_STATE;

    public FeatureRoute pagerController;

    public Dialog loadingDialog;
    public boolean guideShown;

    public boolean wantNext;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // At most one of pagerController and loadingDialog gets set, which is why every later
        // callback null-checks the one it uses.
        if (DeviceInfo2.isSupported()) {
            if (!CallLabels.checkVersionOrFinish(this)) return;

            ContextHelper.prepare(this);

            LiveConfig config = RenderHelper.getAppDetails(DynamicInfoActivity.this);
            // A missing config is treated like status "1", and the step is marked as shown in the
            // shared preferences.
            if (config == null || "1".equals(config.getStatus())) {
                SharedPreferences prefs = ContextHelper.storageContext(DynamicInfoActivity.this)
                        .getSharedPreferences("mySmartPreference", Context.MODE_MULTI_PROCESS);
                prefs.edit().putBoolean("isStepShown", true).apply();
            }

            LayoutInflater inflater = LayoutInflater.from(ContextHelper.themed(DynamicInfoActivity.this));
            View decorView = inflater.inflate(R.layout.activity_dynamic_info, null);
            setContentView(decorView);

            View main = findViewById(R.id.main);
            // Drawing behind the system bars means the main view must pad itself, which the insets
            // listener does. requestInsets asks for a dispatch so the padding applies without
            // waiting for another insets change.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            CookUtils.styleSystemBars(this);
            InsetsPaddingListener insetsListener = new InsetsPaddingListener(0);
            WeakHashMap registry = ViewTagCache.tags;
            InsetsListeners.setInsetsListener(main, insetsListener);
            InsetsRequester.requestInsets(main);

            // Read once at creation; a missing extra gives false.
            wantNext = getIntent().getBooleanExtra("wantNext", false);
            pagerController = new FeatureRoute(DynamicInfoActivity.this, main, new TaskRunnable2(this, 25), false);

            // 恢复保存的状态
            if (savedInstanceState != null) {
                int savedPage = savedInstanceState.getInt("cook_guide_page", 0);
                int size = ((GuideAdapter) pagerController.owner).getItemCount();
                ((ViewPager2) pagerController.target).setCurrentItem(Math.max(0, Math.min(size - 1, savedPage)), false);
            }
        } else {
            loadingDialog = ContextHelper.showUnsupportedDialog(DynamicInfoActivity.this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pagerController != null) pagerController.playGuideAnimations();
    }

    @Override
    public final void onPause() {
        if (pagerController != null) {
            GuideAdapter adapter = (GuideAdapter) pagerController.owner;
            // Clearing active and pausing each held holder's animation undoes what
            // playGuideAnimations starts in onResume.
            adapter.active = false;
            Iterator iterator = adapter.holders.iterator();
            while (iterator.hasNext()) {
                ((HtuPageViewHolder) iterator.next()).animationView.pauseAnimation();
            }
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        if (pagerController != null) pagerController.close();
        // Only set on the unsupported path; dismissed so the dialog is not left on a destroyed
        // window.
        if (loadingDialog != null) loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (pagerController != null) {
            // Read back in onCreate under the same key; nothing is saved on the unsupported path.
            outState.putInt("cook_guide_page", ((ViewPager2) pagerController.target).getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }
}
