package app.notch;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * One contacts query of a native call, run off the main thread by WeatherCallTask.submit. Kind 0
 * and 2 look up the contact name for a number, 1 the number for a contact name, 3 and 5 say
 * whether a contact matches, 4 loads the contact photo for a number, 6 lists the phone numbers of
 * the contact named by the query. The task's cancellation signal aborts the query.
 */
public final class ContactLookupTask implements Callable {
    public final NativeCallSession session;
    public final String query;
    public final WeatherCallTask task;
    public final int kind;

    public ContactLookupTask(NativeCallSession session, String query, WeatherCallTask task, int kind) {
        this.session = session;
        this.query = query;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final Object call() throws Exception {
        CancellationSignal signal = task.cancellationSignal;
        switch (kind) {
            case 0:
            case 2:
                return session.lookupContactName(query, signal);
            case 1:
                return lookupNumber(signal);
            case 3:
            case 5:
                return session.hasContactMatch(query, signal);
            case 6:
                return lookupNumbers(signal);
            default:
                return loadPhoto(signal);
        }
    }

    /** The first phone number of the contact whose display name is the query, or null. */
    public final String lookupNumber(CancellationSignal signal) {
        if (!session.hasPermission(android.Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        try (Cursor cursor = session.getResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, "display_name = ?",
                new String[]{query}, null, signal)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The phone numbers of the contact whose display name is the query, in the provider's order;
     * the label is the type label of the first one.
     */
    public final DeviceInfo lookupNumbers(CancellationSignal signal) {
        DeviceInfo info = new DeviceInfo();
        if (query == null || query.isEmpty() || !session.hasPermission(android.Manifest.permission.READ_CONTACTS)) {
            return info;
        }
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL};
        try (Cursor cursor = session.getResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, "display_name = ?", new String[]{query}, null, signal)) {
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number == null || number.isEmpty()) {
                    continue;
                }
                if (info.entries.isEmpty()) {
                    CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                            session.host.service.getResources(), cursor.getInt(1), cursor.getString(2));
                    if (label != null) {
                        info.label = label.toString();
                    }
                }
                info.entries.add(number);
            }
        }
        return info;
    }

    /** The photo of the contact with the query's number, or null when it has none. */
    public final Bitmap loadPhoto(CancellationSignal signal) throws Exception {
        if (query == null || query.isEmpty() || !session.hasPermission(android.Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        String photoUri = null;
        try (Cursor cursor = session.getResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(query)), new String[]{"photo_uri"}, null, null, null, signal)) {
            if (cursor != null && cursor.moveToFirst()) {
                photoUri = cursor.getString(0);
            }
        }
        if (photoUri == null) {
            return null;
        }
        signal.throwIfCanceled();
        try (InputStream stream = session.getResolver().openInputStream(Uri.parse(photoUri))) {
            return stream == null ? null : BitmapFactory.decodeStream(stream);
        }
    }
}
