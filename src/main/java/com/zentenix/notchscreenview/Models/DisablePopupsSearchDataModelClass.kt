package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

/** The apps matching the hide-popups search: package, label and icon, index-aligned. */
data class DisablePopupsSearchDataModelClass(
    val appPackages: ArrayList<String>,
    val appNames: ArrayList<String>,
    val appIcons: ArrayList<Drawable>,
)
