/*
 * Shows five switch images and two skip preview images, all found by resource name in a music page
 * layout, as on or off according to a MusicSwitchState, and releases them on close. The
 * constructor looks up every view and icon and fails fast if one is missing. It then registers an
 * attach-state listener on the root and one click dispatcher per switch, and finally calls bind.
 * bind can be called again with a new state until close runs. Every entry point requires the main
 * thread, and close drops all references so that a later bind throws.
 */
package app.notch;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public final class MusicSwitchPanel implements AutoCloseable {
    /**
     * switchIds and switchNames are parallel arrays: index i pairs id switchIds[i] with the view
     * named switchNames[i]. Both must keep five entries in the same order, because the loops below
     * index them from 0 to 4.
     */
    public static final int[] switchIds = {1, 2, 3, 4, 5};
    public static final String[] switchNames = {
            "imgSwitchMusicMain", "imgSwitchVolumeAdjust", "imgSwitchAlbumAsBg",
            "imgSwitchFastForward", "imgSwitchOnlyShowWithAudio"
    };

    public View root;
    public ImageView[] switchViews;
    public ImageView skipPrevView;
    public ImageView skipNextView;
    public int onIconRes;
    public int offIconRes;
    public ActionRef host;
    public MusicSwitchState binding;
    public CookNoticeDialog previewBinder;
    /**
     * Set only by close; bind checks it and refuses to rebind after close.
     */
    public boolean closed;

    /**
     * The constructor adds this instance to root and close removes it, so removal matches only
     * because the same object is used for both calls.
     */
    public final ViewAttachListener detachListener = new ViewAttachListener(this, 12);

    public MusicSwitchPanel(View view, MusicSwitchState state, ActionRef actionRef) {
        if (view == null) {
            throw new IllegalArgumentException("Music page root is required");
        }
        ensureMainThread();

        Context ctx = view.getContext();
        // The size 5 matches the lookup loop. A missing view throws an IllegalStateException that
        // names it, so no slot is left null.
        switchViews = new ImageView[5];

        for (int i = 0; i < 5; i++) {
            String resName = switchNames[i];
            int id = resourceId(ctx, "id", resName);
            View v = view.findViewById(id);
            // instanceof is false for null, so a missing view and a view of another type both
            // throw.
            if (!(v instanceof ImageView)) {
                throw new IllegalStateException("Missing Music switch image: " + resName);
            }
            switchViews[i] = (ImageView) v;
        }

        skipPrevView = findPreview(view, ctx, "skipPrev10Sec");
        skipNextView = findPreview(view, ctx, "skipNext10Sec");
        onIconRes = resourceId(ctx, "drawable", "switch_on_new");
        offIconRes = resourceId(ctx, "drawable", "switch_off_new");

        root = view;
        host = actionRef;
        previewBinder = new CookNoticeDialog(view);
        // The listener is registered only after every lookup has succeeded, so a throw above
        // leaves nothing attached to the root.
        root.addOnAttachStateChangeListener(detachListener);

        for (int i = 0; i < switchViews.length; i++) {
            int switchId = switchIds[i];
            // Each dispatcher gets the switch id, not the array index; for example, the third view
            // dispatches with id 3.
            switchViews[i].setOnClickListener(new ClickDispatcher2(this, switchId, 7));
        }

        // bind runs last because it needs onIconRes, offIconRes and both preview views already
        // set.
        bind(state);
    }

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Music switch UI must be used on the main thread");
        }
    }

    public static ImageView findPreview(View root, Context ctx, String previewName) {
        int id = resourceId(ctx, "id", previewName);
        View view = root.findViewById(id);
        if (!(view instanceof ImageView)) {
            throw new IllegalStateException("Missing Music preview image: " + previewName);
        }
        return (ImageView) view;
    }

    // Resolves resources by name in the host package; fails fast when the layout lacks one.
    public static int resourceId(Context ctx, String type, String name) {
        // getIdentifier returns 0 when the package has no resource with that name and type, and
        // that 0 is the failure signal here.
        int id = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
        if (id == 0) {
            throw new IllegalStateException(
                    StringFormatter.join("Missing Music switch ", type, ": ", name));
        }
        return id;
    }

    public final void bind(MusicSwitchState state) {
        ensureMainThread();
        if (closed || switchViews == null) {
            throw new IllegalStateException("Music switch binder is closed");
        }
        // binding is replaced before the state is read, so a null state throws
        // NullPointerException on the next line with binding already set to null.
        binding = state;
        for (int i = 0; i < switchViews.length; i++) {
            boolean isOn = state.isSwitchOn(switchIds[i]);
            switchViews[i].setImageResource(isOn ? onIconRes : offIconRes);
        }
        // 0 is View.VISIBLE and 8 is View.GONE, so both skip previews show only while fourthOption
        // is set and otherwise take no layout space.
        int preViewVisibility = state.fourthOption ? 0 : 8;
        skipPrevView.setVisibility(preViewVisibility);
        skipNextView.setVisibility(preViewVisibility);
    }

    @Override
    public final void close() {
        // A repeated close returns before the main-thread check, so a second call from any thread
        // does nothing.
        if (closed) return;
        ensureMainThread();
        closed = true;
        if (previewBinder != null) {
            previewBinder.dismissDialog();
        }
        previewBinder = null;
        if (root != null) {
            root.removeOnAttachStateChangeListener(detachListener);
        }
        if (switchViews != null) {
            // Click listeners are cleared before the array reference is dropped, so the views stop
            // dispatching to this panel.
            for (ImageView iv : switchViews) {
                if (iv != null) iv.setOnClickListener(null);
            }
        }
        root = null;
        switchViews = null;
        skipPrevView = null;
        skipNextView = null;
        host = null;
        // The last bound state is marked dismissed before the panel lets go of it.
        if (binding != null) {
            binding.dismissed = true;
        }
        binding = null;
        onIconRes = 0;
        offIconRes = 0;
    }
}
