/*
 * Stores one value on a View under tagKey, with subclasses supplying how to read, apply and
 * compare it. At SDK levels from base upward, setTagValue only calls applyTag. Below that it keeps
 * the value as a view tag and, only when the value changed, installs an accessibility delegate
 * wrapper and sets flags from size.
 */
package app.notch;

import android.os.Build;
import android.view.View;

import java.nio.ByteBuffer;

public abstract class ViewTagHelper {
    public int tagKey;
    public int base;
    public int size;
    public Object data; // a ByteBuffer for readShort, or the tag value's class for setTagValue

    public ViewTagHelper() {
        if (ObjectPool.sharedPool == null)
            ObjectPool.sharedPool = new ObjectPool(2);
    }

    public int readShort(int idx) {
        // Reads two bytes at byte offset base + idx; with base 10 and idx 4 that is bytes 14 and
        // 15. Indices from size upward give 0.
        return idx < size ?
                ((ByteBuffer) data).getShort(base + idx) : 0;
    }

    public abstract Object getTagValue(View view);

    public abstract void applyTag(View view, Object object);

    public void setTagValue(View view, Object value) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= base) {
            applyTag(view, value);
            return;
        }
        Object current;
        if (version >= base) current = getTagValue(view);
        else {
            current = view.getTag(tagKey);
            // A tag of another type counts as no value.
            if (!((Class<?>) data).isInstance(current))
                current = null;
        }

        if (valuesDiffer(current, value)) {
            View.AccessibilityDelegate delegate = ViewTagCache.getDelegate(view);
            AccessibilityDelegateWrapper wrapper = null;
            if (delegate != null)
                wrapper = delegate instanceof AccessibilityDelegateAdapter ?
                        ((AccessibilityDelegateAdapter) delegate).wrapper
                        : new AccessibilityDelegateWrapper(delegate);
            if (wrapper == null)
                wrapper = new AccessibilityDelegateWrapper();
            view.setAccessibilityDelegate(wrapper.bridge);
            view.setTag(tagKey, value);
            ViewTagCache.setFlags(view, size);
        }
    }

    public abstract boolean valuesDiffer(Object oldValue, Object newValue);

    public ViewTagHelper(int ignored) {}
}
