package app.notch;

import android.media.session.MediaController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The island's active media sessions as last reported, and the subscriptions that follow them.
 * Main thread only.
 */
public final class MediaSessions {
    public final ArrayList<SessionSubscription> subscriptions = new ArrayList<>();
    public List<MediaController> current = Collections.emptyList();

    public final void add(SessionSubscription subscription) {
        if (!this.subscriptions.contains(subscription)) {
            this.subscriptions.add(subscription);
        }
    }

    public final void remove(SessionSubscription subscription) {
        this.subscriptions.remove(subscription);
    }

    /** Keeps the new session list and hands it to every subscription. */
    public final void dispatch(List<MediaController> controllers) {
        this.current = controllers == null ? Collections.emptyList() : new ArrayList<>(controllers);
        for (SessionSubscription subscription : new ArrayList<>(this.subscriptions)) {
            subscription.deliver(this.current);
        }
    }
}
