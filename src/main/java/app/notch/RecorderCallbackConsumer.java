package app.notch;

import java.util.function.Consumer;

public final class RecorderCallbackConsumer implements Consumer {

    public final ScreenRecordController controller;

    public final int mode;

    public RecorderCallbackConsumer(ScreenRecordController controller, int key) {
        this.mode = key;
        this.controller = controller;
    }

    /**
     * mode picks the call and result pair: 0 uses call 8, 1 uses call 5, and any other value uses
     * call 6 with a ResultConsumer.
     */
    @Override
    public final void accept(Object obj) {
        int i = this.mode;
        // Anything other than a RecordingTask throws ClassCastException.
        RecordingTask tw = (RecordingTask) obj;
        switch (i) {
            case 0: {
                ScreenRecordController srt = this.controller;
                // getClass() acts as a null check, failing before subscribe if controller is null.
                srt.getClass();
                tw.subscribe(new ScreenRecordingCall(srt, tw, 8),
                        new TwResultConsumer(srt, tw, 1));
                break;
            }
            case 1: {
                ScreenRecordController srt2 = this.controller;
                srt2.getClass();
                tw.subscribe(new ScreenRecordingCall(srt2, tw, 5),
                        new TwResultConsumer(srt2, tw, 0));
                break;
            }
            default: {
                ScreenRecordController srt3 = this.controller;
                srt3.getClass();
                tw.subscribe(new ScreenRecordingCall(srt3, tw, 6), new ResultConsumer(tw, 6));
                break;
            }
        }
    }
}
