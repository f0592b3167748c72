package app.notch;

public abstract class MainDispatcherConfig {
    public static final int defaultDelay;

    static {
        // defaultDelay is 0 whatever the property says.
        defaultDelay = 0;
        int i = RuntimeProps.value;
        String str = null;
        try {
            str = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException unused) {
        }
        // A SecurityException counts as unset. Unset, or any value other than "true" ignoring
        // case, takes the first branch.
        if (str != null ? !Boolean.parseBoolean(str) : true) {
            FallbackExecutor executor = FallbackExecutor.INSTANCE;
        } else {
            SchedulerDispatcher defaultDispatcher = DispatcherRegistry.defaultDispatcher;
            MainDispatcher mainDispatcher = MainDispatcherHolder.dispatcher;
            MainDispatcher immediate = mainDispatcher.immediate;
            if (mainDispatcher == null) {
                FallbackExecutor executor = FallbackExecutor.INSTANCE;
            }
        }
    }
}
