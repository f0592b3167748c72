/*
 * Suspends the calling coroutine until OverlayPolicy.awaitReady returns, then finishes.
 */
package com.zentenix.notchscreenview.activity

import notch.OverlayPolicy

class PreStartWaitTask {

    suspend fun run() {
        OverlayPolicy.awaitReady()
    }
}
