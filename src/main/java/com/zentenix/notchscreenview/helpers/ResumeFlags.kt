package com.zentenix.notchscreenview.helpers

/** Set when a screen sends the user back into the app from the system settings, until a resume reads it. */
object ResumeFlags {
    @Volatile private var returningFromSettings = false

    @JvmStatic fun setReturningFromSettings(value: Boolean) { returningFromSettings = value }
    @JvmStatic fun isReturningFromSettings(): Boolean = returningFromSettings
}
