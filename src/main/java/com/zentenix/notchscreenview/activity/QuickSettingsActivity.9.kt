package com.zentenix.notchscreenview.activity

import accessibility.AccessibilityHelper
import adapters.AppShortcutsAdapter
import adapters.FavoriteContactsAdapter
import adapters.QuickSettingsAdapter
import adapters.SelectedAppsAdapter
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import com.zentenix.notchscreenview.Models.AppItem
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.AppPreferences
import com.google.android.material.bottomsheet.BottomSheetDialog
import cook.permissions.CookFeatureAuthorizationGate
import databinding.ActivityQuickSettingsBinding
import databinding.SheetEditItemsBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import launcher.cook_ai_launcher
import localization.LocaleHelper

class QuickSettingsActivity : BaseActivity() {

    var quickSettingsAdapter: QuickSettingsAdapter? = null
    var appShortcutsAdapter: AppShortcutsAdapter? = null
    var selectedAppsAdapter: SelectedAppsAdapter? = null
    var sheetBinding: SheetEditItemsBinding? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    var favoriteContactsAdapter: FavoriteContactsAdapter? = null
    var binding: ActivityQuickSettingsBinding? = null

    val homeLayoutItems: MutableList<Any> = mutableListOf()
    val settingsLayoutItems: MutableList<Any> = mutableListOf()

    var digitalClockStyle: Int = 0
    var isReady: Boolean = false
    var analogClockStyle: Int = 0


    var availableApps: MutableList<AppsDataModel> = mutableListOf()
    var selectedApps: MutableList<AppItem> = mutableListOf()


    val digitalClockTimes: Array<Long> = arrayOf(0L, 0L, 0L)
    val standByTimes: Array<Long> = arrayOf(0L, 0L, 0L)

    val settingDelayMs: Long
    val analogClockTimes: Array<Long> =
        arrayOf(0L, 0L, 0L)                 // 0: last switch time
    val secondStandByTimes: Array<Long> = arrayOf(0L, 0L, 1L)

    var settingHandler: Handler? = null
    var settingRunnable: Runnable? = null

    val ioScope = CoroutineScope(Dispatchers.IO)

    fun saveQuickSettings(selectedQuickSettingList: List<Any>) {
        // Runs in a new scope that is not tied to this activity, so the write can finish after the
        // screen closes.
        CoroutineScope(Dispatchers.IO).launch {
            AppPreferences.setQuickSettingsList(this@QuickSettingsActivity, selectedQuickSettingList)
        }
    }

    // Debounces the setting update on the main thread
    fun scheduleSettingUpdate(lastSetting: Boolean) {
        try {
            // Drops any update already waiting, so several calls in a row leave at most one
            // pending.
            settingRunnable?.let {
                settingHandler?.removeCallbacks(it)
            }
        } catch (_: Exception) {
        }

        try {
            if (settingHandler == null) {
                settingHandler = Handler(Looper.getMainLooper())
                val runnable = Runnable {
                    applySettingUpdate(this, lastSetting)
                }
                settingRunnable = runnable
                settingHandler?.postDelayed(runnable, settingDelayMs)
            }
        } catch (_: Exception) {
        }
    }

