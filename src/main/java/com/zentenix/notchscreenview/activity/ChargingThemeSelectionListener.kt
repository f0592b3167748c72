/*
 * Reacts to a charging-theme pick by asking the shared ChargingAnimHelper instance to prepare the
 * animation. It hands the helper a lambda that opens SmallChargingNotchAnimActivity with the
 * chosen theme id as the "ChargingThemeId" extra.
 */
package com.zentenix.notchscreenview.activity

import android.content.Intent

import com.zentenix.notchscreenview.customviews.ChargingThemAnimationView
import com.zentenix.notchscreenview.helpers.ChargingAnimHelper

class ChargingThemeSelectionListener(
    private val activity: MainActivity?
) : ChargingThemAnimationView.ChargingThemeCallback {

    override fun onThemeSelected(selectedThemeId: Int) {
        // The activity starts only if and when prepareAnimation invokes this lambda.
        ChargingAnimHelper.getInstance().prepareAnimation(activity) {
            startChargingAnimActivity(activity!!, selectedThemeId, it)
        }
    }

    companion object {
        private fun startChargingAnimActivity(activity: MainActivity, selectedThemeId: Int, str: String) {
            val intent = Intent(activity, SmallChargingNotchAnimActivity::class.java)
            intent.setFlags(131072)
            intent.putExtra("ChargingThemeId", selectedThemeId)
            activity.startActivity(intent)
        }
    }
}
