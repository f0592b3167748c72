/*
 * Click listener that passes the activity, the field's text and the dialog to
 * CookOnlineMembership.redeemCode. A null activity returns before the field is read, and a null
 * field or text is sent as an empty string.
 */
package com.zentenix.notchscreenview.activity

import android.app.Dialog
import android.view.View
import android.widget.EditText

import com.telrevia.cook.feature.home.MainActivity

import cook.ios27.CookOnlineMembership

class CookHourlyActivationSubmitClick(
    private val activity: MainActivity?,
    private val input: EditText?,
    private val dialog: Dialog?,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        CookOnlineMembership.redeemCode(
            activity ?: return,
            input?.text?.toString().orEmpty(),
            dialog,
        )
    }
}
