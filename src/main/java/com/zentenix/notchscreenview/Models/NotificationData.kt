/*
 * Carries the details of one notification as an immutable record in which every field is optional.
 * The record mixes the raw status-bar entry, text, images and timing with flags that choose a
 * layout, such as chat style.
 */
package com.zentenix.notchscreenview.Models

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.service.notification.StatusBarNotification
import app.notch.TimedMessage

/**
 * isMissCalledMatch is the only var, and data-class equality and hashCode include it, so changing
 * it after the object goes into a set or map key breaks lookups.
 */
data class NotificationData(
    val statusBarNotification: StatusBarNotification? = null,
    val appName: String? = null,
    val title: String? = null,
    val text: String? = null,
    val icon: Drawable? = null,
    val coverMusicImg: Bitmap? = null,
    val bigPicture: Bitmap? = null,
    val largeIcon: Bitmap? = null,
    val time: Long? = null,
    val realWhenTime: Long? = null,
    val pkgname: String? = null,
    val isExpiryNotif: Boolean = false,
    val showOnlyPremiumButton: Boolean = false,
    val whenTime: String? = null,
    val isMessageChatStyle: Boolean = false,
    val msgTextArray: ArrayList<TimedMessage>? = null,
    val lineCount: Int = 0,
    val groupTitle: String? = null,
    val extraconversation_id: String? = null,
    var isMissCalledMatch: Boolean? = null
)
