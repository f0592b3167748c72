package com.zentenix.notchscreenview.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.zentenix.notchscreenview.R;
import com.zentenix.notchscreenview.db.CallDatabase;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The call-history screens: each lists its calls, and "Clear All" deletes what it shows. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryScreensTest {

    private static void addCall(SQLiteDatabase db, String number, long timestamp) {
        ContentValues row = new ContentValues();
        row.put("name", "Caller");
        row.put("number", number);
        row.put("type", 1);
        row.put("timestamp", timestamp);
        row.put("duration", 30L);
        db.insert("calls", null, row);
    }

    /** The screen reads and deletes off the main thread: waits for the condition. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void historyScreenListsEveryCallAndClearsThemAll() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = CallDatabase.getInstance(context).getWritableDatabase();
        addCall(db, "+100", 1_000L);
        addCall(db, "+200", 2_000L);

        CallHistoryScreen screen = Robolectric.buildActivity(CallHistoryScreen.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rec_callHistory);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);

        screen.findViewById(R.id.clearAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
        await(() -> DatabaseUtils.queryNumEntries(db, "calls") == 0L);
    }

    /** One caller's history: the screen lists that number's calls, and "Clear All" deletes only them. */
    @Test
    public void callerScreenListsTheCallersCallsAndClearsThem() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = CallDatabase.getInstance(context).getWritableDatabase();
        addCall(db, "+100", 1_000L);
        addCall(db, "+100", 2_000L);
        addCall(db, "+200", 3_000L);

        Intent intent = new Intent(context, UserCallHistoryActivity.class).putExtra("user_number", "+100");
        UserCallHistoryActivity activity = Robolectric.buildActivity(UserCallHistoryActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rec_UserCallHistory);
        await(() -> list.getAdapter().getItemCount() == 2);

        activity.findViewById(R.id.clearAll).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txtPositive).performClick();
        await(activity::isFinishing);
        assertEquals(11111, shadowOf(activity).getResultCode());
        assertEquals("the other caller's call stays", 1L, DatabaseUtils.queryNumEntries(db, "calls"));
        assertEquals(1L, DatabaseUtils.queryNumEntries(db, "calls", "number = ?", new String[] {"+200"}));
    }

    /** The WhatsApp action opens the chat for a number written with spaces, brackets and dashes. */
    @Test
    public void whatsAppActionOpensTheChatForAPunctuatedNumber() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(whatsApp);
        SQLiteDatabase db = CallDatabase.getInstance(context).getWritableDatabase();
        db.delete("calls", null, null);
        addCall(db, "+86 (138) 0013-8000", 1_000L);

        CallHistoryScreen screen = Robolectric.buildActivity(CallHistoryScreen.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rec_callHistory);
        // a date row, then the call's row
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());

        list.getChildAt(1).findViewById(R.id.btn_WPcall).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the chat opens", chat);
        assertEquals(Uri.parse("https://wa.me/8613800138000"), chat.getData());
        assertEquals("com.whatsapp", chat.getPackage());
    }
}
