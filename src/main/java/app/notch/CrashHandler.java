/*
 * Sends an uncaught exception to CrashDiagnostics, then forwards it to the previous handler. With
 * no previous handler it kills the process and exits with status 10.
 */
package app.notch;

import android.os.Process;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Thread.UncaughtExceptionHandler handler) {
        this.defaultHandler = handler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        try {
            CrashDiagnostics.reportUncaughtException(thread, throwable);
        } catch (Throwable ignored) {
        }
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, throwable);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }
}
