/*
 * Click listener that passes the activity to CookAccountManager.show; with a null activity the
 * click returns without effect.
 */
package com.zentenix.notchscreenview.activity

import android.view.View

import com.telrevia.cook.feature.home.MainActivity

import cook.ios27.CookAccountManager

class CookHourlyActivationEntryClick(
    private val activity: MainActivity?,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        CookAccountManager.show(activity ?: return)
    }
}
