/*
 * Refreshes layout when an activity's configuration changes: each event is cast to Configuration,
 * and if the helper has a wrapper, the wrapper is updated with the activity and a fresh snapshot
 * from the helper.
 */
package app.notch;

import android.app.Activity;
import android.content.res.Configuration;

public final class ActivityConfigListener implements EventSink {
    public ActivityConfigListener(final SidecarLayoutHelper host,
                                  final Activity a) {
        this.host = host;
        this.activity = a;
    }

    @Override
    public final void accept(final Object obj) {
        final Configuration cfg = (Configuration) obj;
        if (host.wrapper != null) {
            host.wrapper.update(activity, host.snapshot(activity));
        }
    }

    public final SidecarLayoutHelper host;
    public final Activity activity;
}
