/*
 * Shows the account page. onCreate inflates layouts and views by resource name, colors the system
 * bars for night or day, pads the header below the status bar, wires the back and refresh buttons,
 * and binds the page through CookAccountManager. onResume resumes the pending login and refreshes
 * membership, and onPause pauses the login.
 */
package cook.ios27;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import app.notch.MembershipPayment;
import cook.feedback.CookBugFeedback;

public final class CookAccountActivity extends Activity {
    /**
     * The first onResume follows onCreate, which has already bound the page, so only later resumes
     * rebind it.
     */
    private boolean resumedOnce;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resourceId(this, "activity_cook_account", "layout"));
        configureSystemBars();
        applyStatusBarInsets();
        View backButton = findViewById(resourceId(this, "cookAccountBack", "id"));
        if (backButton != null) backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View ignored) { finish(); }
        });
        View refreshButton = findViewById(resourceId(this, "cookAccountRefresh", "id"));
        if (refreshButton != null) refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                view.animate().cancel();
                view.setRotation(0f);
                // 1080° is three full turns over 650 ms.
                view.animate().rotation(1080f).setDuration(650L).start();
                // The page is bound at once and again 1500 ms later; the delayed bind is skipped
                // if the activity is finishing by then.
                MembershipPayment.refreshMembership(CookAccountActivity.this, true);
                CookAccountManager.bindPage(CookAccountActivity.this);
                view.postDelayed(new Runnable() { @Override public void run() {
                    if (!isFinishing()) CookAccountManager.bindPage(CookAccountActivity.this);
                } }, 1500L);
            }
        });
        CookAccountManager.bindPage(this);
        CookBugFeedback.attachAccountEntry(this);
    }

    @Override protected void onResume() {
        super.onResume();
        CookAccountManager.resumeWechatLogin(this);
        MembershipPayment.refreshMembership(this, false);
        if (resumedOnce) CookAccountManager.bindPage(this);
        resumedOnce = true;
    }

    @Override protected void onPause() {
        CookAccountManager.pauseWechatLogin();
        super.onPause();
    }

    /**
     * Public with a View parameter, the signature a layout onClick attribute requires.
     */
    public void openFilingWebsite(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/")));
    }

    private void configureSystemBars() {
        boolean dark = (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        Window window = getWindow();
        int color = Color.parseColor(dark ? "#161616" : "#F3F3F7");
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int flags = window.getDecorView().getSystemUiVisibility();
            // The light-status-bar flag, which gives dark icons, is set for the light background
            // and cleared for the dark one; it is only applied from API 23.
            if (dark) flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            else flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    private void applyStatusBarInsets() {
        final View content = findViewById(resourceId(this, "cookAccountHeader", "id"));
        if (content == null) return;
        // The header's original padding and a 10 dp base are captured once, so each inset pass
        // rebuilds the padding from them instead of adding to it.
        final int top = dp(10), left = content.getPaddingLeft(), right = content.getPaddingRight(), bottom = content.getPaddingBottom();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    int statusHeight = insets.getSystemWindowInsetTop();
                    // At density 3 with a 72 px status bar, the top padding becomes 30 + 72 = 102
                    // px.
                    view.setPadding(left, top + statusHeight, right, bottom);
                    return insets;
                }
            });
            content.requestApplyInsets();
        } else {
            content.setPadding(left, top, right, bottom);
        }
    }

    private int dp(int value) {
        // Unlike the bridge's dp helper, there is no 1 px minimum, so small values can round to 0.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static int resourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
