/*
 * Suspend startup step that initializes ServiceUtils and attaches the activity to
 * NotificationController's instance if one exists. It then reads premium status on Dispatchers.IO,
 * resumes in the caller's context, and shows the dynamic notification only for non-premium users.
 */
package com.zentenix.notchscreenview.activity

import aaaaaa.NotificationController

import com.zentenix.notchscreenview.serviceutils.DynamicNotificationUtil
import com.zentenix.notchscreenview.serviceutils.ServiceUtils
import com.zentenix.notchscreenview.utils.AppSettings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.setupNotifications() {
    ServiceUtils.initialize(applicationContext)
    NotificationController.instance?.attachActivity(this)
    val hasPremium = withContext(Dispatchers.IO) { AppSettings.isPremium(this@setupNotifications) }
    if (!hasPremium) {
        DynamicNotificationUtil.showNotification(this)
    }
}
