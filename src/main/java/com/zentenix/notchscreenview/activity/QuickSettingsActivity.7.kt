package com.zentenix.notchscreenview.activity

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import bindings.BottomSheetBinding
import bindings.SearchBinding
import bindings.SecondaryBinding
import com.zentenix.notchscreenview.Models.QuickSetting
import com.zentenix.notchscreenview.Models.QuickSettingType
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.utils.AppSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import contacts.ContactHelper
import kotlinx.coroutines.launch
import store.QuickSettingsStore
import ui.AnalogBinding
import ui.AppAdapter
import ui.QuickSettingsBinding
import viewmodel.QuickSettingsViewModel

class QuickSettingsActivity : BaseActivity() {
    private var b: QuickSettingsBinding? = null
    private var adapter: AppAdapter? = null
    private var bottomSheetBinding: BottomSheetBinding? = null
    private var binding: AnalogBinding? = null
    private var binding2: SecondaryBinding? = null
    private var animationHelper: SearchBinding? = null
    private var preferences: SharedPreferences? = null

    private var contactsLoaded = false

    private val appItemList = mutableListOf<QuickSetting>()

    private val installedApps = mutableListOf<QuickSetting>()
    private val contacts = mutableListOf<QuickSetting>()
    private var selectedApps = mutableListOf<Any>()


    val viewModel by lazy { QuickSettingsViewModel() }

    val scrollView: NestedScrollView by lazy { findViewById(R.id.scrollView) }

    val closeImg: ImageView by lazy { findViewById(R.id.closeImg) }
    val avatarImg: ImageView by lazy { findViewById(R.id.imageView) }

    val contentView: ConstraintLayout by lazy { findViewById(R.id.contentView) }

    val searchBarLayout: LinearLayout by lazy { findViewById(R.id.sheetcontent11) }
    val contactsLayout: LinearLayout by lazy { findViewById(R.id.contactsLayout) }


    companion object {
        /**
         * Kept in the companion so it is shared by every instance and survives activity recreation
         * within the process.
         */
        private var lastBackPressTime = 0L
    }

    fun secondaryBinding(): SecondaryBinding? = binding2

    private fun loadQuickSettings() {
        //加载所有快捷开关
        val quickSettingItems = buildAllQuickSettings()

        // The TypeToken keeps the List<QuickSetting> element type that erasure would otherwise
        // lose during Gson parsing.
        val layoutType = object : TypeToken<List<QuickSetting>>() {}.type
        val json = preferences?.getString("quick_setting_list", null)
        // A saved list takes precedence; the defaults below are only written when nothing has been
        // stored yet.
        if (json != null) {
            // Older saved lists hold English names; map them to the current labels
            var updated = json.replace("Mobile Data", "移动数据")
                .replace("Wi-Fi", "无线网络")
                .replace("Bluetooth", "蓝牙")
                .replace("DND", "勿扰模式")
                .replace("Dark Mode", "深色模式")
                .replace("Torch","手电筒")
                .replace("Airplane Mode", "飞行模式")
                .replace("Lock Orientation", "锁定方向")
                .replace("Hotspot", "热点")
                .replace("Location", "定位")
                .replace("Ring", "响铃")
                .replace("Vibrate", "振动")
                .replace("Battery Saver", "省电模式")

            // Unparseable JSON is ignored, which leaves contacts empty so that every built item
            // passes the filter below.
            try {
                val listItemsList = Gson().fromJson<List<QuickSetting>>(updated, layoutType)
                contacts.addAll(listItemsList)
            } catch (_: Exception) {
            }

        } else {
            QuickSettingsStore.list =  mutableListOf()
            QuickSettingsStore.list.apply {
                add(QuickSetting("移动数据", QuickSettingType.MOBILE_DATA, false))
                add(QuickSetting("无线网络", QuickSettingType.WIFI, false))
                add(QuickSetting("蓝牙", QuickSettingType.BLUETOOTH, false))
                add(QuickSetting("深色模式", QuickSettingType.DARK_MODE, false))
                add(QuickSetting("手电筒", QuickSettingType.TORCH, false))
                add(QuickSetting("飞行模式", QuickSettingType.AIRPLANE_MODE, false))
            }
            // Persists the defaults, then reads them back through Gson so the in-memory list
            // matches what a later launch will parse.
            try{
                val listItems = Gson().toJson(QuickSettingsStore.list)
                QuickSettingsStore.preferences?.edit()?.putString("quick_setting_list", listItems)?.apply()

                contacts.addAll(Gson().fromJson<List<QuickSetting>>(listItems, layoutType))
            } catch (_: Exception) {
            }

        }
        // A built item is dropped when the saved list already holds its type, so with the six
        // defaults, 7 of the 13 remain (DND, orientation, hotspot, location, ring, vibrate,
        // battery saver).
        val filtered = quickSettingItems.filterNot { item ->
            contacts.any { it.type == item.type }
        }

        appItemList.addAll(filtered)


    }

