package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;
import com.telrevia.cook.R;
import java.util.ArrayList;
import org.junit.Test;

/** Page requests of the running island's notification page manager. */
public class IslandPageRequestTest extends IslandTestBase {
    @Test
    public void aPageRequestCompletesAfterItsAppearanceStep() {
        NotificationPageManager pages = scene.session.actionHandler;
        boolean[] completed = {false};
        PageLifecycle request = pages.createTask((result, error) -> completed[0] = true);

        // The colours are read on the island's I/O executor, then checked on the main thread.
        request.startIo();
        idleUntil(() -> completed[0]);

        assertTrue("page request completed", completed[0]);
        assertFalse(pages.pendingTasks.contains(request));
    }

    @Test
    public void aPageRequestPaintsTheOpenNotificationPageInTheChosenTextColour() {
        // The classic notification style, whose text takes the chosen colour (liquid glass keeps it white).
        app.getSharedPreferences("cook_ios27_liquid_glass", 0).edit().putBoolean("expanded_popup_liquid_glass", false).commit();
        app.getSharedPreferences("mySmartPreference", 0).edit().putString("NotchTextColor", "#FF0000").commit();
        NotificationSession session = scene.session;
        // A tap on the island opens the newest notification on the single-notification page.
        ArrayList shown = new ArrayList();
        shown.add(new NotificationItem(null, "Chat", "Hello", "Body", null, null, null, 0L, 0L,
                "com.example.chat", "0|com.example.chat|7", false, new ArrayList(), null, null, false));
        session.host.notificationWindows = shown;
        session.dispatchEvent(null, (result, error) -> { });
        idle();
        NotificationPageManager pages = session.actionHandler;
        boolean[] completed = {false};
        Exception[] failure = {null};
        PageLifecycle request = pages.createTask((result, error) -> {
            completed[0] = true;
            failure[0] = error;
        });

        request.startIo();
        idleUntil(() -> completed[0]);

        assertTrue("page request completed", completed[0]);
        assertNull(failure[0]);
        TextView title = (TextView) session.viewRegistry.findView(R.id.txtSingleNotifTitle, TextView.class);
        assertEquals(Color.RED, title.getCurrentTextColor());
    }
}
