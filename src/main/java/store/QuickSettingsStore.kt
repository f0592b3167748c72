package store

import com.zentenix.notchscreenview.Models.QuickSetting

/** The quick settings chosen for the panel, as last loaded or set up by the quick controls screen. */
object QuickSettingsStore {
    @JvmStatic
    var list: MutableList<QuickSetting> = mutableListOf()
}
