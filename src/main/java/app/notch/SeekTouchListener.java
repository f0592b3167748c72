package app.notch;

import android.view.MotionEvent;
import android.view.View;

/** Touches on a quick content bar: kind 0 sets the volume, any other kind the brightness. */
public final class SeekTouchListener implements View.OnTouchListener {
    public final QuickContentController owner;
    public final int kind;

    public SeekTouchListener(QuickContentController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return owner.handleSeekTouch(view, event, kind == 0);
    }
}
