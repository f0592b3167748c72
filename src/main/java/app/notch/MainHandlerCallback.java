package app.notch;

import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.load.engine.Resource;

/** Main-thread handler callback of a resource recycler: message 1 recycles the resource it carries. */
public final class MainHandlerCallback implements Handler.Callback {
    public final HostBridge owner;
    public final int kind;

    public MainHandlerCallback(HostBridge owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            ((Resource) message.obj).recycle();
            return true;
        }
        return false;
    }
}
