/*
 * Handles clicks for several menu entries, with the constructor's kind choosing the action: open a
 * battery settings screen, open pages through PageManager, open a web guide, check for updates, or
 * offer support or payment depending on membership. Any kind other than 0 to 5 starts a launch
 * instead.
 */
package app.notch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.telrevia.cook.R;

import java.lang.ref.WeakReference;

public final class ActionClickListener10 implements View.OnClickListener {
    public final int kind;
    public final Activity activity;
    public ActionClickListener10(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // The battery screen is opened only while the activity is still alive, so a click
                // that arrives after the activity has been torn down does nothing.
                if (CompatHelper.isActivityAlive(activity))
                CompatHelper.openBatterySettings(activity, new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.powercenter.PowerMainActivity")));
                break;
            case 1:
                // Closing the drawer can fail if the view is missing (NullPointerException) or is
                // not a DrawerLayout (ClassCastException); the failure is swallowed so the page
                // still opens.
                try {
                    ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
                } catch (Exception e) {
                }
                PageManager.openPage(activity, "first_run.dynamic_info");
                break;
            case 2:
                try {
                    ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
                } catch (Exception e2) {
                }
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://guide-host.example/guide")));
                break;
            case 3:
                PageManager.openPage(activity, "settings.software_icon");
                break;
            case 4:
                ReleaseChecker.checkForUpdateManually(activity);
                break;
            case 5:
                WeakReference weakReference = PaymentDialog.currentDialog;
                // Lifetime members go to the support page; everyone else gets the VIP dialog with
                // mode 3 and no callback.
                if (AvatarCache.isLifetimeMember(activity))
                    PageManager.openPage(activity, "account.support_author");
                else PaymentDialog.showVipDialog(activity, 3, null);
                break;
            default:
                // A click on a view that is invisible or gone is ignored.
                if (view.getVisibility() == View.VISIBLE)
                       AppHolder.startLaunch(activity, 2);
                break;
        }
    }
}
