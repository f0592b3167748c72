/*
 * Moves the notch overlay to the circle target or hides it, depending on showOverlay. It does
 * nothing unless the current accessibility service passes AppSettings.isAllowed. Any Exception
 * thrown along the way is caught, so run never throws one to its caller.
 */
package com.zentenix.notchscreenview.activity

import notch.NotchService
import notch.OverlayControl
import notch.OverlayPolicy
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.AppSettings
import anim.AnimTarget

internal class AccessibilityOverlayTask(
    private val showOverlay: Boolean,
) {

    suspend fun run() {
        try {
            if (!AppSettings.isAllowed(MyAccesibilityService.current())) return
            // The task stops here when activeIndex is 0 or more; only a negative index lets it
            // continue.
            if (NotchService.activeIndex() >= 0) return

            if (showOverlay) {
                // When the policy is enabled, the control is reset and started, then the circle is
                // animated; otherwise the view snaps straight to the circle without touching
                // OverlayControl.
                if (OverlayPolicy.isEnabled()) {
                    OverlayControl.reset()
                    OverlayControl.start()
                    NotchService.animateTo(MyAccesibilityService.current(), AnimTarget.TARGET_CIRCLE)
                } else {
                    NotchService.snapTo(MyAccesibilityService.current(), AnimTarget.TARGET_CIRCLE)
                }
            } else {
                if (OverlayPolicy.isEnabled()) {
                    OverlayControl.stop()
                }
                // Stop runs only when the policy is enabled, but reset always runs before the hide
                // animation.
                OverlayControl.reset()
                NotchService.animateTo(MyAccesibilityService.current(), AnimTarget.TARGET_HIDE_0)
            }
        } catch (_: Exception) {
        }
    }
}