    fun hideKeyboard(view: View) {
        try {
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE; any failure leaves the
            // keyboard as it is.
            val inputMethodManager = view.context.getSystemService("input_method") as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
        }
    }

    fun addContact(contactUri: Uri) {
        lifecycleScope.launch {
            val contact = ContactHelper.getContactFromUri(this@QuickSettingsActivity, contactUri)
                ?: return@launch
            val currentContacts = contactsPresenter?.contactList() ?: emptyList()
            // A contact with the same number or name counts as already added
            if (currentContacts.any { it.phoneNumber == contact.phoneNumber || it.name == contact.name }) {
                runOnUiThread {
                    Toast.makeText(this@QuickSettingsActivity, "Contact already added", Toast.LENGTH_SHORT).show()
                }
                return@launch
            }
            // The contact is stored before the UI is updated, and the UI receives a new list
            // rather than the current one mutated.
            preferences?.let { ContactHelper.saveContact(it, contact) }
            val updatedContacts = ArrayList(currentContacts)
            updatedContacts.add(contact)
            runOnUiThread {
                contactsPresenter?.submitContacts(updatedContacts)
                searchAdapter?.updateData(updatedContacts)
                onFavoriteContactsUpdated(updatedContacts.size)
            }
        }
    }

    private fun setNotificationEnabled(enabled: Boolean) {
        AppSettings.saveNotificationEnabled(this, enabled)
    }


    private fun setAutoStartEnabled(enabled: Boolean) {
        val context: Context = this

        AppSettings.saveAutoStartEnabled(context, enabled)

    }

    private fun checkWriteSettingsPermission() {
        try {
            // Without the write-settings grant, auto-start is forced off and the switch icon is
            // brought into line with it.
            if (!Settings.System.canWrite(this)) {
                setAutoStartEnabled(false)
                updateSwitchIcon(false)
            }
        } catch (e: Throwable) {
        }
    }

    private fun setupSearchListeners() {
        animationHelper?.d?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                // The list is refiltered on every keystroke; filter errors are swallowed so typing
                // cannot crash the screen.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    try {
                        searchAdapter?.filter(s.toString())
                    } catch (_: Exception){
                    }
                }
                override fun afterTextChanged(s: Editable?) {}
            })
        }
        // No listeners are attached when animationHelper or its d field is null.
        animationHelper?.d?.setOnFocusChangeListener { view, hasFocus ->
            onSearchFocusChanged(this@QuickSettingsActivity, view, hasFocus)
        }
    }

    /**
     * Returns installedApps itself, so callers share that list rather than receiving a copy.
     */
    fun buildAllQuickSettings(): List<QuickSetting> {
            installedApps.add(QuickSetting("无线网络", QuickSettingType.WIFI, false))
            installedApps.add(QuickSetting("蓝牙", QuickSettingType.BLUETOOTH, false))
            installedApps.add(QuickSetting("深色模式", QuickSettingType.DARK_MODE, false))
            installedApps.add(QuickSetting("移动数据", QuickSettingType.MOBILE_DATA, false))
            installedApps.add(QuickSetting("手电筒",  QuickSettingType.TORCH, false))
            installedApps.add(QuickSetting("飞行模式",  QuickSettingType.AIRPLANE_MODE, false))
            installedApps.add(QuickSetting("勿扰模式",  QuickSettingType.DND, false))
            installedApps.add(QuickSetting("锁定方向", QuickSettingType.ORIENTATION, false))
            installedApps.add(QuickSetting("热点", QuickSettingType.HOTSPOT, false))
            installedApps.add(QuickSetting("定位", QuickSettingType.LOCATION, false))
            installedApps.add(QuickSetting("响铃",  QuickSettingType.MUTE, false))
            installedApps.add(QuickSetting("振动",  QuickSettingType.VIBRATE, false))
            installedApps.add(QuickSetting("省电模式", QuickSettingType.BATTERYSAVER, false))
        return installedApps
    }

    override fun onBackPressed() {
        // Presses within 2000 ms of lastBackPressTime are swallowed; for example, elapsedRealtime
        // 5000 against 3500 gives 1500, which is ignored. elapsedRealtime is unaffected by
        // wall-clock changes.
        if (SystemClock.elapsedRealtime() - lastBackPressTime < 2000) {
            return
        }
        super.onBackPressed()
        // This only runs after super.onBackPressed, so a swallowed press leaves any scheduled
        // update in place.
        cancelScheduledUpdate()
    }
}
