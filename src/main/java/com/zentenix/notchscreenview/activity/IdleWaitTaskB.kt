/*
 * Suspends the calling coroutine until AutoHideControl.awaitIdle returns, then finishes.
 */
package com.zentenix.notchscreenview.activity

import notch.AutoHideControl

class IdleWaitTaskB {

    suspend fun run() {
        AutoHideControl.awaitIdle()
    }
}
