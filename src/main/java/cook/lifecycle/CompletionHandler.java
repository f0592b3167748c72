/*
 * Adapts a Kotlin completion callback so that a job that finishes or is cancelled ends
 * initialization for the service captured when it was registered, whatever the throwable.
 */
package cook.lifecycle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Clears the initialization state once the registered job finishes.
final class CompletionHandler implements Function1<Throwable, Unit> {
    private final Object service;

    public CompletionHandler(Object service) {
        this.service = service;
    }

    @Override
    public Unit invoke(Throwable ignored) {
        CookAccessibilityServiceLifecycle.completeInitialization(service);
        return Unit.INSTANCE;
    }
}
