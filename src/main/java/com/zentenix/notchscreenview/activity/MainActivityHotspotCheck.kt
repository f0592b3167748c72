/*
 * Suspend extension that returns ServiceStatusChecker.checkStatus's result for this activity.
 */
package com.zentenix.notchscreenview.activity

import aaaaaaaaaaaaa.ServiceStatusChecker

internal suspend fun MainActivity.checkHotspot() = ServiceStatusChecker.checkStatus(this)
