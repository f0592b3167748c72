package app.notch;

import kotlinx.coroutines.DebugKt;

/** Whether exceptions rethrown from channels get their stack traces recovered (the library's setting). */
public final class StackTraceRecovery {
    public static final boolean MODE = DebugKt.getRECOVER_STACK_TRACES();

    private StackTraceRecovery() {
    }
}
