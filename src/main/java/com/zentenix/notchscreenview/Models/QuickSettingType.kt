/*
 * Seventeen toggle kinds; each ordinal follows declaration order, so reordering entries changes
 * the ordinals.
 */
package com.zentenix.notchscreenview.Models

enum class QuickSettingType {
    DARK_MODE,
    WIFI,
    BLUETOOTH,
    MOBILE_DATA,
    MUTE,
    TORCH,
    AIRPLANE_MODE,
    DND,
    ORIENTATION,
    HOTSPOT,
    LOCATION,
    FOCUSMODE,
    VIBRATE,
    NEARBY,
    SCREENSHARE,
    READINGMODE,
    BATTERYSAVER
}
