/*
 * Clears a Ref.BooleanRef box, so every holder of that box reads false.
 */
package com.zentenix.notchscreenview.activity

import kotlin.jvm.internal.Ref

internal fun resetFlag(flag: Ref.BooleanRef) {
    flag.element = false
}
