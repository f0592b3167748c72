package app.notch;

import android.view.View;

/** The weather feature of a session; a disabled feature shows no content. */
public final class WeatherFeature {
    public boolean disabled;
    public View contentView;
}
