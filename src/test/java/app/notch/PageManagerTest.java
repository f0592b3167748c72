package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.activity.NotificationActivity;
import com.zentenix.notchscreenview.activity.SystemGrants;
import cook.feature.account.ui.CookAccountActivity;
import cook.feature.payment.ui.CookSupportActivity;
import cook.navigation.CookHomePeerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The page stack and routing rules of PageManager and HomePeerPages, on a plain host activity. */
@RunWith(RobolectricTestRunner.class)
public class PageManagerTest {

    private static Activity host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    private static FrameLayout content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void pagesStackAndPopInOrder() {
        Activity activity = host();
        View home = content(activity).getChildAt(0);
        assertFalse(PageManager.popPage(activity));

        assertTrue(PageManager.openPage(activity, "help.center"));
        // The content below a page is hidden from accessibility while pages are stacked.
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, home.getImportantForAccessibility());
        // The help page's review button opens the feedback page above it.
        activity.findViewById(R.id.btnWriteReview).performClick();
        assertEquals(2, PageManager.stacksByActivity.get(activity).pages.size());
        assertEquals(3, content(activity).getChildCount());

        assertTrue(PageManager.popPage(activity));
        assertEquals(2, content(activity).getChildCount());
        assertNull(activity.findViewById(R.id.submitFeedbackButton));
        assertTrue(PageManager.popPage(activity));
        assertFalse(PageManager.hasPages(activity));
        assertNull(PageManager.stacksByActivity.get(activity));
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, home.getImportantForAccessibility());
        assertFalse(PageManager.popPage(activity));
    }

    @Test
    public void pageBackArrowPopsOnlyItsPage() {
        Activity activity = host();
        PageManager.openPage(activity, "help.center");
        activity.findViewById(R.id.btnWriteReview).performClick();
        FrameLayout feedback = (FrameLayout) PageManager.stacksByActivity.get(activity).pages.peek();
        feedback.findViewById(R.id.backButton).performClick();
        assertEquals(1, PageManager.stacksByActivity.get(activity).pages.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unknownOrRefusedRoutesPushNothing() {
        Activity activity = host();
        assertFalse(PageManager.openPage(activity, "settings.no_such_page"));
        assertFalse(PageManager.hasPages(activity));
        assertEquals(1, content(activity).getChildCount());
        // The display settings redirect runs the official-build gate, which holds.
        assertFalse(PageManager.openPage(host(), "settings.display"));
        assertEquals("当前安装包不是库克船长官方版本，请重新下载最新版", ShadowToast.getTextOfLatestToast());
        Activity finishing = host();
        finishing.finish();
        assertFalse(PageManager.openPage(finishing, "help.center"));
    }

    @Test
    public void hostedRoutesStartTheirOwnActivities() {
        Object[][] routes = {
                {"account.support_author", CookSupportActivity.class},
                {"account.membership", CookAccountActivity.class},
                {"settings.notifications", NotificationActivity.class},
                {"settings.other_notch", CookHomePeerActivity.class},
        };
        for (Object[] route : routes) {
            Activity activity = host();
            assertTrue((String) route[0], PageManager.openPage(activity, (String) route[0]));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            assertFalse(PageManager.hasPages(activity));
        }
    }

    @Test
    public void homePeerPagesOpenOnlyFeatureKeysFromALiveActivity() {
        assertTrue(HomePeerPages.isFeatureKey("feature.duo"));
        assertFalse(HomePeerPages.isFeatureKey("settings.gestures"));
        assertFalse(HomePeerPages.isFeatureKey(null));

        Activity activity = host();
        assertFalse(HomePeerPages.openPage(activity, "settings.gestures", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(HomePeerPages.openPage(activity, "feature.border_animation", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("feature.border_animation", next.getStringExtra("cook_home_peer_page"));
        assertSame(null, next.getStringExtra("cook_home_peer_section"));

        activity.finish();
        assertFalse(HomePeerPages.openPage(activity, "feature.duo", null));
    }

    @Test
    public void memberFeatureRoutesHoldAtTheMembershipCheck() throws InterruptedException {
        SystemGrants.grantAll();
        String[] routes = {"feature.music", "feature.calls", "feature.weather", "feature.live_alerts"};
        for (String route : routes) {
            MembershipGuard.lastToastTime = 0L;
            Activity activity = host();
            ShadowToast.reset();
            assertTrue(route, PageManager.openPage(activity, route));
            // The check runs off the main thread; its refusal comes back as a toast, and the
            // feature's screen is never started.
            String toast = null;
            for (int i = 0; i < 250 && !"会员状态验证失败，请检查网络后重试".equals(toast); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                toast = ShadowToast.getTextOfLatestToast();
            }
            assertEquals(route, "会员状态验证失败，请检查网络后重试", toast);
            assertNull(route, shadowOf(activity).getNextStartedActivity());
            assertFalse(PageManager.hasPages(activity));
        }
    }
}
