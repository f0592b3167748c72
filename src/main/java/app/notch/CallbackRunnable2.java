/*
 * Completes a WeatherCallTask by calling finish(null). The index selects a case, but every case,
 * default included, makes that same call.
 */
package app.notch;

public final class CallbackRunnable2 implements Runnable {
    public final WeatherCallTask callback;
    public final int index;

    public CallbackRunnable2(WeatherCallTask weatherCallTask, int i) {
        this.index = i;
        this.callback = weatherCallTask;
    }

    @Override
    public final void run() {
        // Any index, whether in the range 0 to 8 or not, ends in callback.finish(null), so the
        // value does not change behaviour here.
        switch (this.index) {
            case 0:
                this.callback.finish(null);
                return;
            case 1:
                this.callback.finish(null);
                return;
            case 2:
                this.callback.finish(null);
                return;
            case 3:
                this.callback.finish(null);
                return;
            case 4:
                this.callback.finish(null);
                return;
            case 5:
                this.callback.finish(null);
                return;
            case 6:
                this.callback.finish(null);
                return;
            case 7:
                this.callback.finish(null);
                return;
            case 8:
                this.callback.finish(null);
                return;
            default:
                this.callback.finish(null);
                return;
        }
    }
}
