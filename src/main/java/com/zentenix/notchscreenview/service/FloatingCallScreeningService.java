package com.zentenix.notchscreenview.service;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import app.notch.EventRecord;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Call screening role holder: never blocks a call, only captures the incoming number for the call
 * island. The number, lookup key and screening flag are static so NativeCallSession and its
 * lookup steps can read them; each capture bumps generation and is sent to listeners as a CAPTURE
 * event on the main thread.
 */
public final class FloatingCallScreeningService extends CallScreeningService {

    /** Event kinds as NativeCallSession reads them: 1 SYNC, 2 CAPTURE, 3 EXPIRED. */
    private static final int EVENT_CAPTURE = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Number of the last screened incoming call; null before the first. */
    public static volatile String phoneNumber;
    /** Number (or label) that the running caller-id lookup is keyed to. */
    public static volatile String activeNumber;
    /** True while the call island shows a screened caller. */
    public static volatile boolean isScreening;
    /** Bumped on every capture, so listeners can drop stale events. */
    public static volatile long generation;
    /** Main-thread listeners; each receives an EventRecord. */
    public static ArrayList<Consumer> listeners;

    /** Creates the listener list on first use. */
    public static synchronized void ensureListeners() {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
    }

    /** Drops the previous lookup's key before a new one is set. */
    public static void resetLookup() {
        activeNumber = null;
    }

    @Override
    public void onScreenCall(Call.Details details) {
        try {
            boolean incoming = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    || details.getCallDirection() == Call.Details.DIRECTION_INCOMING;
            if (incoming) {
                Uri handle = details.getHandle();
                String number = handle == null ? null : handle.getSchemeSpecificPart();
                MAIN.post(() -> capture(number));
            }
        } finally {
            // The call always goes through unchanged.
            respondToCall(details, new CallResponse.Builder().build());
        }
    }

    private static void capture(String number) {
        phoneNumber = number;
        // The caller-id lookup is keyed to the new number (its steps drop results for another).
        resetLookup();
        activeNumber = number;
        // A screened call is incoming: the call island follows screening until an outgoing call
        // switches it off (CallStateListener).
        isScreening = true;
        long current = ++generation;
        ensureListeners();
        // A copy, so a listener may unregister itself while being told.
        for (Consumer listener : new ArrayList<>(listeners)) {
            listener.accept(new EventRecord(EVENT_CAPTURE, current));
        }
    }
}
