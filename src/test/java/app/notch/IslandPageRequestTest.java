package app.notch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        for (int i = 0; i < 5 && !completed[0]; i++) {
            idle();
        }

        assertTrue("page request completed", completed[0]);
        assertFalse(pages.pendingTasks.contains(request));
    }
}
