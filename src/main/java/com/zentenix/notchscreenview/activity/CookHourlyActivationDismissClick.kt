/*
 * Click listener that dismisses its dialog, and does nothing when the dialog is null.
 */
package com.zentenix.notchscreenview.activity

import android.app.Dialog
import android.view.View

class CookHourlyActivationDismissClick(
    private val dialog: Dialog?,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog?.dismiss()
    }
}
