/*
 * Top-level suspend function that runs four startup steps in order, each on the accessibility
 * service's app context. It forces permission requests with a dialog, checks the overlay with
 * inline checking allowed, applies the permission policy, then updates the charging state marked
 * as activity-resumed.
 */
package com.zentenix.notchscreenview.activity

import aa.OverlayController

import aaaaaaaaaaaaa.ChargingStateManager
import aaaaaaaaaaaaa.PermissionPolicy
import aaaaaaaaaaaaa.PermissionRequester

import com.zentenix.notchscreenview.service.MyAccesibilityService

internal suspend fun startPermissionChecks() {
    PermissionRequester.requestPermissions(MyAccesibilityService.Companion.getAppContext(), force = true, showDialog = true)
    OverlayController.checkOverlay(MyAccesibilityService.Companion.getAppContext(), allowInlineCheck = true)
    PermissionPolicy.applyPolicy(MyAccesibilityService.Companion.getAppContext())
    ChargingStateManager.updateChargingState(MyAccesibilityService.Companion.getAppContext(), isActivityResumed = true)
}
