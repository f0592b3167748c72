/*
 * Snapshots a PresentationRequest at construction: its context and validity options, three long
 * values stored under new names, and its service wrapped in a fresh WeakReference. The retry
 * action alone keeps a reference to the request itself.
 */
package app.notch;

import android.content.Context;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.lang.ref.WeakReference;
import java.util.Objects;

/** Settings and service reference copied from a presentation request. */
public final class ServiceConfig {
    public final Context context;
    public final ValidityToken options;
    public final long idleTimeout;
    public final long dismissDelay;
    public final long fadeDuration;
    public final WeakReference<MyAccesibilityService> serviceRef;
    public final FeatureFlagSupplier retryAction;

    public ServiceConfig(PresentationRequest parent) {
        PresentationRequest requestedParent =
                Objects.requireNonNull(parent);
        this.context = requestedParent.context;
        this.options = requestedParent.validity;
        // The values map across by position: commitSnapshot to idleTimeout, generationSnapshot to
        // dismissDelay, deadline to fadeDuration.
        this.idleTimeout = requestedParent.commitSnapshot;
        this.dismissDelay = requestedParent.generationSnapshot;
        this.fadeDuration = requestedParent.deadline;
        // If the request's service has already been collected, the new reference holds null.
        this.serviceRef = new WeakReference<>(
                (MyAccesibilityService) requestedParent.serviceRef.get());
        this.retryAction = new FeatureFlagSupplier(
                requestedParent, 12);
    }
}
