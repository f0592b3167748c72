/*
 * Dismiss listener that forwards the dismissed dialog, which may be null, to the activity's
 * reward-dialog dismiss handler.
 */
package com.zentenix.notchscreenview.activity

import android.content.DialogInterface

class CookRewardDialogDismissListener(private val activity: MainActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        activity.cookOnWechatRewardDialogDismissed(di)
    }
}
