/*
 * Quick-setting entry whose type may be null; only isEnabled can change after construction.
 */
package com.zentenix.notchscreenview.Models

data class QuickSetting(val name: String, val type: QuickSettingType?, var isEnabled: Boolean, val isEditType : Boolean = false)
