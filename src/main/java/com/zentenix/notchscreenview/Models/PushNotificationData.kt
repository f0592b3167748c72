/*
 * Immutable value that pairs a notification's text with an integer line count.
 */
package com.zentenix.notchscreenview.Models

data class PushNotificationData(val text: String, val lineCount: Int)
