package app.notch;

import android.content.SharedPreferences;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

/** One attachment of the flashy border to the accessibility service: its number and the border preferences it reads. */
public final class BorderSession {
    public final long id;
    public final MyAccesibilityService service;
    public final SharedPreferences prefs;

    public BorderSession(long id, MyAccesibilityService service, SharedPreferences prefs) {
        this.id = id;
        this.service = service;
        this.prefs = prefs;
    }
}
