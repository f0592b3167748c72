/*
 * Describes one what's-new feature entry: its type, event name and resource ids for title,
 * description, images and an optional Lottie animation.
 */
package com.zentenix.notchscreenview.Models

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import features.FeatureType

/**
 * imageFullRes and lottieRes default to null and isNew to false, so callers may omit them.
 */
data class WhatsNewFeatureModel(
    val type: FeatureType,
    val eventName: String,
    @StringRes val titleWhatsRes: Int,
    @StringRes val descriptionRes: Int,
    @DrawableRes val imageSmallRes: Int,
    @DrawableRes val iconRes: Int,
    @DrawableRes val imageFullRes: Int? = null,
    @RawRes val lottieRes: Int? = null,
    val isNew: Boolean = false
)
