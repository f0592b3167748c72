/*
 * Relays each page-scroll event, with its position and offset, to
 * TextViewLike.dispatchPageScrolled for the pager it was built with.
 */
package app.notch;

public final class PagerScrollForwarder extends PageListenerBase {
    public final TextViewLike pager;

    public PagerScrollForwarder(TextViewLike pager) {
        super(pager);
        this.pager = pager;
    }

    @Override
    public final void onPageScrolled(int position, float offset) {
        TextViewLike.dispatchPageScrolled(pager, position, offset);
    }
}
