package com.zentenix.notchscreenview.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.ContactsContract
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.SettingsFlags
import databinding.ActivityQuickSettingsBinding

class QuickSettingsActivity : BaseActivity() {

    lateinit var binding: ActivityQuickSettingsBinding

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * the Activity Result API requires. The returned result is ignored.
     */
    val clickHandler: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ -> }

    fun pickContact() {

        try {
            Intent(Intent.ACTION_PICK).apply {
                type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE

                try {
                    setPackage("com.google.android.contacts")
                    // Clears the package when the preferred contacts app can't resolve the pick,
                    // so any contacts app can handle it instead of launch failing.
                    if (resolveActivity(packageManager) == null) {
                        setPackage(null)
                    }

                    clickHandler.launch(this)
                    // Set only after launch returns without throwing, so a failed launch leaves
                    // the picker flag unchanged.
                    SettingsFlags.setPickerOpen(true)

                } catch (ex: ActivityNotFoundException) {
                    // If Google Contacts is not found, let any other app handle the pick
                    setPackage(null)
                    clickHandler.launch(this)
                    SettingsFlags.setPickerOpen(true)

                } catch (e: Exception) {
                    // Any other launch failure shows the toast and never sets the picker flag.
                    Toast.makeText(this@QuickSettingsActivity, "Contact app not found!", Toast.LENGTH_SHORT).show()
                }
            }

        } catch (ae: Exception) {
            // Also catches a failure of the fallback launch inside the ActivityNotFoundException
            // handler.
            Toast.makeText(this@QuickSettingsActivity, "Contact app not found!", Toast.LENGTH_SHORT).show()
        }

    }

    companion object {
        // Maps a quick-setting label (English or Chinese) to its icon; unknown labels get the Wi-Fi icon
        fun getIconResource(settingLabel: String?): Int {
            // Matches exact label text only; a null label also falls through to the Wi-Fi icon.
            return when (settingLabel) {
                "Wi-Fi" -> R.drawable.ic_wifi
                "Torch" -> R.drawable.ic_torch
                "Vibrate" -> R.drawable.ic_vibrate
                "Location" -> R.drawable.ic_location
                "Ring" -> R.drawable.ic_ring
                "DND" -> R.drawable.ic_dnd
                "Airplane Mode" -> R.drawable.ic_airplane_mode
                "Dark Mode" -> R.drawable.ic_dark_mode
                "Bluetooth" -> R.drawable.ic_bluetooth
                "Mobile Data" -> R.drawable.ic_internet
                "Hotspot" -> R.drawable.ic_hotspot
                "Battery Saver" -> R.drawable.ic_battery_saver
                "Lock Orientation" -> R.drawable.ic_lock_rotate
                "无线网络" -> R.drawable.ic_wifi
                "手电筒" -> R.drawable.ic_torch
                "振动" -> R.drawable.ic_vibrate
                "定位" -> R.drawable.ic_location
                "响铃" -> R.drawable.ic_ring
                "勿扰模式" -> R.drawable.ic_dnd
                "飞行模式" -> R.drawable.ic_airplane_mode
                "深色模式" -> R.drawable.ic_dark_mode
                "蓝牙" -> R.drawable.ic_bluetooth
                "移动数据" -> R.drawable.ic_internet
                "热点" -> R.drawable.ic_hotspot
                "省电模式" -> R.drawable.ic_battery_saver
                "锁定方向" -> R.drawable.ic_lock_rotate
                "静音" -> R.drawable.ic_silent
                else -> R.drawable.ic_wifi
            }
        }

        fun getSettingLabel1(): String = getKeyOne()

        fun getSettingLabel2(): String = getKeyTwo()

        fun getSettingLabel3(): String = getKeyThree()

        fun getSettingLabel4(): String = getKeyFour()

        fun getSettingLabel5(): String = getKeyFive()

    }
}
