/*
 * Handles clicks on an XiaomiLabPage and picks one of three actions by kind. Kind 0 goes back
 * through PageManager. Kind 1 tries to open a settings activity in com.miui.notification. Any
 * other value opens the xiaomi.system_island_hider page.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

public final class ClickHandler implements View.OnClickListener {
    public final XiaomiLabPage host;
    public final int kind;

    public ClickHandler(XiaomiLabPage host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                XiaomiLabPage result = this.host;
                PageManager.popPageOrFinish(result.activity, result.container);
                break;
            case 1:
                Context context = this.host.activity;
                // The intent is tried only when DeviceCompat.supportsZenteNix agrees, and a
                // successful start breaks out of the switch. An unsupported device, or any
                // Throwable from building or starting the intent, falls through to the short
                // toast.
                if (DeviceCompat.supportsZenteNix(context)) {
                    try {
                        Intent intent = new Intent("miui.settings.FOCUS_NOTIFICATION_SETTINGS").setPackage("com.miui.notification").addFlags(268435456);
                        intent.putExtra("launch_source", 1);
                        intent.putExtra("display_type", 245);
                        context.startActivity(intent);
                        break;
                    } catch (Throwable ignored) {
                    }
                }
                Toast.makeText(context, "官方设置暂不可用", Toast.LENGTH_SHORT).show();
                break;
            default:
                XiaomiLabPage result2 = this.host;
                // An enabled host opens the page through openPageInternal with its extra
                // arguments. Otherwise the plain openPage is used.
                if (result2.enabled) {
                    PageManager.openPageInternal(result2.activity, "xiaomi.system_island_hider", 0, true);
                } else {
                    PageManager.openPage(result2.activity, "xiaomi.system_island_hider");
                }
                break;
        }
    }
}
