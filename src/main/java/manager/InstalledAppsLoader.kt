package manager

import android.content.Context
import android.content.Intent
import com.zentenix.notchscreenview.Models.AppsDataModel
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.BlockedAppsStore

/**
 * The launchable apps of the app-blocking screens, with each app's blocked flag as "selected". The
 * list of each screen is kept in memory, so reopening a screen shows it at once; [syncApps] reloads
 * it from the package manager and the stored flags.
 */
object InstalledAppsLoader {
    enum class Source(val mode: String) {
        NOTIFICATION("notification"),
        MUSIC("music"),
    }

    private val cache = ConcurrentHashMap<Source, List<AppsDataModel>>()

    /** Reads the package manager on a cold cache, so callers run it off the main thread. */
    @JvmStatic
    fun getInstalledApps(context: Context, source: Source): List<AppsDataModel> =
        cache[source] ?: load(context, source).also { cache[source] = it }

    @JvmStatic
    fun saveApps(source: Source, apps: List<AppsDataModel>) {
        cache[source] = ArrayList(apps)
    }

    suspend fun syncApps(context: Context, source: Source) {
        val apps = withContext(Dispatchers.IO) { load(context.applicationContext, source) }
        cache[source] = apps
    }

    private fun load(context: Context, source: Source): List<AppsDataModel> {
        val pm = context.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val seen = HashSet<String>()
        val apps = ArrayList<AppsDataModel>()
        for (info in pm.queryIntentActivities(launcher, 0)) {
            val packageName = info.activityInfo.packageName
            // One row per app, and this app itself is not listed.
            if (packageName == context.packageName || !seen.add(packageName)) continue
            apps.add(
                AppsDataModel(
                    packageName,
                    info.loadLabel(pm).toString(),
                    info.loadIcon(pm),
                    BlockedAppsStore.isBlocked(context, source.mode, packageName),
                )
            )
        }
        apps.sortBy { it.name.lowercase() }
        return apps
    }
}
