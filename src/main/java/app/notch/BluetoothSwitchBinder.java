/*
 * Shows one switch image as on or off from an AnimState, and drops its listeners and view
 * references when closed. The constructor resolves the image and both drawables by resource name,
 * registers a detach listener on the root and a click relay on the image, then calls bind with the
 * first state. bind can be called again and again until close, after which it throws, and a second
 * close does nothing. The constructor, bind and a first close all require the main thread.
 */
package app.notch;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * Binds the Bluetooth switch image on the page to its current state.
 * Must be used on the main thread.
 */
public final class BluetoothSwitchBinder implements AutoCloseable {

    public View root;
    public ImageView switchImage;
    public int onResId;
    public int offResId;
    public AnimState binding;
    public PermissionResultCallback listener;
    public boolean closed;
    /**
     * Kept as one final instance so close removes exactly the listener the constructor added.
     */
    public final ViewAttachListener detachListener = new ViewAttachListener(this, 2);

    /**
     * Throws before registering anything if root is null, the call is off the main thread, or any
     * resource lookup fails; state must be non-null because bind reads its fields.
     */
    public BluetoothSwitchBinder(View root, AnimState state, PermissionResultCallback listener) {
        if (root == null) {
            throw new IllegalArgumentException("Bluetooth page root is required");
        }
        checkMainThread();
        Context context = root.getContext();
        View view = root.findViewById(getResourceId(context, "id", "imgbluetoothSwitch"));
        // instanceof is also false for null, so a missing view and a view of the wrong type fail
        // with the same error.
        if (!(view instanceof ImageView)) {
            throw new IllegalStateException("Missing Bluetooth switch image: imgbluetoothSwitch");
        }
        this.root = root;
        switchImage = (ImageView) view;
        this.listener = listener;
        onResId = getResourceId(context, "drawable", "switch_on_new");
        offResId = getResourceId(context, "drawable", "switch_off_new");
        // Listeners are attached only after every lookup has succeeded, so a failed lookup leaves
        // nothing registered on the views.
        root.addOnAttachStateChangeListener(detachListener);
        switchImage.setOnClickListener(new ClickRelay(this, 4));
        bind(state);
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Bluetooth switch UI must be used on the main thread");
        }
    }

    public static int getResourceId(Context context, String type, String name) {
        int identifier = context.getResources().getIdentifier(name, type, context.getPackageName());
        // Resources.getIdentifier returns 0 when no resource has that name and type, so 0 is
        // treated as missing rather than returned.
        if (identifier == 0) {
            throw new IllegalStateException("Missing Bluetooth switch " + type + ": " + name);
        }
        return identifier;
    }

    @Override
    public final void close() {
        // Returns before the thread check, so a repeated close is a no-op from any thread.
        if (closed) {
            return;
        }
        checkMainThread();
        // Marked closed first, then every view, listener and state reference is cleared so the
        // binder no longer holds the page.
        closed = true;
        View root = this.root;
        if (root != null) {
            root.removeOnAttachStateChangeListener(detachListener);
        }
        View switchImage = this.switchImage;
        if (switchImage != null) {
            switchImage.setOnClickListener(null);
        }
        this.root = null;
        this.switchImage = null;
        listener = null;
        binding = null;
        onResId = 0;
        offResId = 0;
    }

    public final void bind(AnimState binding) {
        checkMainThread();
        if (!closed) {
            ImageView switchImage = this.switchImage;
            if (switchImage != null) {
                this.binding = binding;
                // Shows the on drawable only when both flags are true; for example second true and
                // first false shows off.
                switchImage.setImageResource(binding.second && binding.first ? onResId : offResId);
                return;
            }
        }
        // Reached when closed is set or the image is null; close sets both, so either case means
        // the binder is closed.
        throw new IllegalStateException("Bluetooth switch binder is closed");
    }
}
