/*
 * Runnable with two jobs, fixed by which constructor built it. The first reads contact photos from
 * content URIs, gathers them in a map keyed by contact id and phone number, and posts a SwitchTask
 * carrying that map and the initial selection back to the picker. The second submits a deferred
 * music action to a binding host along with a NotificationRunnable for the next position, passing
 * the record and flag through unchanged. The shared fields hold different types per job and are
 * cast back in the matching run method.
 */
package app.notch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class PhotoLoadTask implements Runnable {
    public final int kind;
    /**
     * Kind 0 stores the picker, contact list and Context here and in items and context; kind 1
     * stores the music controller, binding host and record.
     */
    public final AutoCloseable source;
    public final Object items;
    public final Object context;
    public final int position;
    public final boolean flag;

    // Loads the photos of the given contacts in the background and hands them back to the picker.
    public PhotoLoadTask(QuickContactPicker quickContactPicker, boolean loadPhotos, ArrayList<ContactInfo> contacts, Context context, int position) {
        this.kind = 0;
        this.source = quickContactPicker;
        this.flag = loadPhotos;
        this.items = contacts;
        this.context = context;
        this.position = position;
    }

    // Queues the step after the given index on the binding host.
    public PhotoLoadTask(int position, NotificationRecord5 record, BindingHost bindingHost, MusicIslandController musicIslandController, boolean flag) {
        this.kind = 1;
        this.source = musicIslandController;
        this.items = bindingHost;
        this.context = record;
        this.position = position;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: this.runBatchPhotos(); break;
            default: this.runMediaThumbnail(); break;
        }
    }

    private void runBatchPhotos() {
        final QuickContactPicker quickContactPicker = (QuickContactPicker) source;
        final boolean loadPhotos = flag;
        final ArrayList<ContactInfo> contacts = (ArrayList<ContactInfo>) items;
        final Context applicationContext = (Context) context;
        final int initialSelection = position;
        final HashMap photos = new HashMap();
        // With loadPhotos false no URI is opened, but the picker still receives an empty map and
        // the initial selection.
        if (loadPhotos) {
            int size = contacts.size();
            int index = 0;
            while (index < size) {
                ContactInfo contact = contacts.get(index);
                index++;
                // Stops without handing anything back once the picker is closed or the thread is interrupted.
                if (quickContactPicker.closed || Thread.currentThread().isInterrupted()) { return; }
                String photoUri = contact.photoUri;
                BitmapDrawable photo = null;
                if (photoUri != null) {
                    Uri uri = Uri.parse(photoUri);
                    // Only content URIs are opened; a null photoUri or another scheme leaves photo
                    // null, so that contact gets no map entry.
                    if ("content".equals(uri.getScheme())) {
                        // IOException and SecurityException from opening, decoding or closing are
                        // caught just below and dropped, so one unreadable photo does not end the
                        // batch; other throwables leave run.
                        try {
                            InputStream openInputStream = applicationContext.getContentResolver().openInputStream(uri);
                            if (openInputStream == null) {
                                if (openInputStream != null) { openInputStream.close(); }
                            } else {
                                BitmapDrawable decoded;
                                try {
                                    Bitmap bitmap = BitmapFactory.decodeStream(openInputStream);
                                    // decodeStream returns null for data it cannot decode, which
                                    // also leaves the contact without a photo.
                                    decoded = bitmap == null ? null
                                            : new BitmapDrawable(applicationContext.getResources(), bitmap);
                                } catch (Throwable th) {
                                    // On a decoding failure the stream is closed before
                                    // rethrowing, with any close failure attached as suppressed,
                                    // as try-with-resources would do.
                                    try {
                                        openInputStream.close();
                                    } catch (Throwable th2) {
                                        th.addSuppressed(th2);
                                    }
                                    throw th;
                                }
                                openInputStream.close();
                                photo = decoded;
                            }
                        } catch (IOException | SecurityException e2) {
                        }
                    }
                }
                if (photo != null) {
                    // e.g. id 7 and number 123 give the key 7:::123, so entries with the same id
                    // but different numbers stay distinct.
                    photos.put(contact.contactId + ":::" + contact.phoneNumber, photo);
                }
            }
        }
        // Posting happens only after the whole list is processed; the early return above means a
        // closed picker or interrupted thread receives nothing.
        quickContactPicker.postToUi(new SwitchTask(quickContactPicker, initialSelection, photos, 7));
    }

    private void runMediaThumbnail() {
        // The follow-up runnable gets the next index, e.g. position 2 queues a
        // NotificationRunnable for 3, with the same record, host, controller and flag.
        final int nextIndex = this.position + 1;
        final BindingHost bindingHost = (BindingHost) items;
        final MusicIslandController musicIslandController = (MusicIslandController) source;
        bindingHost.submit(new DeferredMusicAction(20, bindingHost, musicIslandController),
                new NotificationRunnable(nextIndex, (NotificationRecord5) context, bindingHost, musicIslandController, flag));
    }
}
