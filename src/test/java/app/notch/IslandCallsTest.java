package app.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import com.telrevia.cook.R;
import com.zentenix.notchscreenview.activity.SystemGrants;
import com.zentenix.notchscreenview.db.CallDatabase;
import com.zentenix.notchscreenview.modelcall.Call;
import com.zentenix.notchscreenview.service.CallHistoryScreen;
import com.zentenix.notchscreenview.utils.AppSettings;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * A ringing call opens the incoming page; an answered system call times, ends and is
 * recorded; the after-call summary follows.
 */
public class IslandCallsTest extends IslandTestBase {
    @Override
    protected void beforeStart() {
        // Listener access, the call-screening role and the phone permissions, as the user granted them.
        SystemGrants.grantAll();
    }

    private void callState(int state) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, "");
        idle();
    }

    @Test
    public void anAnsweredCallCountsAndIsRecordedAsIncomingOnHangUp() throws Exception {
        // The answered call's island is behind the call lease, which this build never holds.
        try (MockedStatic<SettingsHelper> lease = Mockito.mockStatic(SettingsHelper.class, Mockito.CALLS_REAL_METHODS)) {
            lease.when(() -> SettingsHelper.checkFeature(any(), eq(2))).thenReturn(true);
            ring("tel:5551234");
            callState(TelephonyManager.CALL_STATE_OFFHOOK);
            NativeCallSession call = scene.callOwner;
            idleUntil(() -> call.views.ongoingDuration.getText().length() > 0);
            String first = call.views.ongoingDuration.getText().toString();
            assertTrue(first, first.startsWith("0:0"));
            idle();
            assertNotEquals("the timer counts", first, call.views.ongoingDuration.getText().toString());

            callState(TelephonyManager.CALL_STATE_IDLE);
        }
        assertNotEquals(View.VISIBLE, scene.state.smallSlot(NotchLayoutType.ONGOING_SYSTEM_CALL).visibility);
        try (Cursor row = CallDatabase.getInstance(app).getReadableDatabase()
                .rawQuery("select type, duration from calls where number = ?", new String[]{"5551234"})) {
            assertTrue(row.moveToFirst());
            assertEquals(Call.TYPE_INCOMING, row.getInt(0));
            assertTrue(row.getLong(1) > 0);
        }
    }

    @Test
    public void aRingingCallOpensTheIncomingPageWithAcceptAndEnd() throws Exception {
        ring("tel:5551234");

        ViewSlot page = scene.state.expandedSlot(LayoutType.INCOMING_SYSTEM_CALL);
        assertEquals(View.VISIBLE, page.visibility);
        for (int id : new int[]{R.id.buttonReceiveCall, R.id.buttonCutCall}) {
            View button = page.view.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.hasOnClickListeners());
        }
    }

    @Test
    public void theAfterCallSummaryOpensWhenItsSettingIsOn() throws Exception {
        AppSettings.setCallSummaryEnabled(app, true);
        ring("tel:5559876");
        callState(TelephonyManager.CALL_STATE_IDLE);

        Intent started = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(CallHistoryScreen.class.getName(), started.getComponent().getClassName());
    }
}
