/*
 * A base page-change callback whose three methods do nothing, so subclasses override only the ones
 * they need.
 */
package app.notch;

public abstract class PageChangeListener2 {
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
    }

    public void onPageScrollStateChanged(int state) {
    }
}