    fun hasActivityRecognitionPermission(): Boolean {
        // ACTIVITY_RECOGNITION became a runtime permission on API 29. Below that it is granted at
        // install, so true is returned. 0 is PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= 29) {
            return ContextCompat.checkSelfPermission(
                this,
                arrayOf("android.permission.ACTIVITY_RECOGNITION")[0]
            ) == 0
        }
        return true
    }

    fun cancelSettingUpdate() {
        try {
            settingRunnable?.let {
                settingHandler?.removeCallbacks(it)
            }
            settingHandler = null
        } catch (_: Exception) {
        }
    }

    /**
     * Reloads, then tops the list up to 5 entries with placeholders. A list that already has 5 or
     * more is left as is.
     */
    fun refreshFavoriteContacts() {
        favoriteContactsAdapter?.reload()
        val contactsAdapter = favoriteContactsAdapter
        if (contactsAdapter != null && contactsAdapter.itemCount < 5) {
            for (it in 0 until 5 - contactsAdapter.itemCount)
                favoriteContactsAdapter?.addPlaceholder()
        }
    }

    /**
     * Animates the parent between its current height and the height it will have once the target's
     * visibility changes, so surrounding content slides instead of jumping. For example, a 300 px
     * parent hiding a 120 px target shrinks from 300 to 180 over 400 ms.
     */
    fun animateVisibility(targetView: View?, parentView: View?, visible: Boolean) {

        if (parentView == null || targetView == null) {
            return
        }

        val startHeight = parentView.height

        if (visible) {
            targetView.visibility = View.VISIBLE
        } else {
            targetView.visibility = View.GONE
        }

        // Measuring with the parent's exact width and an unspecified height gives the natural
        // height with the target already VISIBLE or GONE, which becomes the animation's end value.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            parentView.width, View.MeasureSpec.EXACTLY
        )
        val heightSpec = View.MeasureSpec.makeMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED
        )
        parentView.measure(widthSpec, heightSpec)
        val endHeight = parentView.measuredHeight

        // When hiding, the target is made visible again and the parent pinned at its old height,
        // so the content stays on screen while the parent shrinks. GONE is applied only at the
        // end.
        if (!visible) {
            targetView.visibility = View.VISIBLE
            parentView.layoutParams.height = startHeight
        }

        val animator = ValueAnimator.ofInt(startHeight, endHeight)
        animator.duration = 400
        animator.interpolator = if (visible) {
            DecelerateInterpolator()
        } else {
            AccelerateDecelerateInterpolator()
        }

        animator.addUpdateListener { valueAnimator ->
            onHeightAnimationUpdate(parentView, visible, targetView, valueAnimator)
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!visible) {
                    targetView.visibility = View.GONE
                }
                // Restoring WRAP_CONTENT after the animation lets the parent resize normally when
                // its content changes later.
                parentView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        })

        animator.start()
    }


    fun onAppSelectionToggled(app: AppsDataModel, position: Int, isSelectedApp: Boolean) {

        if (isSelectedApp) {
            MyAppIsland.logEvent(this, "QuickControlsScreen", "RemoveItem_${position}")
            appShortcutsAdapter?.removeSelected(position)
            availableApps.add(app)
            // Matching by package name removes every entry for that package, not just the one at
            // position.
            selectedApps.removeIf { item -> item.packageName == app.packageName }

        } else {
            appShortcutsAdapter?.addSelected(position)
            availableApps.removeIf { app.packageName == it.packageName }
            selectedApps.add(AppItem(app.packageName, app.appName, homeShortId = app.homeShortId))
        }

        selectedAppsAdapter?.setItems(selectedApps)


        // Pads the selected list with edit placeholders up to 5 slots. With 3 apps selected, 2
        // placeholders are added. At 5 or more, none are added. setItems runs first so the
        // placeholders always come after the real apps.
        if (selectedApps.size <= 5) {
            val iterator = 0..<5 - selectedApps.size
            iterator.forEach {
                selectedAppsAdapter?.addItem(
                    AppItem("", "", true, R.drawable.ic_edit_app, app.homeShortId)
                )
            }
        }
        // Deferred 150 ms on the sheet's view, so it runs on the main thread after this call
        // returns. When no sheet is bound, sheetBinding is null and the callback never runs.
        sheetBinding?.sheetContent?.postDelayed({
            onAppSelectionChanged(this)
        }, 150)

    }

    /**
     * Same 5-slot rule as the app list. With 2 contacts, 3 empty slots are added. Each add is
     * posted through runOnUiThread, so this may be called from a background thread.
     */
    fun fillFavoriteContactSlots(addedFavoriteContactListSize: Int) {
        if (addedFavoriteContactListSize <= 5) {
            val iterator = 0..<5 - addedFavoriteContactListSize
            iterator.forEach {
                runOnUiThread {
                    addEmptyFavoriteContact(this)
                }
            }
        }
    }


    fun cycleClockStyles() {
        val currentTime = System.currentTimeMillis()

        // 1️⃣ Digital Clock
        if (digitalClockTimes[1] == 0L) {
            val timeSinceLast = currentTime - digitalClockTimes[0]
            if (timeSinceLast >= 3000) {
                // Styles wrap within 0..3, and at most one switch happens every 3000 ms.
                digitalClockStyle = (digitalClockStyle + 1) % 4
                binding?.digitalClock?.s(digitalClockStyle)
                digitalClockTimes[0] = currentTime
            }
        }

        // 2️⃣ Analog Clock
        if (analogClockTimes[1] == 0L) {
            val timeSinceLast = currentTime - analogClockTimes[0]
            if (timeSinceLast >= 3000) {
                analogClockStyle = (analogClockStyle + 1) % 4
                binding?.analogClock?.z(analogClockStyle)
                analogClockTimes[0] = currentTime
            }
        }

        // 3️⃣ StandByScroller 1
        if (standByTimes[1] == 0L) {
            val timeSinceLast = currentTime - standByTimes[0]
            // The standby scrollers advance at most once every 5000 ms.
            if (timeSinceLast >= 5000) {
                binding?.standByScroller?.f()
                standByTimes[0] = currentTime
            }
        }

        // 4️⃣ StandByScroller 2
        if (secondStandByTimes[1] == 0L) {
            val timeSinceLast = currentTime - secondStandByTimes[0]
            if (timeSinceLast >= 5000) {
                binding?.standByScrollerSecondary?.f()
                secondStandByTimes[0] = currentTime
            }
        }


    }

    fun showEditSheet(type: Int) {
        try {

            // Any open sheet is dismissed before a new one is built. The binding and dialog are
            // replaced on every call, so the listeners below refer to the new sheet.
            if (bottomSheetDialog != null && bottomSheetDialog!!.isShowing) {
                bottomSheetDialog!!.dismiss()
            }

        } catch (_: Exception) {
        }
        sheetBinding = SheetEditItemsBinding.inflate(layoutInflater)
        bottomSheetDialog = BottomSheetDialog(this, R.style.TransparentBottomSheetDialog)
        sheetBinding?.let {
            bottomSheetDialog?.setContentView(it.root)
        }

        bottomSheetDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bottomSheetDialog?.behavior?.u2(true)
        bottomSheetDialog?.behavior?.v2(4)
        bottomSheetDialog?.behavior?.k2(true)
        bottomSheetDialog?.show()
        val title = if (type == 0) {
            R.string.quick_controls
        } else {
            R.string.app_shortcuts
        }
        val desc = if (type == 0) {
            R.string.quick_control_edit_description
        } else {
            R.string.manage_app_shortcuts_edit_description
        }
        sheetBinding?.titleText?.text = LocaleHelper.getString(this, title)
        sheetBinding?.descriptionText?.text = LocaleHelper.getString(this, desc)
        sheetBinding?.closeButton?.setOnClickListener {
            onSheetCloseClicked(this, it)
        }
        sheetBinding?.doneButton?.setOnClickListener {
            onSheetDoneClicked(this, it)
        }
        if (type == 1) {
            sheetBinding?.hintView?.visibility = View.GONE
            sheetBinding?.loadingView?.visibility = View.VISIBLE
            sheetBinding?.contentView?.visibility = View.GONE
            // Installed apps are loaded only the first time, while the loading view is showing.
            // Later opens reuse the existing adapter and its selection.
            if (appShortcutsAdapter == null) {
                loadInstalledApps { onAppsLoaded(this, type) }
            } else {
                sheetBinding?.contentView?.visibility = View.VISIBLE
                sheetBinding?.loadingView?.visibility = View.GONE
                sheetBinding?.recyclerView?.adapter = appShortcutsAdapter
                val callback = appShortcutsAdapter?.touchHelperCallback()
                val touchHelper = if (appShortcutsAdapter != null && callback != null) {
                    ItemTouchHelper(callback)
                } else {
                    null
                }
                // Each call inflates a new RecyclerView, so the touch helper has to be attached
                // again every time.
                touchHelper?.attachToRecyclerView(sheetBinding?.recyclerView)
            }
        } else {
            sheetBinding?.contentView?.visibility = View.GONE
            sheetBinding?.recyclerView?.adapter = quickSettingsAdapter
            val callback = quickSettingsAdapter?.touchHelperCallback()
            val touchHelper = if (quickSettingsAdapter != null && callback != null) {
                ItemTouchHelper(callback)
            } else {
                null
            }
            touchHelper?.attachToRecyclerView(sheetBinding?.recyclerView)
        }

        bottomSheetDialog?.setOnDismissListener {
            onSheetDismissed(this, it)
        }
        prepareSheet()



    }

    suspend fun loadQuickControlsEnabled(): Boolean {
        return withContext(Dispatchers.IO) {
            AppPreferences.isQuickControlsEnabled(this@QuickSettingsActivity)
        }
    }

    suspend fun loadUvoEnabled(): Boolean {
        return withContext(Dispatchers.IO) {
            AppPreferences.isUvoEnabled(this@QuickSettingsActivity)
        }
    }


    override fun onResume() {
        super.onResume()
        // If the gate refuses, the activity skips the view refresh and does not start polling.
        if (!CookFeatureAuthorizationGate.guardCurrentActivity(this)) return

        refreshViews()
        cook_ai_launcher.notifyResumed(this)

        val islandOverride = AppPreferences.getIslandEnabledOverride()
        // A non-null override takes precedence over the stored island setting.
        val islandEnabled = islandOverride ?: AppPreferences.isIslandEnabled(this)

        updateToggle(islandEnabled, binding?.islandSwitch)

        val shouldHide = AppPreferences.shouldHide(this)
        updateToggle(shouldHide, binding?.hideSwitch)


        val disableupdatealwayson = AppPreferences.isUpdateAlwaysOnDisabled(this)
        updateToggle(disableupdatealwayson, binding?.alwaysOnUpdateSwitch)
        val uvo = AppPreferences.isUvoEnabled(this)
        updateToggle(uvo, binding?.uvoSwitch)

        val smarthomenab = AppPreferences.isSmartHomeEnabled(this)
        updateToggle(smarthomenab, binding?.smartHomeSwitch)




        if (smarthomenab == true) binding?.smartHomeLayout?.smartHomeContainer?.visibility = View.VISIBLE
        else {
            binding?.smartHomeLayout?.smartHomeContainer?.visibility = View.GONE
        }

        refreshToggleStates()
        // Polling starts on every resume and is stopped in onPause, so it only runs while the
        // screen is in the foreground.
        startPolling()
        updateSpeakerViews()
    }

    fun updateSpeakerViews() {
        val accessibilityEnabled = AccessibilityHelper.isServiceEnabled(this@QuickSettingsActivity)

        // Speaker values are shown only when the accessibility service is enabled and speaker
        // activation is on. Otherwise both setup views are shown.
        if (accessibilityEnabled &&
            AppPreferences.isActivateWithSpeakerEnabled(this@QuickSettingsActivity)
        ) {
            // Both enabled

            binding?.speakerValueText?.visibility = View.VISIBLE
            binding?.speakerSetupView?.visibility = View.GONE
            binding?.speakerValueText?.text =
                AppPreferences.getSpeakerValue(this@QuickSettingsActivity).toString()
            binding?.speakerValueTextSecondary?.visibility = View.VISIBLE
            binding?.speakerSetupViewSecondary?.visibility = View.GONE
            binding?.speakerValueTextSecondary?.text =
                AppPreferences.getSpeakerValue(this@QuickSettingsActivity).toString()

        } else {

            binding?.speakerValueText?.visibility = View.GONE
            binding?.speakerSetupView?.visibility = View.VISIBLE

            binding?.speakerValueTextSecondary?.visibility = View.GONE
            binding?.speakerSetupViewSecondary?.visibility = View.VISIBLE
        }
    }


    /**
     * Lets an already running instance act on a highlight request from a new intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleHighlightIntent(intent)
    }

    fun handleHighlightIntent(intent: Intent?) {
        // Reading an unassigned companion key throws. The catch swallows that, so the intent is
        // ignored. A missing extra matches no branch.
        try {
            val layoutName = intent?.getStringExtra("highlight_layout_name")

            when (layoutName) {
                highlightAppShortcuts -> {
                    showEditSheet(1)
                }

                highlightPrimaryLayout -> {
                    highlightAndScroll(primaryHighlightLayout(), constraintScrollContainer())
                }

                highlightSecondaryLayout -> {
                    highlightAndScroll(secondaryHighlightLayout(), constraintScrollContainer())
                }

                highlightSmartHome -> {
                    binding?.smartHomeLayout?.smartHomeContainer?.let {
                        highlightAndScroll(it, frameScrollContainer())
                    }
                }
                highlightActivePairing -> {
                    showActivePairing()
                }

            }
        } catch (_: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any pending debounced update so it cannot run after the activity is destroyed.
        cancelSettingUpdate()
    }

    override fun onPause() {
        super.onPause()
        stopPolling()
    }


    companion object {
        lateinit var highlightPrimaryLayout: String
        lateinit var highlightSecondaryLayout: String
        lateinit var highlightSmartHome: String
        lateinit var highlightAppShortcuts: String
        lateinit var highlightActivePairing: String
    }
}
