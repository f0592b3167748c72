package com.zentenix.notchscreenview.Models

/**
 * The notification channels of one app as the hide-popups screen stores them: ids, descriptions and
 * importances, index-aligned. Stored as JSON (Gson), so the field names are the stored keys.
 */
data class DefaultDisablePopupsModelClass(
    val packageName: String,
    val channelIds: ArrayList<String>,
    val channelDescriptions: ArrayList<String>,
    val importances: ArrayList<Int>,
)
