/*
 * Result callback for a void operation that completes one of two gate objects, chosen by kind. It
 * acts only if requestId still matches that gate's counter. A match advances the counter and
 * clears the pending handle, so a later duplicate result is ignored. An exception then takes the
 * error path; otherwise onDone runs if the gate is still current.
 */
package app.notch;

public final class VoidResultHandler implements ResultCallback12 {
    public final int kind;
    public final int requestId;
    public final Runnable onDone;
    public final Object target;

    public VoidResultHandler(Object target, int requestId, Runnable onDone, int kind) {
        this.kind = kind;
        this.target = target;
        this.requestId = requestId;
        this.onDone = onDone;
    }

    @Override
    public final void onResult(Object result, Exception exc) {
        Void item = (Void) result;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                PageLifecycle pageLifecycle = (PageLifecycle) target;
                pageLifecycle.getClass();
                NotificationPageManager.requireMainThread();
                // A page without a callback, or whose retireCount has moved on, ignores the
                // result.
                if (this.requestId != pageLifecycle.retireCount || pageLifecycle.callback == null) {
                    return;
                }
                pageLifecycle.inner = null;
                pageLifecycle.retireCount++;
                if (exc != null) {
                    pageLifecycle.completeWithError(exc);
                    return;
                } else {
                    pageLifecycle.runIfActive(this.onDone);
                    return;
                }
            default:
                QuickPermissionGate quickPermissionGate = (QuickPermissionGate) target;
                quickPermissionGate.getClass();
                NotificationPanelView.checkMainThread();
                // A finished gate ignores results even when the generation matches.
                if (quickPermissionGate.finished) {
                    return;
                }
                int i = quickPermissionGate.generation;
                if (i == this.requestId) {
                    // E.g. generation 3 with requestId 3 becomes 4, so a second result for request
                    // 3 no longer matches.
                    quickPermissionGate.generation = i + 1;
                    quickPermissionGate.pending = null;
                    if (exc != null) {
                        quickPermissionGate.finishWithError(exc);
                        return;
                    } else {
                        quickPermissionGate.runIfCurrent(this.onDone);
                        return;
                    }
                }
                return;
        }
    }
}
