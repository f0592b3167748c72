package app.notch;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewGroup;
import androidx.core.view.ViewCompat;

import com.telrevia.cook.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class UnhandledKeyFinder {
    public static final ArrayList LISTENERS = new ArrayList();
    public WeakHashMap keyedViews;
    public SparseArray tags;
    public WeakReference focusedRef;

    /**
     * Only views listed in keyedViews are searched, and a null map returns null. Children are
     * tried from last to first, so the topmost child is matched before its parent.
     */
    public final View findUnhandledKeyTarget(View view, KeyEvent event) {
        WeakHashMap k = this.keyedViews;
        if (k != null && k.containsKey(view)) {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = vg.getChildCount() - 1; i >= 0; --i) {
                    View match = findUnhandledKeyTarget(vg.getChildAt(i), event);
                    if (match != null) return match;
                }
            }
            ArrayList tag = (ArrayList) view.getTag(R.id.tag_unhandled_key_listeners);
            if (tag != null) {
                // Listeners are asked from last to first; the first that handles the event makes
                // this view the target.
                for (int i = tag.size() - 1; i >= 0; --i) {
                    if (((ViewCompat.OnUnhandledKeyEventListenerCompat) tag.get(i)).onUnhandledKeyEvent(view, event)) {
                        return view;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds the deepest view below root with unhandled-key listeners for this event; on a key
     * down it is remembered for the key code so the matching key up reaches it too.
     */
    public final boolean dispatch(View root, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            recordListenerViews();
        }
        View consumer = findUnhandledKeyTarget(root, event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (consumer != null && !KeyEvent.isModifierKey(keyCode)) {
                if (this.tags == null) {
                    this.tags = new SparseArray();
                }
                this.tags.put(keyCode, new WeakReference(consumer));
            }
        }
        return consumer != null;
    }

    // keyedViews gets every view with listeners and all of its parents; dead entries leave LISTENERS
    private void recordListenerViews() {
        WeakHashMap keyed = this.keyedViews;
        if (keyed != null) {
            keyed.clear();
        }
        if (LISTENERS.isEmpty()) {
            return;
        }
        synchronized (LISTENERS) {
            if (this.keyedViews == null) {
                this.keyedViews = new WeakHashMap();
            }
            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                View view = (View) ((WeakReference) LISTENERS.get(i)).get();
                if (view == null) {
                    LISTENERS.remove(i);
                } else {
                    this.keyedViews.put(view, Boolean.TRUE);
                    for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                        this.keyedViews.put((View) parent, Boolean.TRUE);
                    }
                }
            }
        }
    }
}
