/*
 * Consumer that chains three steps through MainThreadSubscriber.submitToExecutor, selected by
 * mode: mode 1 takes an Integer and hands off to a mode 2 binder, mode 2 takes a Boolean and hands
 * off to a mode 0 binder, and mode 0 parses the two colour strings and submits the end colour.
 * Each step passes a CallbackDispatcher4 or IntValueSource as the work and the next binder or a
 * StepConsumer2 as its consumer.
 */
package app.notch;

import android.content.res.ColorStateList;
import android.graphics.Color;

import java.util.function.Consumer;

public final class ColorBinder implements Consumer {
    public final int mode;
    public final String startColor;
    public final String endColor;
    public final MainThreadSubscriber target;
    public final NativeScene host;

    /**
     * The four-argument form always builds a mode 0 binder.
     */
    public ColorBinder(String startColor, String endColor, MainThreadSubscriber target, NativeScene host) {
        this.mode = 0;
        this.startColor = startColor;
        this.endColor = endColor;
        this.target = target;
        this.host = host;
    }

    public ColorBinder(MainThreadSubscriber target, NativeScene host, String startColor, String endColor, int mode) {
        this.mode = mode;
        this.target = target;
        this.host = host;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object input) {
        switch (this.mode) {
            case 0:
                // The casts throw ClassCastException when the input does not match the mode:
                // String for 0, Integer for 1, Boolean for every other mode.
                String str = (String) input;
                // Color.parseColor throws IllegalArgumentException for an unparseable string, so a
                // bad start colour aborts the step before anything is submitted.
                Color.parseColor(this.startColor);
                int color2 = Color.parseColor(this.endColor);
                ColorStateList.valueOf(color2);
                IntValueSource colorObservable = new IntValueSource(color2, 0);
                NativeScene colorHost = this.host;
                StepConsumer2 consumer = new StepConsumer2(this.target, colorHost, 0);
                MainThreadSubscriber subscriber = this.target;
                subscriber.submitToExecutor(colorObservable, consumer);
                return;
            case 1:
                Integer intValue = (Integer) input;
                CallbackDispatcher4 mapFunction = new CallbackDispatcher4(this.host, 7);
                NativeScene nativeScene = this.host;
                ColorBinder innerConsumer = new ColorBinder(this.target, nativeScene, this.startColor, this.endColor, 2);
                MainThreadSubscriber mainThreadSubscriber = this.target;
                mainThreadSubscriber.submitToExecutor(mapFunction, innerConsumer);
                return;
            // Any mode other than 0 or 1 lands here, including the 2 created in the mode 1 branch.
            default:
                Boolean isEnabledObj = (Boolean) input;
                CallbackDispatcher4 mapFunction2 = new CallbackDispatcher4(this.host, 8);
                NativeScene nativeScene2 = this.host;
                ColorBinder innerConsumer2 = new ColorBinder(this.startColor, this.endColor, this.target, nativeScene2);
                MainThreadSubscriber mainThreadSubscriber2 = this.target;
                mainThreadSubscriber2.submitToExecutor(mapFunction2, innerConsumer2);
                return;
        }
    }
}
