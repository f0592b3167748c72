/*
 * Builds a cancelable task for a recording key, choosing how it runs by mode. Mode 0 creates a
 * panel on the page's presenter, adds it to the presenter's pending set and starts it. Modes 1 and
 * 2 have the page wait on a condition built from the key. Any other mode has the page schedule the
 * next step with that condition. Every branch passes the caller's dispatcher on, and the returned
 * handle is the caller's way to cancel.
 */
package app.notch;

import java.util.HashSet;

public final class ActionFactory implements TaskFactory {
    public final int mode;
    public final RecordingPage page;
    public final RecordingTask key;

    public ActionFactory(RecordingPage recordingPage, RecordingTask recordingTask, int mode) {
        this.mode = mode;
        this.page = recordingPage;
        this.key = recordingTask;
    }

    @Override
    public final Cancelable createTask(ResultDispatcher rxSource) {
        switch (this.mode) {
            case 0: {
                final SingleNotifPresenter presenter = this.page.resourceHandle;
                final RecordingTask recordingTask = this.key;
                final ConditionCheck condition = new ConditionCheck(recordingTask, 27);
                // Dereferences the presenter, so a null one fails with NullPointerException before
                // the thread check runs.
                presenter.getClass();
                SingleNotifPresenter.requireMainThreadForRecording();
                final PanelHolder panel = new PanelHolder(presenter, condition, rxSource);
                ((HashSet) presenter.pending).add(panel);
                panel.start(new NotchPreferenceReader(presenter, 0), new ConsumerCallback(presenter, 18, panel));
                return panel;
            }
            case 1: {
                RecordingPage page = this.page;
                page.getClass();
                final RecordingTask recordingTask2 = this.key;
                return page.waitUntil(new ConditionCheck(recordingTask2, 27), rxSource);
            }
            case 2: {
                final RecordingPage page2 = this.page;
                final RecordingTask recordingTask3 = this.key;
                return page2.waitUntil(new ConditionCheck(recordingTask3, 27), rxSource);
            }
            default: {
                final RecordingPage page3 = this.page;
                final RecordingTask recordingTask4 = this.key;
                return page3.scheduleNext(new ConditionCheck(recordingTask4, 27), rxSource);
            }
        }
    }
}
