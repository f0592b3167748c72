/*
 * Fills a RecyclerView with the host's filtered app list, one row per app showing its label, its
 * icon and an on/off image for its popup setting. Each bind reads the app's channel snapshots and
 * a per-app preference through the host's ChannelSettingsHelper. It then gives the row a
 * ClickAction that carries the state just shown.
 */
package app.notch;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.telrevia.cook.R;

public final class DisablePopupsAdapter extends RecyclerAdapter {
    public final DisablePopups host;

    public DisablePopupsAdapter(DisablePopups host) {
        this.host = host;
    }

    @Override
    public final ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(this.host.activity).inflate(R.layout.disablepopupsxml, parent, false));
    }

    @Override
    public int getItemCount() {
        // Reads host.filteredApps at call time, so the adapter must be notified after that list
        // changes.
        return this.host.filteredApps.size();
    }

    @Override
    public final void onBindViewHolder(ViewHolderBase holder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        DisablePopups disablePopups = this.host;
        IconEntry appInfo = disablePopups.filteredApps.get(position);
        // The entry's subtitle serves as the package name for every lookup below.
        String packageName = appInfo.subtitle;
        ChannelSettingsHelper settingsHelper = disablePopups.settingsHelper;
        ChannelSnapshot defaultChannel = settingsHelper.findSnapshot(packageName);
        ChannelSnapshot userChannel = settingsHelper.findChannel(packageName);
        // On only if a default snapshot exists, either the user channel or the default channel is
        // enabled, and the preference keyed by concat2 of the package name and "_Hide" is true,
        // with a missing preference counting as true. Example: an enabled default snapshot, no
        // user channel and no stored preference give on. With no default snapshot the row is off
        // whatever else holds.
        boolean isPopupsDisabled = defaultChannel != null && (userChannel != null && ChannelSettingsHelper.isChannelEnabled(userChannel) || ChannelSettingsHelper.isChannelEnabled(defaultChannel)) && settingsHelper.prefs.getBoolean(ResourceUtils.concat2(packageName, "_Hide"), true);
        String title = appInfo.label;
        appViewHolder.appNameText.setText(title);
        appViewHolder.appIconView.setImageDrawable(appInfo.icon);
        appViewHolder.importanceView.setImageResource(isPopupsDisabled ? R.drawable.switch_on_new : R.drawable.switch_off_new);
        // The listener is rebuilt on every bind, so its captured state always matches the image
        // just set.
        appViewHolder.hideSystemSwitch.setOnClickListener(new ClickAction(this, appInfo, isPopupsDisabled));
    }

    @Override
    public final void onViewRecycled(ViewHolderBase holder) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        // Clears the listener and icon so a pooled holder does not keep the old row's entry and
        // drawable alive.
        appViewHolder.hideSystemSwitch.setOnClickListener(null);
        appViewHolder.appIconView.setImageDrawable(null);
    }
}
