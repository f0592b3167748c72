package app.notch;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;

import java.util.function.Consumer;

/**
 * The next step of an owner's background chain; kind picks how owner and payload are cast and
 * what is done with the value the step before produced.
 */
public final class ConsumerCallback implements Consumer {
    // The artwork follow-up built by ResultConsumer4.
    private static final int ARTWORK = -1;

    public final Object owner;
    public final int kind;
    public final Object payload;

    public ConsumerCallback(Object owner, int kind, Object payload) {
        this.owner = owner;
        this.kind = kind;
        this.payload = payload;
    }

    // The flag only decided how the bitmap step kept the current artwork; this step needs the request.
    public ConsumerCallback(ArtworkMotionController owner, AsyncTaskHolder request, boolean preserveCurrent) {
        this.owner = owner;
        this.kind = ARTWORK;
        this.payload = request;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case ARTWORK: {
                // The processed artwork goes to the other artwork views of the same request, the
                // request's last step: it then reports (ArtworkPublisher's waiters run).
                AsyncTaskHolder request = (AsyncTaskHolder) payload;
                if (value != null) {
                    ((ArtworkMotionController) owner).loadArtworkImages(request, value);
                }
                request.complete(null, null);
                return;
            }
            case 1:
            case 8:
                // The page or the auto-hide step is built: the subscriber completes.
                ((MainThreadSubscriber) payload).onError(null);
                return;
            case 2: {
                // The source app's icon replaces the download island's icons.
                Drawable icon = (Drawable) value;
                DownloadNotificationViews views = ((DownloadIslandController) owner).viewBinder;
                views.smallIconView.setImageDrawable(icon);
                views.bigIconView.setImageDrawable(icon);
                ((CancellableTask2) payload).abort(null);
                return;
            }
            case 5:
                // The pending notification task ran: the held action follows.
                ((Runnable) payload).run();
                return;
            case 6: {
                // The notch colour is read; the text colour is read next and both go to the face.
                NotchOverlayController overlay = (NotchOverlayController) owner;
                FaceAppearanceRequest request = (FaceAppearanceRequest) payload;
                request.submit(new PreferenceValueCallable(overlay, 3),
                        new DispatchConsumer(overlay, request, (String) value, 6));
                return;
            }
            case 10: {
                // The gradient is drawn on the music background card, then the host loads.
                MusicSourceTask host = (MusicSourceTask) owner;
                ((CustomRadiusCardView) payload).setBackground((Drawable) value);
                host.load();
                return;
            }
            case 11: {
                // The small notification shows on the lock screen only when allowed there.
                MainThreadCancellable chain = (MainThreadCancellable) owner;
                boolean locked = (Boolean) value;
                boolean allowedInLock = (Boolean) payload;
                if (locked && !allowedInLock) {
                    chain.finish();
                } else {
                    chain.scheduleNext();
                }
                return;
            }
            case 12:
                // The music preference answer goes to the caller's consumer.
                ((Consumer) payload).accept(Boolean.TRUE.equals(value));
                return;
            case 16: {
                // While the device is locked the expansion is not animated.
                boolean locked = (Boolean) value;
                boolean animated = (Boolean) payload;
                ((NotificationExpander) owner).expand(animated && !locked);
                return;
            }
            case 18: {
                // The notch colour is read; the text colour is read next and both go to the panel.
                SingleNotifPresenter presenter = (SingleNotifPresenter) owner;
                PanelHolder panel = (PanelHolder) payload;
                panel.submit(new NotchPreferenceReader(presenter, 1),
                        new DispatchConsumer(presenter, panel, (String) value, 13));
                return;
            }
            case 19: {
                // Closing a recording island: its page hides and the task completes.
                RecordingBindings bindings = (RecordingBindings) owner;
                RecordingTask task = (RecordingTask) value;
                bindings.slotFor((LayoutType) payload).hideViews(true);
                task.complete(null);
                return;
            }
            case 20: {
                // A stored snapshot fills the model only while its settings snapshot is current.
                SmallWeatherController weather = (SmallWeatherController) owner;
                WeatherSnapshotCodec snapshot = (WeatherSnapshotCodec) value;
                if (snapshot == null || !weather.isActive() || weather.currentSnapshot != payload
                        || weather.currentModel != null) {
                    return;
                }
                weather.currentModel = snapshot.snapshot;
                weather.refresh();
                return;
            }
            case 21:
            case 22: {
                // The call time read from the notification is shown while the call is current.
                NotifDelayedRunnable source = (NotifDelayedRunnable) owner;
                NativeCallSession session = source.owner;
                String time = (String) value;
                if (time != null && session.isActive() && source.expectedId == session.generation) {
                    session.views.ongoingDuration.setText(time);
                    CallLayoutHolder page = session.views.ongoingPage;
                    if (page != null) {
                        ((TextView) page.textView).setText(time);
                    }
                }
                ((WeatherCallTask) payload).finish(null);
                return;
            }
            default:
                throw new IllegalStateException("Unknown consumer kind " + kind);
        }
    }
}
