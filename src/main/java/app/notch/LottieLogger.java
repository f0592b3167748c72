/*
 * Logs Lottie warnings under the LOTTIE tag at most once per distinct message text, remembering
 * sent messages in the static set held by LogMessageSet. The two warn methods differ only in
 * whether a throwable is attached to the log entry.
 */
package app.notch;

import android.util.Log;

import java.util.HashSet;

public abstract class LottieLogger {
    public static final LogMessageSet logState;

    static {
        logState = new LogMessageSet();
    }

    public static void init() {
        LogMessageSet logMessageSet = logState;
        logMessageSet.getClass();
    }

    public static void warnOnce(String str) {
        LogMessageSet logMessageSet = logState;
        logMessageSet.getClass();
        HashSet<String> hashSet = LogMessageSet.messages;
        // A message already in the set is dropped, even if this call carries a different cause.
        if (hashSet.contains(str)) {
            return;
        }
        Log.w("LOTTIE", str, null);
        hashSet.add(str);
    }

    public static void warnOnceWithCause(String str, Throwable th) {
        LogMessageSet logMessageSet = logState;
        logMessageSet.getClass();
        HashSet<String> hashSet = LogMessageSet.messages;
        if (hashSet.contains(str)) {
            return;
        }
        Log.w("LOTTIE", str, th);
        hashSet.add(str);
    }
}
