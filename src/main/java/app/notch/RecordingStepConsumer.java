/*
 * Mirrors a screen-recording notification into the notch overlay through steps chosen by the step
 * number and chained with RecordingTask.subscribe. Step 0 inspects the notification's texts,
 * custom views and actions to decide how the recording controls can be reached. Steps 1 and 2
 * handle the custom-view and no-control branches. Any higher step shows the saved recording's
 * preview and then chains to step 3, which fills in the title and subtitle and completes the
 * session. The two constructors differ only in argument order.
 */
package app.notch;

import android.app.Notification;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.telrevia.cook.R;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

public final class RecordingStepConsumer implements Consumer {
    public final ScreenRecordController recorder;
    public final RecordingTask session;
    public final StatusNotification notice;
    public final int step;

    public RecordingStepConsumer(ScreenRecordController recorder, StatusNotification notice, RecordingTask session, int step) {
        this.step = step;
        this.recorder = recorder;
        this.notice = notice;
        this.session = session;
    }

    public RecordingStepConsumer(ScreenRecordController recorder, RecordingTask session, StatusNotification notice, int step) {
        this.step = step;
        this.recorder = recorder;
        this.session = session;
        this.notice = notice;
    }

    @Override
    public void accept(Object value) {
        switch (this.step) {
            case 0: {
                // The value is a list of the notification's text strings, and every item is cast
                // to String.
                List list = (List) value;
                ScreenRecordController recorder = this.recorder;
                StatusNotification notice = this.notice;
                RecorderState state = recorder.state;
                Notification notification = notice.notification;
                RemoteViews contentView = notification.contentView;
                // A content, expanded or heads-up custom view all count as a custom view. The flag
                // is stored on the shared recorder state and read again below.
                state.hasCustomView = contentView != null || notification.bigContentView != null || notification.headsUpContentView != null;
                recorder.stopIntent = notification.contentIntent;
                boolean hasPause = false;
                for (Object item : list) {
                    if (TimeTextUtils.containsIgnoreCase((String) item, "pause")) {
                        hasPause = true;
                        break;
                    }
                }
                boolean hasStop = false;
                for (Object item : list) {
                    if (TimeTextUtils.containsIgnoreCase((String) item, "stop")) {
                        hasStop = true;
                        break;
                    }
                }
                boolean hasPatternMatch = false;
                for (Object item : list) {
                    if (StopButtonFinder.TIMER_PATTERN.matcher((String) item).find()) {
                        hasPatternMatch = true;
                        break;
                    }
                }
                boolean hasReady = false;
                for (Object item : list) {
                    if (((String) item).equalsIgnoreCase("Ready")) {
                        hasReady = true;
                        break;
                    }
                }
                boolean hasCustomView = state.hasCustomView;
                RecordingTask session = this.session;
                // With a custom view, the step hands off to RecordingStartConsumer when any text
                // contains pause or stop, or when a text looks like a timer and no item is exactly
                // Ready in any case. Because && binds tighter than ||, Ready only cancels the
                // timer match, not the pause or stop match.
                if (hasCustomView && (hasPause || hasStop || hasPatternMatch && !hasReady)) {
                    session.subscribe(new ScreenRecordingCall(recorder, session, 0), new RecordingStartConsumer(recorder, hasPause, list, hasPatternMatch, session, notice));
                } else {
                    Notification.Action[] actions = notification.actions;
                    if (actions != null) {
                        String title = "";
                        boolean matched = false;
                        // Every action is checked, so when several titles contain a stop word the
                        // last one becomes stopAction. The title passed on below holds the last
                        // action's lowercased title.
                        for (Notification.Action action : actions) {
                            CharSequence actionTitle = action.title;
                            if (actionTitle == null) {
                                title = "";
                            } else {
                                title = actionTitle.toString().toLowerCase(Locale.ROOT);
                            }
                            if (TimeTextUtils.containsAnyIgnoreCase(title, TimeTextUtils.stopWords)) {
                                recorder.stopAction = action;
                                matched = true;
                            }
                        }
                        if (matched) {
                            session.subscribe(new ScreenRecordingCall(recorder, session, 1), new ActionConsumer5(recorder, notice, title, session, 6));
                        } else {
                            recorder.updateTitle(session, notice);
                        }
                    } else if (hasCustomView) {
                        session.subscribe(new ScreenRecordingCall(recorder, session, 2), new RecordingStepConsumer(recorder, session, notice, 1));
                    } else if (recorder.host.hasActiveContent()) {
                        session.subscribe(new ScreenRecordingCall(recorder, session, 3), new RecordingStepConsumer(recorder, session, notice, 2));
                    } else {
                        recorder.updateTitle(session, notice);
                    }
                }
                return;
            }
            case 1:
                // Step 1 waits for the overlay to be visible before starting the recording-dot
                // runnable.
                this.recorder.runWhenOverlayVisible(this.session, new RecordingDotRunnable(this.recorder, this.session, this.notice, 0));
                return;
            case 2: {
                // Step 2 drops any pending task and hides the timer and stop button, leaving only
                // the title.
                this.recorder.cancelPendingTask();
                RecordingPage views = this.recorder.overlayController;
                views.setVisibilityById(R.id.linScRecorderTime, false);
                views.setVisibilityById(R.id.btnStopScrnRecording, false);
                this.recorder.updateTitle(this.session, this.notice);
                return;
            }
            case 3: {
                String text = this.notice.text;
                RecordingPage views = this.recorder.overlayController;
                views.setTextById(R.id.txtSubScrnRecord, text);
                views.setVisibilityById(R.id.txtSubScrnRecord, true);
                String title = this.notice.title;
                // An empty notification title falls back to "Screen Recording".
                views.setTextById(R.id.txtTitleScrnRecord, title.isEmpty() ? "Screen Recording" : title);
                this.recorder.showExpanded();
                // Completing with null ends this session's chain.
                this.session.complete(null);
                return;
            }
            default: {
                ScreenRecordController recorder = this.recorder;
                StatusNotification notice = this.notice;
                RecordingTask session = this.session;
                Bitmap bitmap = null;
                // The saved-recording step is skipped, and the session completed at once, when the
                // recorder is closed or the text is empty or still contains "Processing" in any
                // case.
                if (!recorder.closed && !notice.text.isEmpty() && !TimeTextUtils.containsIgnoreCase(notice.text, "Processing")) {
                    recorder.state.saved = true;
                    Notification notification = notice.notification;
                    recorder.stopIntent = notification.contentIntent;
                    // Without an overlay layout there is nothing to fill in, so the expanded view
                    // is shown and the session ends here.
                    if (recorder.overlayController.rootLayout == null) {
                        recorder.showExpanded();
                        session.complete(null);
                    } else {
                        Bundle extras = notification.extras;
                        if (extras != null) {
                            // The preview comes from the notification's android.picture extra, and
                            // the save card is shown only when that bitmap exists. The remote
                            // frame, timer and stop button are hidden, and the large layout is
                            // shown.
                            bitmap = (Bitmap) extras.getParcelable("android.picture");
                        }
                        ImageView preview = (ImageView) recorder.overlayController.findViewSafe(R.id.img_save_recording);
                        if (bitmap != null && preview != null) {
                            preview.setImageBitmap(bitmap);
                        }
                        recorder.overlayController.setVisibilityById(R.id.card_save_recording, bitmap != null);
                        recorder.overlayController.setVisibilityById(R.id.frameScreenRecordingRemote, false);
                        recorder.overlayController.setVisibilityById(R.id.relBigScreenRecording, true);
                        recorder.overlayController.setVisibilityById(R.id.linScRecorderTime, false);
                        recorder.overlayController.setVisibilityById(R.id.btnStopScrnRecording, false);
                        // Chains to step 3, which sets the title and subtitle and finishes the
                        // session.
                        session.subscribe(new ScreenRecordingCall(recorder, session, 4), new RecordingStepConsumer(recorder, notice, session, 3));
                    }
                } else {
                    session.complete(null);
                }
                return;
            }
        }
    }

}
