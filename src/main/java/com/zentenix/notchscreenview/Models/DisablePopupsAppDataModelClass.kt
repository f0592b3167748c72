package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

/** The apps of the hide-popups list: package, label and icon, index-aligned. */
data class DisablePopupsAppDataModelClass(
    val appPackages: ArrayList<String>,
    val appNames: ArrayList<String>,
    val appIcons: ArrayList<Drawable>,
) {
    fun clearAll() {
        appPackages.clear()
        appNames.clear()
        appIcons.clear()
    }
}
