/*
 * At class load, sets the default delay to zero and reads the main-delay system property to decide
 * which coroutine dispatchers to look up.
 */
package app.notch;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherLoader;

public abstract class MainDispatcherConfig {
    public static final int defaultDelay;

    static {
        defaultDelay = 0;
        int processors = kotlinx.coroutines.internal.SystemPropsKt.getAVAILABLE_PROCESSORS();
        String delayProperty = null;
        try {
            // A security manager may forbid reading properties; the exception is swallowed and the
            // property is treated as absent.
            delayProperty = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException unused) {
        }
        // An absent property, or one that does not parse as true, takes the first branch; only
        // "true" in any case reaches the dispatcher lookups.
        if (delayProperty != null ? !Boolean.parseBoolean(delayProperty) : true) {
            DefaultExecutor executor = DefaultExecutor.INSTANCE;
        } else {
            CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
            MainCoroutineDispatcher mainDispatcher = MainDispatcherLoader.dispatcher;
            MainCoroutineDispatcher immediate = mainDispatcher.getImmediate();
            if (mainDispatcher == null) {
                DefaultExecutor executor = DefaultExecutor.INSTANCE;
            }
        }
    }
}
