/*
 * Runs the steps of caller-ID resolution for a screened call, one step per kind, each fed the
 * previous asynchronous result through accept. Every step first checks that the number it was
 * built for still equals FloatingCallScreeningService.activeNumber. On a mismatch kind 0 runs the
 * fallback, while the other kinds restart session.beginNumberLookup. Kind 0 stores a resolved
 * number and starts the lookup. Kind 1 applies a caller label to the session, turns screening on
 * and submits a photo lookup that reports back to a kind-2 instance. Any other kind applies the
 * photo and finishes by running the fallback.
 */
package app.notch;

import android.graphics.Bitmap;

import com.zentenix.notchscreenview.service.FloatingCallScreeningService;

import java.util.Objects;
import java.util.function.Consumer;

public final class CallerIdConsumer implements Consumer {
    public final int kind; public final NativeCallSession request;
    public final String phoneNumber;
    public final Runnable fallback;
    public final WeatherCallTask callback;

    /**
     * Full constructor; kind picks the branch of accept, and the same four collaborators are
     * handed on to the next step.
     */
    public CallerIdConsumer(NativeCallSession request, String phoneNumber, WeatherCallTask callback, Runnable fallback, int kind) {
        this.kind = kind;
        this.request = request;
        this.phoneNumber = phoneNumber;
        this.callback = callback;
        this.fallback = fallback;
    }

    /**
     * Always builds a kind-0 step; note that fallback comes before callback here, the reverse of
     * the full constructor.
     */
    public CallerIdConsumer(NativeCallSession request, String phoneNumber, Runnable fallback, WeatherCallTask callback) {
        this.kind = 0;
        this.request = request;
        this.phoneNumber = phoneNumber;
        this.fallback = fallback;
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0 -> {
                final NativeCallSession session = this.request;
                final String expectedNumber = this.phoneNumber;
                final Runnable run = this.fallback;
                final WeatherCallTask requested = this.callback;
                String dispatcher = (String) value;
                session.callFilter.getClass();
                // Objects.equals lets a null expected number match a null active number.
                if (!Objects.equals(expectedNumber, FloatingCallScreeningService.activeNumber)) {
                    run.run();
                } else {
                    final PlatformAdapter superAdapter = session.callFilter;
                    // A null result is stored as "", so this branch never writes null into
                    // activeNumber.
                    String name = dispatcher == null ? "" : dispatcher;
                    superAdapter.getClass();
                    // The lookup state is reset before the new number becomes active and before
                    // the lookup restarts from it.
                    FloatingCallScreeningService.resetLookup();
                    FloatingCallScreeningService.activeNumber = name;
                    session.beginNumberLookup(requested, run);
                }
            }
            case 1 -> {
                final NativeCallSession session = this.request;
                final String expectedNumber = this.phoneNumber;
                final WeatherCallTask requested = this.callback;
                final Runnable run = this.fallback;
                String label = (String) value;
                session.callFilter.getClass();
                // Unlike the other branches this uses equals on expectedNumber directly, so a
                // kind-1 step needs a non-null number.
                if (!expectedNumber.equals(FloatingCallScreeningService.activeNumber)) {
                    session.beginNumberLookup(requested, run);
                } else {
                    // Example: label "  " leaves blank true and the name as callerNumber; " Home"
                    // stops at 'H' and keeps the whole untrimmed label; null skips the loop with
                    // blank false.
                    boolean blank = false;
                    // A label made only of blank characters falls back to the default name.
                    String shownName = session.callerNumber;
                    if (label != null) {
                        blank = true;
                        for (int i = 0; i < label.length(); i++) {
                            if (!Character.isWhitespace(label.charAt(i)) && !Character.isSpaceChar(label.charAt(i))) {
                                blank = false;
                                shownName = label;
                                break;
                            }
                        }
                    }
                    session.callerName = shownName;
                    session.callStore.sync();
                    // Set for a null, empty or blank label.
                    session.interrupted = label == null || label.isEmpty() || blank;
                    session.setCallerLabel(session.callerName, null);
                    session.screeningActive = true;
                    session.callFilter.getClass();
                    PlatformAdapter.setCallScreening(true);
                    session.callFilter.getClass();
                    // Read after the label is applied, so the kind-2 step built below is keyed to
                    // the number active at this moment.
                    String activePhoneNumber = FloatingCallScreeningService.activeNumber;
                    session.updateAvatar();
                    requested.submit(new ContactLookupTask(session, activePhoneNumber, requested, 4), new CallerIdConsumer(session, activePhoneNumber, requested, run, 2));
                }
            }
            default -> {
                final NativeCallSession session = this.request;
                final String expectedNumber = this.phoneNumber;
                final WeatherCallTask requested = this.callback;
                final Runnable run = this.fallback;
                Bitmap photo = (Bitmap) value;
                session.callFilter.getClass();
                if (!Objects.equals(expectedNumber, FloatingCallScreeningService.activeNumber)) {
                    session.beginNumberLookup(requested, run);
                } else {
                    // A null photo leaves the current picture unchanged, but the fallback still
                    // runs, so the chain always ends here.
                    if (photo != null) {
                        session.setCallerPhoto(photo);
                    }
                    run.run();
                }
            }
        }
    }
}
