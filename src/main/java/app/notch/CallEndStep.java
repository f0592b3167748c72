package app.notch;

import android.view.View;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

/**
 * Last step of ending a call, run through WeatherCallTask.runGuarded: hides both system call
 * pages (their views too when this was the last end) and their small pills, and finishes the task.
 */
public final class CallEndStep implements Runnable {
    public final NativeCallSession session;
    public final WeatherCallTask task;
    public final boolean last;

    public CallEndStep(NativeCallSession session, WeatherCallTask task, boolean last) {
        this.session = session;
        this.task = task;
        this.last = last;
    }

    @Override
    public final void run() {
        session.callSync.cancelCallMotion(NotchLayoutType2.INCOMING);
        session.callSync.cancelCallMotion(NotchLayoutType2.ONGOING);
        if (last) {
            CallNotchViews incoming = session.views.incomingPage;
            if (incoming != null) {
                incoming.layout.setVisibility(View.GONE);
                incoming.background.setVisibility(View.GONE);
            }
            CallLayoutHolder ongoing = session.views.ongoingPage;
            if (ongoing != null) {
                ((FlexibleRelativeLayout) ongoing.root).setVisibility(View.GONE);
                ((View) ongoing.background).setVisibility(View.GONE);
            }
        }
        session.host.state.setExpandedVisibility(LayoutType.INCOMING_SYSTEM_CALL, View.GONE);
        session.host.state.setExpandedVisibility(LayoutType.ONGOING_SYSTEM_CALL, View.GONE);
        // The small incoming and ongoing pills leave the island as well.
        session.host.startCall(NotchLayoutType.INCOMING_SYSTEM_CALL, false, session.host.failureLog);
        session.host.startCall(NotchLayoutType.ONGOING_SYSTEM_CALL, false, session.host.failureLog);
        task.finish(null);
    }
}
