package app.notch;

import android.content.ContentValues;
import android.content.Context;

import com.zentenix.notchscreenview.db.CallDatabase;
import com.zentenix.notchscreenview.modelcall.Call;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Writes the calls the native call island saw into the app's call history (CallDatabase, table
 * "calls"). The session hands over display values; they are turned back into the table's columns.
 */
public final class CallHistoryStore {
    public final Context context;

    public CallHistoryStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /** "Incoming" (answered), "Outgoing", "Missed Call" or "Declined Call" as the table's type code. */
    public static int typeCode(String type) {
        if ("Incoming".equals(type)) {
            return Call.TYPE_INCOMING;
        }
        if ("Outgoing".equals(type)) {
            return Call.TYPE_OUTGOING;
        }
        return Call.TYPE_MISSED;
    }

    /** "h:mm:ss" or "m:ss" as seconds. */
    public static long parseDuration(String duration) {
        long seconds = 0;
        for (String part : duration.split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds;
    }

    /** Inserts one call; time is "yyyy-MM-dd HH:mm" in the device's locale, as the session formats it. */
    public void insert(String type, String number, String name, String time, String duration) throws ParseException {
        ContentValues values = new ContentValues();
        values.put("name", name == null ? "" : name);
        values.put("number", number == null ? "" : number);
        values.put("type", typeCode(type));
        values.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(time).getTime());
        values.put("duration", parseDuration(duration));
        CallDatabase.getInstance(context).getWritableDatabase().insertOrThrow("calls", null, values);
    }
}
