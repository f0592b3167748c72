package com.zentenix.notchscreenview.activity

/**
 * Invokes the optional callback.
 */
class CallbackInvokeCoroutine(private val callback: (() -> Unit)?) {
    /**
     * A null callback makes run do nothing.
     */
    suspend fun run() {
        callback?.invoke()
    }
}
