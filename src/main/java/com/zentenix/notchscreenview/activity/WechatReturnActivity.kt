/*
 * Forwards an incoming intent to MainActivity and then closes itself. The forwarded intent keeps
 * the original action and data and adds the reward and premium-dialog extras. On a device that
 * CookDeviceProfile does not allow, the activity finishes without forwarding anything.
 */
package com.zentenix.notchscreenview.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.telrevia.cook.feature.home.MainActivity
import cook.compat.CookDeviceProfile

class WechatReturnActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!CookDeviceProfile.isAllowedDevice()) {
            finish()
            return
        }
        enableEdgeToEdge()
        // With no incoming intent there is nothing to forward, so the activity just finishes.
        val source = intent ?: run {
            finish()
            return
        }
        val mainIntent = Intent(this, MainActivity::class.java).apply {
            putExtra("cook_show_wechat_reward", true)
            putExtra("showpremiumdialog", true)
            source.action?.let { action = it }
            source.data?.let { data = it }
            // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and hands it the
            // intent instead of stacking a new copy.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(mainIntent)
        finish()
    }
}
