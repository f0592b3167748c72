/*
 * Wires click listeners onto views found under a root view and keeps each bound view so that a
 * single close call can detach them all. Every bind call fails with IllegalStateException once the
 * binder is closed. close is idempotent: it detaches the listeners, runs the onClose hook, then
 * drops the listener and root references.
 */
package app.notch;

import android.view.View;

import java.util.ArrayList;

public abstract class ClickableViewBinder implements AutoCloseable {
    public final ArrayList clickViews = new ArrayList();
    public boolean closed;
    public NotchBinding listener;
    public View root;

    public ClickableViewBinder(View root, int pageId, NotchBinding listener) {
        if (root == null) throw new IllegalArgumentException("Call page root is required");
        this.root = root;
        this.listener = listener;
    }

    public final void bindClick(int pageId, String viewId, String action) {
        checkNotClosed();
        View view = ContextHelper.findView(root, viewId, View.class);
        view.setOnClickListener(new ClickDispatcher2(this, pageId, action));
        clickViews.add(view);
    }

    public final void bindClickAction(int pageId, String viewId) {
        checkNotClosed();
        View view = ContextHelper.findView(root, viewId, View.class);
        // The cast requires the concrete subclass to be a CallViewHolder; any other subclass gets
        // a ClassCastException here.
        view.setOnClickListener(new ClickDispatcher2((CallViewHolder)this, pageId, 2));
        clickViews.add(view);
    }

    public void onClose() {}

    @Override
    public final void close() {
        if (closed) return;
        closed = true;
        for (Object o : clickViews) ((View) o).setOnClickListener(null);
        clickViews.clear();
        // onClose runs before listener and root are nulled, so subclasses can still reach them
        // inside the hook.
        onClose();
        listener = null;
        root = null;
    }

    public final void checkNotClosed() {
        if (closed) throw new IllegalStateException("Call page binding is closed");
    }
}
