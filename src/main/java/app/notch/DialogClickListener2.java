/*
 * Click handler for an update prompt dialog: mode 0 saves the ignored version, any other mode
 * opens the download page, and either one dismisses the dialog when its action succeeds.
 */
package app.notch;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener2 implements View.OnClickListener{
    public final int mode;
    public final UpdatePromptDialog holder;
    public final Dialog dialog;
    public final AnimationSet option;
    public DialogClickListener2(UpdatePromptDialog holder, Dialog dialog, AnimationSet option,int mode) {
        this.mode = mode;
        this.holder = holder;
        this.dialog = dialog;
        this.option = option;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode){
            case 0:
                // A click from a dialog that is no longer the holder's active one is ignored.
                if (holder.activeDialog != dialog) {
                    return;
                }
                NotchSessionActions source = (NotchSessionActions) holder.listener;
                if(source != null){
                    source.saveIgnoredVersion(option.startDelay);
                    // The active dialog is checked again after the listener call, just before
                    // dismissing.
                    if (holder.activeDialog == dialog) {
                        dialog.dismiss();
                    }
                }
                return;
            default:
                if (holder.activeDialog != dialog) {
                    return;
                }
                NotchSessionActions controller = (NotchSessionActions) holder.listener;
                // Dismisses only when the page opened and option.running is false; otherwise the
                // dialog stays up.
                if(controller!= null && controller.openDownloadPage() && !option.running){
                    if(holder.activeDialog == dialog){
                        dialog.dismiss();
                    }
                }
        }
    }
}
