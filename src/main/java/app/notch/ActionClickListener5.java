package app.notch;

import android.view.View;

/** Header buttons of the system island hider screen: 0 back, 1 notification access, 2 refresh. */
public final class ActionClickListener5 implements View.OnClickListener {
    public final IslandHider hider;
    public final int action;

    public ActionClickListener5(IslandHider hider, int action) {
        this.hider = hider;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                hider.activity.onBackPressed();
                break;
            case 1:
                if (hider.canRefresh()) {
                    CookUiHelper.launchFirstSettingsIntent(hider.activity,
                            CookUiHelper.notificationListenerIntents(hider.activity), -1);
                }
                break;
            default:
                hider.pushState();
                break;
        }
    }
}
