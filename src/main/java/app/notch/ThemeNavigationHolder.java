/*
 * Holds one reference to a theme navigation view, so it can be passed wherever the marker
 * interface is expected.
 */
package app.notch;

import com.zentenix.notchscreenview.customthemeviews.MyThemeNavigationView;

public final class ThemeNavigationHolder implements MarkerInterface2 {
    public final MyThemeNavigationView navigationView;

    public ThemeNavigationHolder(MyThemeNavigationView myThemeNavigationView) {
        this.navigationView = myThemeNavigationView;
    }
}
