/*
 * Each createAnimation call wraps the inherited values, cast to List, in a new ListValueAnimation.
 */
package app.notch;

import java.util.List;

public final class ListItemStore extends SizeSpec2 {
    public ListItemStore(Object owner, int item) {
        super(owner, item);
    }

    @Override
    public final ListValueAnimation createAnimation() {
        return new ListValueAnimation((List) this.values);
    }
}
