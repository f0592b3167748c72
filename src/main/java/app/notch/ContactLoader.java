/*
 * Builds panel data on a worker thread. For each requested package it looks up the ApplicationInfo
 * and collects the label and icon; for each contact it loads the photo. The item lists and a map
 * of per-item problems go to a PanelStateApplier posted on the controller's main handler. Any
 * exception that escapes the loops goes to a DeliveryRunnable instead. The shared CancellableTask
 * is polled before each item, and a cancelled run returns without posting anything.
 */
package app.notch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;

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

    public ContactLoader(QuickContentController quickContentController, ArrayList packages, CancellableTask cancellableTask, Context context, ArrayList contacts, ArrayList extras, ListSettings listSettings, PanelFlags displayConfig2, ResultCallback12 resultCallback12) {
        this.loader = quickContentController;
        this.packages = packages;
        this.state = cancellableTask;
        this.context = context;
        this.contacts = contacts;
        this.extras = extras;
        this.cache = listSettings;
        this.sink = displayConfig2;
        this.callback = resultCallback12;
    }

    @Override
    public final void run() {
        ArrayList contactItems;
        ArrayList enabledPackages;
        ArrayList appItems;
        QuickContentController quickContentController = this.loader;
        ArrayList packages = this.packages;
        CancellableTask cancellableTask = this.state;
        Context context = this.context;
        ArrayList contacts = this.contacts;
        ArrayList extras = this.extras;
        ListSettings listSettings = this.cache;
        PanelFlags displayConfig2 = this.sink;
        ResultCallback12 resultCallback12 = this.callback;
        try {
            enabledPackages = new ArrayList();
            appItems = new ArrayList();
            contactItems = new ArrayList();
            // Keys are "APP:" plus a package name or "CONTACT_PHOTO:" plus a contact id, and each
            // value is a reason string. LinkedHashMap keeps insertion order, and a repeated key
            // keeps only its last reason.
            LinkedHashMap problems = new LinkedHashMap();
            for (int i = 0; i < packages.size(); i++) {
                String packageName = (String) packages.get(i);
                // Polled between items, not inside a lookup; a cancelled run delivers no callback
                // at all.
                if (cancellableTask.cancelled) {
                    return;
                }
                try {
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                    // Only enabled packages reach enabledPackages and appItems, so the two lists
                    // stay index-aligned; a disabled package is only recorded as DISABLED.
                    if (applicationInfo.enabled) {
                        enabledPackages.add(packageName);
                        String appLabel = String.valueOf(context.getPackageManager().getApplicationLabel(applicationInfo));
                        Drawable applicationIcon = context.getPackageManager().getApplicationIcon(applicationInfo);
                        appItems.add(new ContactItem(appLabel, applicationIcon));
                    } else {
                        problems.put("APP:" + packageName, "DISABLED");
                    }
                } catch (PackageManager.NameNotFoundException unused) {
                    problems.put("APP:" + packageName, "NOT_INSTALLED");
                }
            }
            for (int i = 0; i < contacts.size(); i++) {
                ContactInfo contactInfo = (ContactInfo) contacts.get(i);
                if (cancellableTask.cancelled) {
                    return;
                }
                Drawable drawable = null;
                String photoUri = contactInfo.photoUri;
                // A null or empty URI skips the photo load. A failed load records the exception's
                // simple class name, and the contact still gets an item with a null drawable, so
                // contactItems matches contacts one to one.
                if (photoUri != null && !photoUri.isEmpty()) {
                    try {
                        drawable = QuickContentController.loadContactPhoto(context, Uri.parse(contactInfo.photoUri));
                    } catch (Exception e) {
                        problems.put("CONTACT_PHOTO:" + contactInfo.contactId, e.getClass().getSimpleName());
                    }
                }
                contactItems.add(new ContactItem(contactInfo.name, drawable));
            }
            // All results are handed to the main thread at once; this runnable returns right after
            // posting.
            quickContentController.mainHandler.post(new PanelStateApplier(quickContentController, cancellableTask, enabledPackages, contacts, problems, extras, appItems, contactItems, listSettings, displayConfig2, resultCallback12));
        } catch (Exception e) {
            // Any exception not caught per item ends the load and is posted to the callback on the
            // main thread.
            quickContentController.mainHandler.post(new DeliveryRunnable(quickContentController, cancellableTask, resultCallback12, e, 16));
        }
    }
}
