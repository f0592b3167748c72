/*
 * Immutable result of processing one notification, where bypassActiveCheck is false unless a
 * caller sets it.
 */
package com.zentenix.notchscreenview.notifManager.notifmodels

import com.zentenix.notchscreenview.Models.NotificationData

data class NotificationProcessResult(
    val notificationKey: String,
    val shouldSkipPop: Boolean,
    val isAdapterChanges: Boolean,
    val firstNotif: NotificationData?,
    val bypassActiveCheck: Boolean = false,
)
