package cook.siri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import com.zentenix.notchscreenview.activity.SystemGrants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The old Siri-orb settings screen: permission gate first, then membership, which holds. */
@RunWith(RobolectricTestRunner.class)
public class CookSiriAiActivityTest {

    @Test
    public void theScreenStaysBehindTheGates() {
        Application app = RuntimeEnvironment.getApplication();
        CookSiriAiActivity withoutGrants = Robolectric.setupActivity(CookSiriAiActivity.class);
        assertTrue(withoutGrants.isFinishing());
        assertEquals(CookSiriAiActivity.class.getName(), app.getSharedPreferences(
                "cook_feature_authorization_gate", 0).getString("pending_target", ""));

        SystemGrants.grantAll();
        CookSiriAiActivity granted = Robolectric.setupActivity(CookSiriAiActivity.class);
        assertTrue(granted.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("官方版本"));
        ViewGroup content = granted.findViewById(android.R.id.content);
        assertEquals("no layout is set", 0, content.getChildCount());
    }
}
