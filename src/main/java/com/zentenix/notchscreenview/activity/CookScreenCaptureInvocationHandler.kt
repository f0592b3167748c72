/*
 * Proxy invocation handler that dispatches on the method name. On onScreenCaptured it marks the
 * activity's reward screenshot as captured. Object's hashCode, equals and toString get
 * identity-based answers, and any other method returns null.
 */
package com.zentenix.notchscreenview.activity

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

internal class CookScreenCaptureInvocationHandler(private val activity: MainActivity) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method?, args: Array<Any?>?): Any? {
        val methodName = method?.name.orEmpty()
        if ("onScreenCaptured" == methodName) {
            activity.cookMarkWechatRewardScreenshotCaptured()
            return null
        }
        if ("hashCode" == methodName) return System.identityHashCode(proxy)
        // This is a same-object test, so two distinct proxies never compare equal.
        if ("equals" == methodName) return proxy === args?.getOrNull(0)
        if ("toString" == methodName) return "CookScreenCaptureCallback"
        return null
    }
}
