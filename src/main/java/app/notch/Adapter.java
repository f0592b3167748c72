package app.notch;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base of the call history lists: rows are replaced through submitList, and layouts and views are
 * looked up by resource name.
 */
public abstract class Adapter extends RecyclerAdapter {
    public final int kind;
    public final Object host;

    public Adapter(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    public abstract void submitList(List data);

    public final void refresh() {
        notifyDataSetChanged();
    }

    public static int layoutIdOf(ViewGroup parent, String name) {
        return parent.getResources().getIdentifier(name, "layout", parent.getContext().getPackageName());
    }

    public static int resolveLayout(ViewGroup parent, String name) {
        return layoutIdOf(parent, name);
    }

    /**
     * The child named by its id resource; throws when it is missing or not of the given type.
     */
    public static View findViewByName(View root, String name, Class<? extends View> type) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (!type.isInstance(view)) {
            throw new IllegalStateException("Missing view id/" + name);
        }
        return type.cast(view);
    }

    public static View findView(View root, String name, Class<? extends View> type) {
        return findViewByName(root, name, type);
    }
}
