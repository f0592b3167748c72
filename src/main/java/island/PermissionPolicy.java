package island;

import android.content.Context;
import android.view.View;

import app.notch.NativeWindowOwner;
import app.notch.NotchLayoutType;
import app.notch.ViewSlot;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

/** The small weather module of the running island: its view and its visibility state. */
public final class PermissionPolicy {
    public static final PermissionPolicy INSTANCE = new PermissionPolicy();

    private PermissionPolicy() {
    }

    /** The small weather view of the active island windows, or null while the service is off. */
    public View weatherView() {
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        if (owner == null) return null;
        ViewSlot slot = owner.visibilityOwner.smallSlot(NotchLayoutType.WEATHER);
        return slot == null ? null : slot.view;
    }

    /** Records the weather module's visibility in the island's visibility state. */
    public void setVisibilityState(int visibility) {
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        if (owner == null) return;
        owner.visibilityOwner.setSmallVisibility(NotchLayoutType.WEATHER, visibility);
    }

    /**
     * Brings back the quick island, and the weather module unless weatherOnly is false and
     * quickOnly is true; with both false (the idle patch's call) both come back.
     */
    public void showModules(Context context, boolean quickOnly, boolean weatherOnly) {
        if (context == null) return;
        if (!weatherOnly) {
            MyAccesibilityService.Companion.setIslandVisibility(View.VISIBLE);
        }
        if (!quickOnly) {
            setVisibilityState(View.VISIBLE);
            View weather = weatherView();
            if (weather != null) weather.setVisibility(View.VISIBLE);
        }
    }
}
