package cook.siri;

import android.content.Context;
import android.os.UserManager;

/** Home-screen state that the Siri AI overlay hands back when it ends. */
public final class CookSiriAiUi {

    private CookSiriAiUi() {
    }

    /**
     * After the assistant restored the master switch, the home screen's switch ("isIslandEnabled")
     * is set on as well, so the two agree. Before the user unlocks, the device-protected store is
     * written, as IslandOverlayController.restoreMasterSwitch does.
     */
    public static void forceHomeMasterSwitchOnAfterAssistant() {
        Context context = CookSiriAiController.service;
        if (context == null) {
            return;
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        if (userManager == null || !userManager.isUserUnlocked()) {
            context = context.createDeviceProtectedStorageContext();
        }
        context.getSharedPreferences("mySmartPreference", 4).edit().putBoolean("isIslandEnabled", true).apply();
    }
}
