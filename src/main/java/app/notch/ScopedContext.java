/*
 * Context wrapper bound to the application context. It carries the configuration and components
 * passed to it and reaches its instance through a lazy holder built from the attach result. The
 * concurrency limit is fixed at four.
 */
package app.notch;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.List;

public final class ScopedContext extends ContextWrapper {
    public static final OptionSet defaultOptions;
    public RequestRenderer renderer;
    public final CardState config;
    public final ViewSpec imageLoader;
    public final ViewSpec memoryCache;
    public final List interceptors;
    public final OptionsMap bitmapPool;
    public final ScopeListener listener;
    public final ConfigSource keyProvider;
    public final int maxConcurrency;
    public final ThemeSource lazy;

    static {
        // The default options are built once at class load from the shared default spec.
        OptionSet options = new OptionSet();
        options.spec = ConstantsHolder.defaultSpec;
        defaultOptions = options;
    }

    public ScopedContext(Context context, CardState cardState, AttachResult attachResult, ViewSpec viewSpec, ViewSpec viewSpec2, OptionsMap optionsMap, List list, ScopeListener scopeListener, ConfigSource configSource) {
        // Wrapping the application context rather than the given one keeps this object from
        // holding on to a shorter-lived context.
        super(context.getApplicationContext());
        this.config = cardState;
        this.imageLoader = viewSpec;
        this.memoryCache = viewSpec2;
        this.interceptors = list;
        this.bitmapPool = optionsMap;
        this.listener = scopeListener;
        this.keyProvider = configSource;
        this.maxConcurrency = 4;
        this.lazy = new ThemeSource(attachResult);
    }

    public final ScopedInstance getInstance() {
        // Returns whatever the lazy holder made in the constructor supplies, cast to the instance
        // type.
        return (ScopedInstance) this.lazy.get();
    }
}
