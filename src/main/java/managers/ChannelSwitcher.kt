package managers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Process
import com.zentenix.notchscreenview.Models.DefaultDisablePopupsModelClass
import com.zentenix.notchscreenview.service.FloatingNotifService
import utilities.ChannelStore
import utilities.SettingsStore

/**
 * Hides other apps' system pop-ups (heads-up) by lowering their notification channels from high to
 * default importance, and restores them from the stored defaults. Another app's channels can be
 * read and changed only by the connected notification listener of an app with a companion device
 * association; without it nothing is read or changed.
 */
object ChannelSwitcher {
    private fun hideKey(packageName: String) = packageName + "_Hide"

    private fun channelsOf(packageName: String): List<NotificationChannel>? {
        val listener = FloatingNotifService.instance ?: return null
        return try {
            listener.getNotificationChannels(packageName, Process.myUserHandle())
        } catch (_: Exception) {
            null
        }
    }

    private fun modelOf(packageName: String, channels: List<NotificationChannel>) = DefaultDisablePopupsModelClass(
        packageName,
        ArrayList(channels.map { it.id }),
        ArrayList(channels.map { it.name?.toString() ?: "" }),
        ArrayList(channels.map { it.importance }),
    )

    /**
     * Reads every package's channels: stores them, keeps them as the app's defaults when it has none
     * yet, and records the package set.
     */
    @JvmStatic
    fun createDefaults(context: Context, packages: List<String>) {
        for (packageName in packages) {
            val channels = channelsOf(packageName) ?: continue
            val model = modelOf(packageName, channels)
            ChannelStore.saveChannels(context, model)
            if (SettingsStore.getAppDefaults(packageName + "_appValue", context) == null) {
                SettingsStore.saveAppDefaults(context, model)
            }
        }
        ChannelStore.savePackages(context, packages)
    }

    /** Stores each package's current channel importances. */
    @JvmStatic
    fun syncImportance(context: Context, packages: List<String>) {
        for (packageName in packages) {
            val channels = channelsOf(packageName) ?: continue
            ChannelStore.saveChannels(context, modelOf(packageName, channels))
        }
    }

    /** An app counts as hidden when it has channels and none of them pops up. */
    @JvmStatic
    fun syncHidden(context: Context, packages: List<String>) {
        for (packageName in packages) {
            val stored = ChannelStore.getChannels(packageName, context) ?: continue
            if (stored.importances.isEmpty()) continue
            ChannelStore.setFlag(context, hideKey(packageName), stored.importances.none { it > NotificationManager.IMPORTANCE_DEFAULT })
        }
    }

    /** Brings each package's channels in line with its stored hide flag. */
    @JvmStatic
    fun applySettings(context: Context, packages: List<String>) {
        for (packageName in packages) {
            if (ChannelStore.isFlagSet(context, hideKey(packageName))) apply(context, packageName, true)
        }
    }

    /** Records the hide flag of [packageName] and lowers or restores its channels. */
    @JvmStatic
    fun setHidden(context: Context, packageName: String, hide: Boolean) {
        ChannelStore.setFlag(context, hideKey(packageName), hide)
        apply(context, packageName, hide)
    }

    private fun apply(context: Context, packageName: String, hide: Boolean) {
        val listener = FloatingNotifService.instance ?: return
        val channels = channelsOf(packageName) ?: return
        val defaults = SettingsStore.getAppDefaults(packageName + "_appValue", context)
        val user = Process.myUserHandle()
        for (channel in channels) {
            val target = if (hide) {
                minOf(channel.importance, NotificationManager.IMPORTANCE_DEFAULT)
            } else {
                // Restored to the importance the app had before, never lowered by this.
                val index = defaults?.channelIds?.indexOf(channel.id) ?: -1
                val original = if (index >= 0) defaults!!.importances.getOrNull(index) else null
                maxOf(channel.importance, original ?: channel.importance)
            }
            if (target == channel.importance) continue
            channel.importance = target
            try {
                listener.updateNotificationChannel(packageName, user, channel)
            } catch (_: Exception) {
            }
        }
        channelsOf(packageName)?.let { ChannelStore.saveChannels(context, modelOf(packageName, it)) }
    }
}
