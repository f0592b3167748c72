package app.notch;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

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
    public final View findUnhandledKeyTarget(View view) {
        WeakHashMap k = this.keyedViews;
        if (k != null && k.containsKey(view)) {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = vg.getChildCount() - 1; i >= 0; --i) {
                    View match = findUnhandledKeyTarget(vg.getChildAt(i));
                    if (match != null) return match;
                }
            }
            ArrayList tag = (ArrayList) view.getTag(R.id.tag_unhandled_key_listeners);
            if (tag != null) {
                int i = tag.size() - 1;
                if (i >= 0) {
                    // A stored listener can never be dispatched from here; any entry fails.
                    tag.get(i).getClass();
                    throw new ClassCastException();
                }
            }
        }
        return null;
    }
}
