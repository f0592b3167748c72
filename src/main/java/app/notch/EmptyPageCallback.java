/*
 * A page-change listener whose three callbacks do nothing, for callers that must supply one but
 * ignore page events.
 */
package app.notch;

public final class EmptyPageCallback extends PageChangeListener2 {
    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
