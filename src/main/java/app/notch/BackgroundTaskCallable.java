/*
 * Runs one of three background jobs picked by mode, reading its four untyped arguments as that
 * mode's types. Mode 0 builds a card background; mode 1 composites two bitmaps under a one-shot
 * state guard and hands the follow-up to the main handler. Any other mode admits a notification,
 * reports the result or error to a listener, and returns null.
 */
package app.notch;

import android.graphics.Bitmap;
import android.os.Handler;

import com.telrevia.cook.R;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackgroundTaskCallable implements Callable {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public BackgroundTaskCallable(Object first, Object second, Object third, Object fourth, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.mode) {
            case 0:
                return NotchUtils.createCardBackground(((NativeScene) ((AuthorityNode) this.first).first).service,
                        R.drawable.bg_bluetoothlayout, (Integer) this.second, -16777216, (Boolean) this.third,
                        (String) this.fourth);
            case 1:
                Bitmap bitmap = (Bitmap) this.third;
                Bitmap overlay = (Bitmap) this.fourth;
                Handler handler = ((ArtworkMotionController) this.first).mainHandler;
                AsyncTaskHolder task = (AsyncTaskHolder) this.second;
                AtomicInteger state = task.state;
                // The task state moves from 0 to 1 here and to 2 in the finally block; if it is no
                // longer 0, the job throws CancellationException without compositing.
                if (!state.compareAndSet(0, 1)) {
                    throw new CancellationException();
                }
                try {
                    return DeviceInfo2.composite(bitmap, overlay);
                } finally {
                    state.set(2);
                    // The follow-up is posted whether compositing succeeded or threw; if the main
                    // handler rejects the post, the task executes on this thread instead.
                    if (!handler.post(new DispatchRunnable(task, 11))) {
                        task.execute();
                    }
                }
            default:
                NotificationRecord5 record = (NotificationRecord5) this.second;
                FeatureFlagSupplier injector = (FeatureFlagSupplier) this.third;
                NotifController container = (NotifController) this.first;
                container.getClass();
                FailureReport result;
                Exception error;
                try {
                    result = container.admitNotification(record, injector);
                    error = null;
                } catch (Throwable throwable) {
                    // Throwables that are not Exceptions are wrapped, so the listener gets either
                    // a result or an Exception, never both.
                    if (throwable instanceof Exception) {
                        error = (Exception) throwable;
                    } else {
                        error = new WrappedException(throwable);
                    }
                    result = null;
                }
                ((ProgressListener2) this.fourth).onResult(result, error);
                return null;
        }
    }
}
