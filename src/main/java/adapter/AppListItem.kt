package adapter

import com.zentenix.notchscreenview.Models.AppsDataModel

/** A row of the app-blocking lists: an app, the blocked-apps header or the other-apps section title. */
class AppListItem(
    val app: AppsDataModel? = null,
    val isHeader: Boolean = false,
    val isSection: Boolean = false,
)
