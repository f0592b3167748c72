package cook.feature.account.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.telrevia.cook.R;

import app.notch.BaseActivity;
import app.notch.Membership;
import app.notch.MembershipPayment;
import app.notch.PageManager;
import app.notch.ShowSuccessTask;

/**
 * Account and membership screen: hosts the account.membership page (activity_cook_account, bound
 * by Membership.bind) and keeps its status fresh while shown.
 */
public final class CookAccountActivity extends BaseActivity {
    /** Interval of the membership title refresh (ShowSuccessTask kind 9 re-posts itself). */
    private static final long TITLE_REFRESH_MS = 60000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean pageAttached;
    /** The first resume is skipped: the page was just bound in onCreate. */
    private boolean resumedOnce;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        if (!PageManager.openPage(this, "account.membership"))
            throw new IllegalStateException("Actual account page did not attach");
        // The page's own back arrow would only pop the page and leave an empty window; here it
        // leaves the screen, as the system back does.
        View back = findViewById(R.id.cookAccountBack);
        if (back != null) back.setOnClickListener(view -> onBackPressed());
        pageAttached = true;
        handler.postDelayed(new ShowSuccessTask(this, 9), TITLE_REFRESH_MS);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!pageAttached) return;
        PageManager.onActivityResumed(this);
        // A WeChat payment started from this page completes when the user comes back.
        MembershipPayment.resumePendingPayment(this);
        if (resumedOnce) Membership.refreshAccountStatus(this);
        resumedOnce = true;
    }

    @Override
    public final void onPause() {
        PageManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        pageAttached = false;
        handler.removeCallbacksAndMessages(null);
        PageManager.releaseActivity(this);
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        if (PageManager.shouldHandleBack(this) && PageManager.hasPages(this)) return;
        finish();
    }
}
