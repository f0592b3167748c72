package com.zentenix.notchscreenview.helpers

/**
 * Process-wide flags the old screens set so the overlay service knows what is on screen: a dialog of
 * the transparent activity, a settings or picker screen opened from the app, a call-history screen
 * whose result removes the island view.
 */
object SettingsFlags {
    @Volatile private var dialogShowing = false
    @Volatile private var externalScreenOpened = false
    @Volatile private var flag = false
    @Volatile private var handleRemoveViewFromActivityResult = false
    @Volatile private var pickerOpen = false

    @JvmStatic fun setDialogShowing(value: Boolean) { dialogShowing = value }
    @JvmStatic fun isDialogShowing(): Boolean = dialogShowing

    @JvmStatic fun setExternalScreenOpened(value: Boolean) { externalScreenOpened = value }
    @JvmStatic fun isExternalScreenOpened(): Boolean = externalScreenOpened

    @JvmStatic fun setFlag(value: Boolean) { flag = value }
    @JvmStatic fun getFlag(): Boolean = flag

    @JvmStatic fun setHandleRemoveViewFromActivityResult(value: Boolean) { handleRemoveViewFromActivityResult = value }
    @JvmStatic fun getHandleRemoveViewFromActivityResult(): Boolean = handleRemoveViewFromActivityResult

    @JvmStatic fun setPickerOpen(value: Boolean) { pickerOpen = value }
    @JvmStatic fun isPickerOpen(): Boolean = pickerOpen
}
