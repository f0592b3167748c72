package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

/**
 * One app slot of the quick controls shortcuts. An edit slot ([isEditType]) has no package and shows
 * [iconRes] instead of an app icon.
 */
data class AppItem(
    val packageName: String,
    val appName: String,
    val isEditType: Boolean = false,
    val iconRes: Int? = null,
    val icon: Drawable? = null,
    var isSelected: Boolean = false
)
