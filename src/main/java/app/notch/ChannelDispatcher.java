/*
 * Routes one accepted value into one of three jobs, chosen by kind, and casts up to six captured
 * objects for that job. Kind 0 parses a confirm color and submits a MaskedValueTask to an
 * AppearanceRequest, along with a ResultDispatcher3 that carries the accepted string. Kind 1 takes
 * the value as an accent color and scans the notification's texts to judge whether a voice
 * recording is live or paused. It then redraws the notification into the remote frame and either
 * fails the RecordingTask or updates per-key timing caches. Any other kind treats the value as an
 * enable flag that settles a VoipContinuation.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telrevia.cook.R;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class ChannelDispatcher implements Consumer {
    /**
     * Each slot's type depends on kind. For kind 1, first is the RecordingOwner, second the start
     * color, third the time text, fourth the StatusNotification, fifth the text list and sixth the
     * RecordingTask.
     */
    public final Object second;
    public final int kind;
    public final Object first;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;

    @Override
    public void accept(Object value) {
        switch (this.kind) {
            case 0:
                AuthorityNode info = (AuthorityNode) this.first;
                Color.parseColor((String) this.second);
                int confirmColor = Color.parseColor((String) this.third);
                // The confirm color feeds the task that is submitted. The accepted value travels
                // on unchanged, as a String, to the ResultDispatcher3.
                MaskedValueTask confirmTask = new MaskedValueTask(confirmColor, 1);
                AppearanceRequest params = (AppearanceRequest) this.fourth;
                Integer index = (Integer) this.fifth;
                Boolean enabled = (Boolean) this.sixth;
                params.submit(confirmTask,
                        new ResultDispatcher3(info, params, index, enabled, (String) value));
                return;

            case 1:
                RecordingOwner owner = (RecordingOwner) this.first;
                StatusNotification notification = (StatusNotification) this.fourth;
                List<String> texts = (List<String>) this.fifth;
                String color = (String) this.second;
                RecordingTask task = (RecordingTask) this.sixth;
                String text = (String) this.third;
                // For kind 1 the accepted value is the end color of the gradient; the captured
                // color string is the start color.
                String accentColor = (String) value;
                boolean pausedState = false;
                String channel = notification.channelId;
                boolean hasRecordingSignal = false;
                boolean detectedRecording = false;
                // The flags are combined with |= and never cleared, so text order does not matter.
                // detectedRecording needs any text containing "Recording". hasRecordingSignal
                // needs "Recording...". pausedState needs an exact pause/paused/resume/Saving...
                // match or a text containing "recording paused", all case-insensitive.
                for (String item : texts) {
                    detectedRecording |= TimeTextUtils.containsIgnoreCase(item, "Recording");
                    hasRecordingSignal |= TimeTextUtils.containsIgnoreCase(item, "Recording...");
                    if (item.equalsIgnoreCase("pause") || item.equalsIgnoreCase("paused")
                            || item.equalsIgnoreCase("resume")
                            || item.equalsIgnoreCase("Saving...")
                            || TimeTextUtils.containsIgnoreCase(item, "recording paused")) {
                        pausedState = true;
                    }
                }
                // Example: the texts ["Recording paused"] set detectedRecording and pausedState
                // but not hasRecordingSignal, so the payload is invalid. The texts
                // ["Recording...", "Pause"] are valid because the signal is present. A voice_note
                // channel with no text mentioning Recording is also invalid.
                boolean invalidLyricPayload = (channel != null && channel.startsWith(
                        "voice_note_notification_channel") && !detectedRecording)
                        || (pausedState && !hasRecordingSignal);
                String recorderType = "customeMapFrameLayout";
                String packageName = owner.host.service.getPackageName();
                // getIdentifier returns 0 when the package has no id with that name. In that case
                // hostView stays null and nothing is cleared.
                int recorderLayoutId = owner.host.service.getResources().getIdentifier(
                        recorderType, "id", packageName);
                ViewGroup hostView;
                if (recorderLayoutId == 0) {
                    hostView = null;
                } else {
                    hostView = (FrameLayout) owner.host.views
                            .bigLayout.findViewById(recorderLayoutId);
                }
                if (hostView != null) {
                    hostView.removeAllViews();
                }
                // The notification is drawn into frameVoiceRecordRemote only while the lock is not
                // updating and the frame exists. Both colors go through Color.parseColor, which
                // throws IllegalArgumentException on a malformed string.
                if (!owner.lock.updating) {
                    FrameLayout voiceRecordRemote = (FrameLayout) owner.viewBinder
                            .findViewSafe(R.id.frameVoiceRecordRemote);
                    FrameLayout notificationHost = voiceRecordRemote;
                    if (notificationHost != null) {
                        StopButtonFinder lock = owner.lock;
                        AccessibilityService service = owner.host.service;
                        Notification notif = notification.notification;
                        int startColorInt = Color.parseColor(color);
                        int endColorInt = Color.parseColor(accentColor);
                        // Calling getClass throws NullPointerException here if lock is null,
                        // before the static inflate runs.
                        lock.getClass();
                        StopButtonFinder.inflateNotificationInto(service,
                                notif, notificationHost, startColorInt, endColorInt);
                    }
                }
                // An invalid payload stops the animations and pending work before failing the
                // task. A missing text (the next branch) only fails the task.
                if (invalidLyricPayload) {
                    owner.stopAnimations();
                    owner.cancelPending();
                    task.fail(null);
                } else if (text == null) {
                    task.fail(null);
                } else {
                    String key = notification.statusBarNotification.getKey();
                    long timestamp = System.currentTimeMillis();
                    // startMillis becomes the previous update time for this notification key, or 0
                    // on the first update. The per-key count and time are then overwritten for the
                    // next call.
                    owner.startMillis = (Long) RecordingOwner.lottieCache.getOrDefault(key, 0L);
                    int updateCount = ((Integer) RecordingOwner.waveformCache
                            .getOrDefault(key, 0)).intValue() + 1;
                    RecordingOwner.waveformCache.put(key, updateCount);
                    RecordingOwner.lottieCache.put(key, timestamp);
                    Task finalUpdate = new Task(owner, 25, task);
                    long elapsed = timestamp - owner.startMillis;
                    // Example: the first update for a key has startMillis 0, so elapsed is the
                    // whole clock value and takes the 1500 ms deferred path. A second update 800
                    // ms later takes this immediate path.
                    if (elapsed <= 1500L) {
                        // A changed text resets tickCount and shows the time. The same text
                        // arriving again counts up, and animations stop from the second repeat
                        // onward (tickCount 2).
                        if (!text.equals(owner.lastText)) {
                            owner.lastText = text;
                            owner.tickCount = 0;
                            owner.showTime(text, true);
                        } else {
                            int iter = ++owner.tickCount;
                            if (iter >= 2) {
                                owner.stopAnimations();
                            }
                        }
                        finalUpdate.run();
                    } else {
                        long delay = 1500L;
                        // The deferred action gets the key and this update's count along with the
                        // final update, and is posted 1500 ms later on the RecordingTask.
                        DeferredAction3 deferred = new DeferredAction3(
                                owner, key, updateCount, notification,
                                finalUpdate, 2);
                        task.postDelayed(deferred, delay);
                    }
                }
                return;

            default:
                Object contextData = this.fourth;
                Runnable hookRunnable = (Runnable) this.fifth;
                Runnable handler = (Runnable) this.sixth;
                // A null value unboxes with a NullPointerException inside the try below, so it
                // reaches target.fail.
                Boolean enable = (Boolean) value;
                VoipContinuation target = (VoipContinuation) this.first;
                target.getClass();
                // The supplier is evaluated only when the call event is still active. Either check
                // failing cancels the continuation without running any runnable.
                if (!((CallEvent) this.second).isActive()
                        || !((BooleanSupplier) this.third).getAsBoolean()) {
                    target.fail(new CancellationException("VoIP caller changed"));
                } else {
                    try {
                        // The handler runnable runs when the flag is off or when resolve returns
                        // anything but Boolean.TRUE (null included). Otherwise contextData is
                        // stored as the result first, and then the hook runs.
                        if (!enable || !Boolean.TRUE.equals(
                                CallHandoff.resolve(contextData))) {
                            target.runIfCurrent(handler);
                        } else {
                            target.result = contextData;
                            target.runIfCurrent(hookRunnable);
                        }
                    } catch (Exception hookError) {
                        // Exceptions from resolve or from either runnable end the continuation as
                        // a failure instead of escaping accept.
                        target.fail(hookError);
                    }
                }
                return;

        }
    }

    public ChannelDispatcher(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    /**
     * Fixes kind 1. The parameter order differs from the slot order: color goes to second and text
     * to third.
     */
    public ChannelDispatcher(RecordingOwner owner, StatusNotification notification, List<String> texts, String color, RecordingTask task, String text) {
        this.kind = 1;
        this.first = owner;
        this.fourth = notification;
        this.fifth = texts;
        this.second = color;
        this.sixth = task;
        this.third = text;
    }
}
