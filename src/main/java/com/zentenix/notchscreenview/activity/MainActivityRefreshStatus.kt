/*
 * Extension that passes this activity to MainActivity.updateStatus and returns its result.
 */
package com.zentenix.notchscreenview.activity

internal fun MainActivity.refreshStatus() = MainActivity.updateStatus(this)
