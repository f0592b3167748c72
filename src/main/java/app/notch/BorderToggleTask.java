/*
 * Runnable that runs one of three actions on a NotchController3, chosen by the action code given
 * at construction. Code 0 only refreshes. Code 1 clears the notch session and toggles the flashy
 * border preference. Any other code clears the notch session and refreshes.
 */
package app.notch;

public final class BorderToggleTask implements Runnable {
    public final int action;
    public final NotchController3 target;
    public BorderToggleTask(NotchController3 payload, int packet) {
        action = packet;
        target = payload;
    }

    @Override
    public void run() {
        switch (action) {
            case 0 -> {
                target.refreshAll();
            }
            case 1 -> {
                NotchController3 target = this.target;target.notchSession=null;
            // When the activity cannot be shown, this returns without refreshing and without
            // touching the preference.
            if(!CallLabels.canShowActivity(target.activity)) return;
            boolean enabled=target.timePrefs.getBoolean("key_flashy_border_enabled",false);
            final boolean next=!enabled;
            // Turning the border on requires cached verification; if that check fails, the
            // preference stays unchanged and only the views refresh. Turning it off skips the
            // check.
            if(!enabled&&!PreferenceCache.checkCachedVerification(target.activity)){target.refreshAll();return;}
            PreferenceCache.signatureCounter.incrementAndGet();
            StringFormatter.putBoolean(target.timePrefs,"key_flashy_border_enabled",next);
            // When consumeFlashyBorderStyle returns true, the old popupDialog is dismissed before
            // it is replaced, so no earlier dialog stays open without a reference.
            if(RenderHelper.consumeFlashyBorderStyle(target.activity,next)){if(target.popupDialog!=null)target.popupDialog.dismiss();target.popupDialog=RenderHelper.showBorderModeDialog(target.activity,true);}
            target.refreshAll();
            }
            default -> {
                NotchController3 target = this.target;target.notchSession=null;target.refreshAll();
            }

        }
    }
}
