package cook.feature.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import app.notch.PageManager;
import com.telrevia.cook.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account page opens; the online account service behind it refuses a build that is not official. */
@RunWith(RobolectricTestRunner.class)
public class CookAccountActivityTest {

    @Test
    public void accountPageShowsAndTheOnlineServiceRefusesThisBuild() throws InterruptedException {
        CookAccountActivity activity = Robolectric.buildActivity(CookAccountActivity.class).setup().get();
        assertTrue(PageManager.hasPages(activity));
        assertTrue(activity.findViewById(R.id.cookAccountMembershipCard).isShown());
        // The status is read on its own thread; its refusal comes back as a toast.
        String toast = null;
        for (int i = 0; i < 250 && toast == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            toast = ShadowToast.getTextOfLatestToast();
        }
        assertEquals("非官方安装包不能使用在线账号与会员服务", toast);
        // No account action is offered without an account status.
        assertFalse(activity.findViewById(R.id.cookAccountRow0).hasOnClickListeners());
        assertFalse(activity.findViewById(R.id.cookAccountMembershipCard).hasOnClickListeners());

        // The membership title refresh runs every minute while the page is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.cookAccountBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
