/*
 * Bundles an int color array with a horizontal flag. The generated equals compares the array by
 * reference.
 */
package com.zentenix.notchscreenview.Models

data class WaveColor(
    val horizontal:Boolean,
    val colors:IntArray
)
