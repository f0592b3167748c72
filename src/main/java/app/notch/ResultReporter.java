package app.notch;

public final class ResultReporter implements ResultCallback12 {
    public final boolean flag;
    public final long token;

    public ResultReporter(long token, boolean flag) {
        this.token = token;
        this.flag = flag;
    }

    @Override
    public final void onResult(Object result, Exception e) {
        // result is cast to Boolean, so null passes through but any other type throws here, before
        // anything is posted to the main thread.
        WeatherController.runOnMain(new DelayedTask3(token, e, flag, (Boolean) result));
    }
}
