package cook.feature.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.telrevia.cook.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The support screen lists the treat tiers; a tier only takes a tap once the product list has loaded. */
@RunWith(RobolectricTestRunner.class)
public class CookSupportActivityTest {

    @Test
    public void tiersShowAndStayClosedWhenTheProductListCannotLoad() throws InterruptedException {
        CookSupportActivity activity = Robolectric.buildActivity(CookSupportActivity.class).setup().get();
        assertEquals("矿泉水", ((TextView) activity.findViewById(R.id.cookSupportTitleCoffee)).getText().toString());
        assertEquals("¥99.99", ((TextView) activity.findViewById(R.id.txtCelebrationPrice)).getText().toString());
        String toast = null;
        for (int i = 0; i < 1000 && toast == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            toast = ShadowToast.getTextOfLatestToast();
        }
        assertEquals("共创会员档位获取失败，请稍后重试", toast);

        View coffee = activity.findViewById(R.id.btnCoffeeTreat);
        assertFalse(coffee.isClickable());
        activity.onClick(coffee);
        assertNull("no payment starts for a tier that was never offered", shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
