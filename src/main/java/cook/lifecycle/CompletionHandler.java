package cook.lifecycle;

import ci.k0_2;

import ri.l_2;

// Clears the initialization state once the registered job finishes.
final class CompletionHandler implements l_2 {
    private final Object service;

    public CompletionHandler(Object service) {
        this.service = service;
    }

    /**
     * Called on any finish, including cancellation, and ignored once the instance has changed.
     */
    @Override
    public Object invoke(Object ignored) {
        CookAccessibilityServiceLifecycle.completeInitialization(service);
        return k0_2.a;
    }
}
