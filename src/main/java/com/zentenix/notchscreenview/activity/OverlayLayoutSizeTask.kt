/*
 * Resizes the notch view only when sizeMode is -1 and a view exists, taking width and height from
 * two separate sizeProvider calls.
 */
package com.zentenix.notchscreenview.activity

import notch.NotchService
import com.zentenix.notchscreenview.service.MyAccesibilityService

internal class OverlayLayoutSizeTask {

    suspend fun run() {
        if (NotchService.sizeMode() != -1) return
        val view = MyAccesibilityService.notchView() ?: return
        val layoutParams = view.layoutParams
        layoutParams.width = NotchService.sizeProvider().invoke()
        layoutParams.height = NotchService.sizeProvider().invoke()
        // Assigning layoutParams back makes the view apply the changed size.
        view.layoutParams = layoutParams
    }
}
