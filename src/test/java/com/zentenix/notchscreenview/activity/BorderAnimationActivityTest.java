package com.zentenix.notchscreenview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import app.notch.CallLabels;
import com.zentenix.notchscreenview.R;
import cook.ios27.CookOnlineMembership;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The border screen, begun behind its gates (official build and membership answered by the test),
 * removes the colour row the user taps.
 */
@RunWith(RobolectricTestRunner.class)
public class BorderAnimationActivityTest {
    private MockedStatic<CookOnlineMembership> membership;

    @Before
    public void beginBehindTheGates() {
        CallLabels.INSTANCE.setAutoColorFlag(true);
        SystemGrants.grantAll();
        membership = mockStatic(CookOnlineMembership.class, CALLS_REAL_METHODS);
        membership.when(() -> CookOnlineMembership.isActive(any())).thenReturn(true);
    }

    @After
    public void restore() {
        membership.close();
        CallLabels.INSTANCE.setAutoColorFlag(null);
    }

    private static void idle() {
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
    }

    @Test
    public void removingTheLastRowOfTheDefaultGradientKeepsTheFirstFourColours() {
        BorderAnimationActivity activity =
                Robolectric.buildActivity(BorderAnimationActivity.class).setup().get();
        assertFalse("the screen stays open", activity.isFinishing());
        idle();
        RecyclerView rows = activity.findViewById(R.id.recyclerViewBorderAnimationColors);
        // The default gradient begins and ends with the same blue.
        assertEquals(5, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder last = rows.findViewHolderForAdapterPosition(4);
        assertNotNull("the last row is shown", last);

        last.itemView.findViewById(R.id.removeColor).performClick();
        idle();

        List<String> kept = Arrays.asList("#4285F4", "#EA4335", "#FBBC04", "#34A853");
        assertEquals(kept, activity.getGradientColors());
        assertEquals(kept, activity.getAdapter().getColors());
        assertEquals(4, rows.getChildCount());
        for (int i = 0; i < kept.size(); i++) {
            CardView card = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rootColor);
            assertEquals("row " + i, Color.parseColor(kept.get(i)), card.getCardBackgroundColor().getDefaultColor());
        }
    }
}
