package app.notch;

import android.view.View;

/**
 * A movable view on one flatbuffer table (data is the buffer, tagKey the table's position, base
 * and size its vtable); CodepointTable repositions it per lookup.
 */
public class TagCursor extends ViewTagHelper {

    public TagCursor() {
        super(0);
    }

    // A table cursor is never used as a view tag.
    @Override
    public Object getTagValue(View view) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyTag(View view, Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean valuesDiffer(Object oldValue, Object newValue) {
        throw new UnsupportedOperationException();
    }
}
