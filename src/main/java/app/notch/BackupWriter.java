/*
 * Runs one of two jobs against the owner's ChannelSettingsHelper, chosen by kind: kind 0 reapplies
 * saved per-channel notification importance for each listed package, and any other kind stores the
 * list and saves it. Both jobs first hand the same package list to setPackages. readBlock always
 * returns a Boolean, and for the save job it reports whether the backup file is writable
 * afterwards.
 */
package app.notch;

import android.app.NotificationChannel;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BackupWriter implements BlockReader {
    public final int kind;
    public final ArrayList items;
    public final DisablePopups owner;

    public BackupWriter(DisablePopups owner, ArrayList items, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final Object readBlock(long j) throws IOException {
        switch (this.kind) {
            case 0:
                ChannelSettingsHelper appSettingsHelper = this.owner.settingsHelper;
                ArrayList packages = this.items;
                appSettingsHelper.setPackages(packages);
                // The condition is polled before each package, and once it turns false the loop
                // stops and still returns TRUE, so a stopped restore and a finished one look alike
                // to the caller.
                ConditionSupplier3 condition = new ConditionSupplier3(this.owner, j, 0);
                int size = packages.size();
                int index = 0;
                while (index < size) {
                    String packageName = (String) packages.get(index);
                    index++;
                    if (!condition.getAsBoolean()) {
                        return Boolean.TRUE;
                    }
                    ChannelSnapshot snapshot = appSettingsHelper.findSnapshot(packageName);
                    if (snapshot != null) {
                        appSettingsHelper.prefs.edit().putBoolean(packageName + "_Hide", true).apply();
                        for (NotificationChannel notificationChannel : ChannelSettingsHelper.getChannels(packageName)) {
                            // channelsId and importance are parallel lists: a channel found at
                            // index 1 of channelsId takes importance.get(1), and channels absent
                            // from the snapshot (index -1) are left as they are.
                            int channelIndex = snapshot.channelsId.indexOf(notificationChannel.getId());
                            if (channelIndex >= 0) {
                                appSettingsHelper.applyImportance(packageName, notificationChannel, snapshot.importance.get(channelIndex).intValue(), condition);
                            }
                        }
                        appSettingsHelper.finishPackage(packageName);
                    }
                }
                return Boolean.TRUE;
            default:
                ChannelSettingsHelper appSettingsHelper2 = this.owner.settingsHelper;
                appSettingsHelper2.setPackages(this.items);
                appSettingsHelper2.save();
                return Boolean.valueOf(ChannelSettingsHelper.backupFile().canWrite());
        }
    }
}
