package app.notch;

import android.content.Context;

import java.util.List;

import managers.ChannelSwitcher;
import utilities.ChannelStore;

/**
 * The DisablePopups load that hides or restores the pop-ups of the listed apps. A null hide
 * value is the master switch: every app is hidden unless all of them already are, in which case
 * every app is restored. Stops early once a newer load replaced this one.
 */
public final class ReaderTask implements BlockReader {
    public final DisablePopups owner;
    public final Boolean hide;
    public final List<String> packages;
    public final String packageName;

    public ReaderTask(DisablePopups owner, Boolean hide, List<String> packages, String packageName) {
        this.owner = owner;
        this.hide = hide;
        this.packages = packages;
        this.packageName = packageName;
    }

    @Override
    public final Object readBlock(long loadId) {
        Context context = this.owner.settingsHelper.context;
        boolean hideAll;
        if (this.hide != null) {
            hideAll = this.hide;
        } else {
            hideAll = false;
            for (String name : this.packages) {
                if (!ChannelStore.isFlagSet(context, name + "_Hide")) {
                    hideAll = true;
                    break;
                }
            }
        }
        ConditionSupplier3 current = new ConditionSupplier3(this.owner, loadId, 0);
        for (String name : this.packages) {
            if (!current.getAsBoolean()) {
                break;
            }
            ChannelSwitcher.setHidden(context, name, hideAll);
        }
        return Boolean.TRUE;
    }
}
