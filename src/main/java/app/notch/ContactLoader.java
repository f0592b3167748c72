package app.notch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Both the result and any failure are posted to the controller's mainHandler. The callback is
 * never called from this thread.
 */
public final class ContactLoader implements Runnable {
    public final QuickContentController loader;
    public final ArrayList packages;
    public final CancellableTask state;
    public final Context context;
    public final ArrayList contacts;
    public final ArrayList extras;
    public final ListSettings cache;
    public final PanelFlags sink;
    public final ResultCallback12 callback;

    public ContactLoader(QuickContentController quickContentController, ArrayList arrayList, CancellableTask cancellableTask, Context context, ArrayList arrayList2, ArrayList arrayList3, ListSettings listSettings, PanelFlags displayConfig2, ResultCallback12 resultCallback12) {
        this.loader = quickContentController;
        this.packages = arrayList;
        this.state = cancellableTask;
        this.context = context;
        this.contacts = arrayList2;
        this.extras = arrayList3;
        this.cache = listSettings;
        this.sink = displayConfig2;
        this.callback = resultCallback12;
    }

    @Override
    public final void run() {
        ArrayList arrayList;
        ArrayList arrayList2;
        ArrayList arrayList3;
        QuickContentController quickContentController = this.loader;
        ArrayList arrayList4 = this.packages;
        CancellableTask cancellableTask = this.state;
        Context context = this.context;
        ArrayList arrayList5 = this.contacts;
        ArrayList arrayList6 = this.extras;
        ListSettings listSettings = this.cache;
        PanelFlags displayConfig2 = this.sink;
        ResultCallback12 resultCallback12 = this.callback;
        try {
            arrayList2 = new ArrayList();
            arrayList3 = new ArrayList();
            arrayList = new ArrayList();
            // Records per-item problems in the order they are met, keyed "APP:<package>" or
            // "CONTACT_PHOTO:<id>".
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            for (int i = 0; i < arrayList4.size(); i++) {
                String str = (String) arrayList4.get(i);
                // Cancellation is checked before each package and each contact. A cancelled run
                // returns without posting anything, so the callback never fires.
                if (cancellableTask.cancelled) {
                    return;
                }
                try {
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(str, 0);
                    // Disabled apps are left out of the lists and recorded as DISABLED.
                    if (applicationInfo.enabled) {
                        arrayList2.add(str);
                        String valueOf = String.valueOf(context.getPackageManager().getApplicationLabel(applicationInfo));
                        Drawable applicationIcon = context.getPackageManager().getApplicationIcon(applicationInfo);
                        arrayList3.add(new ContactItem(valueOf, applicationIcon));
                    } else {
                        linkedHashMap.put("APP:" + str, "DISABLED");
                    }
                } catch (PackageManager.NameNotFoundException unused) {
                    // A package that cannot be found is recorded as NOT_INSTALLED and skipped.
                    linkedHashMap.put("APP:" + str, "NOT_INSTALLED");
                }
            }
            for (int i2 = 0; i2 < arrayList5.size(); i2++) {
                ContactInfo contactInfo = (ContactInfo) arrayList5.get(i2);
                if (cancellableTask.cancelled) {
                    return;
                }
                Drawable drawable = null;
                String str2 = contactInfo.photoUri;
                // A null or empty photoUri skips the lookup, and the contact is still added with a
                // null icon.
                if (str2 != null && !str2.isEmpty()) {
                    try {
                        drawable = QuickContentController.loadContactPhoto(context, Uri.parse(contactInfo.photoUri));
                    } catch (Exception e) {
                        // A failed photo load records the exception's simple name and keeps the
                        // contact with a null icon.
                        linkedHashMap.put("CONTACT_PHOTO:" + contactInfo.contactId, e.getClass().getSimpleName());
                    }
                }
                arrayList.add(new ContactItem(contactInfo.name, drawable));
            }
            // Passes the original contact list along with the new lists and the problem map.
            quickContentController.mainHandler.post(new PanelStateApplier(quickContentController, cancellableTask, arrayList2, arrayList5, linkedHashMap, arrayList6, arrayList3, arrayList, listSettings, displayConfig2, resultCallback12));
        } catch (Exception e2) {
            // Any other failure posts a DeliveryRunnable that carries the exception.
            quickContentController.mainHandler.post(new DeliveryRunnable(quickContentController, cancellableTask, resultCallback12, e2, 16));
        }
    }
}
