package com.zentenix.notchscreenview.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telecom.Call;
import app.notch.EventRecord;
import app.notch.IslandTestBase;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCallScreeningService;
import org.robolectric.shadows.ShadowLooper;

/** The screening service captures incoming numbers for the call island and never blocks a call. */
@RunWith(RobolectricTestRunner.class)
public class FloatingCallScreeningServiceTest {
    private FloatingCallScreeningService service;
    private final List<EventRecord> events = new ArrayList<>();

    @Before
    public void setUp() {
        FloatingCallScreeningService.phoneNumber = null;
        FloatingCallScreeningService.activeNumber = null;
        FloatingCallScreeningService.isScreening = false;
        FloatingCallScreeningService.listeners = null;
        FloatingCallScreeningService.ensureListeners();
        FloatingCallScreeningService.listeners.add((Consumer) event -> events.add((EventRecord) event));
        service = Robolectric.buildService(FloatingCallScreeningService.class).create().get();
    }

    private void assertCallAllowed() {
        ShadowCallScreeningService.RespondToCallInput response =
                shadowOf(service).getLastRespondToCallInput().orElseThrow();
        assertFalse(response.getCallResponse().getDisallowCall());
        assertFalse(response.getCallResponse().getRejectCall());
    }

    @Test
    public void anIncomingCallIsCapturedForTheIslandAndLetThrough() throws Exception {
        long before = FloatingCallScreeningService.generation;
        service.onScreenCall(IslandTestBase.callDetails("tel:5551234", Call.Details.DIRECTION_INCOMING));
        ShadowLooper.idleMainLooper();

        assertCallAllowed();
        assertEquals("5551234", FloatingCallScreeningService.phoneNumber);
        assertEquals("the caller-id lookup is keyed to the number", "5551234", FloatingCallScreeningService.activeNumber);
        assertTrue(FloatingCallScreeningService.isScreening);
        assertEquals(before + 1, FloatingCallScreeningService.generation);
        assertEquals(1, events.size());
        assertEquals(2, events.get(0).kind);
    }

    @Test
    public void anOutgoingCallIsLetThroughWithoutCapture() throws Exception {
        service.onScreenCall(IslandTestBase.callDetails("tel:5550000", Call.Details.DIRECTION_OUTGOING));
        ShadowLooper.idleMainLooper();

        assertCallAllowed();
        assertNull(FloatingCallScreeningService.phoneNumber);
        assertFalse(FloatingCallScreeningService.isScreening);
        assertTrue(events.isEmpty());
    }

    @Test
    public void aHiddenNumberIsCapturedAsNone() throws Exception {
        FloatingCallScreeningService.phoneNumber = "5551234";
        service.onScreenCall(IslandTestBase.callDetails(null, Call.Details.DIRECTION_INCOMING));
        ShadowLooper.idleMainLooper();

        assertCallAllowed();
        assertNull("the previous caller's number is not kept", FloatingCallScreeningService.phoneNumber);
        assertEquals(1, events.size());
    }
}
