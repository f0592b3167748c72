package com.zentenix.notchscreenview.activity

import adapters.AppListAdapter
import adapters.ContactHandler
import adapters.ContactsAdapter
import adapters.SelectedAppsAdapter
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.SharedPreferences
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import b2.b_2
import com.zentenix.notchscreenview.Models.AppItem
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.utils.AppSettings
import databinding.QuickSettingsBinding
import databinding.SearchBinding
import h.c_2
import helpers.AccessChecker
import helpers.IslandRefresher
import helpers.IslandViews
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuickSettingsActivity : BaseActivity() {
    private var preferences: SharedPreferences? = null
    private val allSpanRoots: MutableList<Any> = ArrayList()
    private var installedApps: MutableList<AppItem> = ArrayList()
    private val clickHandler: c_2
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    private val lazyBinding: Lazy<Any>
    private val analogClockTimestamps = arrayOf<Long>()
    private val appsLazy: Lazy<Any>
    private val frameLazy: Lazy<FrameLayout>

    private var cornerRadius: Int = 0
    private var loadJob: Job? = null

    // Refreshes the settings on the main thread once per second until cancelled
     fun startPolling() {
        // Stops a second polling loop from starting while one is running.
        if (loadJob?.isActive == true) return
        loadJob = scope.launch {
            while (isActive) {
                try {
                    delay(1000)
                    // Any exception, including a failed refresh, is swallowed so polling keeps
                    // going. Cancellation thrown from delay is caught here too, but isActive is
                    // then false, so the loop still exits.
                    withContext(Dispatchers.Main) { refreshSettings(this@QuickSettingsActivity) }
                } catch (ignored: Exception) {}
            }
        }
    }

     fun stopPolling() {
        loadJob?.cancel()
        loadJob = null
    }
    private var searchBinding: SearchBinding? = null

    companion object
    {
        val logTag = ""
    }
     private var appAdapter: SelectedAppsAdapter? = null
    private var contactsAdapter: ContactsAdapter? = null
    private var contactHandler: ContactHandler? = null
    private var binding2: QuickSettingsBinding? = null
    private var contactsLoaded: Boolean = false

    fun toggleSetting() {
        val isNotificationEnabled =
            AppSettings.isNotificationEnabled(this)
        AppSettings.setNotificationEnabled(this, !isNotificationEnabled)

        updateToggleImage(!isNotificationEnabled, binding2?.notificationToggle)
        // This uses the value from before the toggle, so the options show exactly when
        // notifications have just been turned on.
        binding2?.settingsPanel?.notificationOptions?.visibility = if (isNotificationEnabled) View.GONE else View.VISIBLE
    }

    fun syncSettingsState() {
        CoroutineScope(Dispatchers.IO).launch {
            val isEnabled = this@QuickSettingsActivity.requestStandbyState()
            AccessChecker.check(this@QuickSettingsActivity) { granted ->
                if (granted) {
                    // The standby state flips only after access is granted. Otherwise the
                    // unflipped state is passed to onStandbyUnavailable.
                    setStandbyState(!isEnabled)
                    // The work runs on an IO dispatcher, so view updates must go back to the UI
                    // thread.
                    runOnUiThread {
                        setImageStateForView(!isEnabled, binding2?.standbyIcon)
                        applyAnimatedHeight(
                            binding2?.settingsPanel?.standbyContainer,
                            binding2?.settingsPanel?.standbyOptions,
                            !isEnabled
                        )
                    }
                } else {
                    onStandbyUnavailable(isEnabled)
                }
            }
        }
    }

    fun updateSwitchIcon(isEnabled: Boolean) {
        val iconRes = if (isEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
        // The drawable is resolved on the calling thread, and only applying it is posted to the UI
        // thread.
        val drawable = b_2.h(this, iconRes)
        runOnUiThread {
            setPreviewImage(drawable)
        }
    }

    fun toggleSwitchAsync() {
        CoroutineScope(Dispatchers.IO).launch {
            val isEnabled = AppSettings.isWeatherEnabled(this@QuickSettingsActivity)
            AppSettings.setWeatherEnabled(this@QuickSettingsActivity, !isEnabled)
            runOnUiThread { setImageStateForView(!isEnabled, binding2?.weatherIcon) }

            // The island is refreshed after the weather flag is saved, so it reads the new value.
            IslandRefresher.refresh(
                this@QuickSettingsActivity,
                false,
                IslandViews.getRootLayout()
            )

            contactHandler?.refresh()
            runOnUiThread {
                hideAppsLayout()
            }
        }
    }

     fun setupClickListeners() {
        binding2?.switchButton?.setOnClickListener(::onSwitchToggle)
        binding2?.lockScreenSwitch?.setOnClickListener(::onLockScreenSwitchToggle)
        binding2?.standbyIcon?.setOnClickListener(::onContactsClick)
        binding2?.weatherIcon?.setOnClickListener(::onWeatherClick)
        binding2?.backButton?.setOnClickListener(::onBackButtonClick)
        binding2?.settingsPanel?.settingsRow?.setOnClickListener(::onSettingsRowClick)
        binding2?.settingsPanel?.primaryButton?.setOnClickListener(::onPrimaryButtonClick)
        binding2?.settingsPanel?.secondaryButton?.setOnClickListener(::onSecondaryButtonClick)
        binding2?.stepButton?.setOnClickListener(::runAStep)
        binding2?.digitalStepCountButton?.setOnClickListener(::onDigitalStepCountTurnOn)
        binding2?.notificationToggle?.setOnClickListener(::onNotificationToggleClick)
    }

    // Builds an AppItem for the given package, or null if it can't be resolved
    fun getAppItem(appName: String): AppItem? {
        return try {
            val packageManager = packageManager ?: null
            val appInfo = packageManager?.getApplicationInfo(appName,0) ?: return null

            val mName = getPackageManager()?.getApplicationLabel(appInfo)?.toString()
            val packageName = appInfo.packageName
            // If the icon can't be loaded, the item is still built with a null icon.
            val icon = try { getPackageManager().getApplicationIcon(packageName) } catch (_: Exception){
                null
            }
            AppItem(mName.toString(), packageName, false, null,icon)
        } catch (e: Exception) { null }
    }
    fun getAppsDataModel(
        appName: String,
    ): AppsDataModel? {
        return try {
            val appInfo = packageManager.getApplicationInfo(appName,0)

            val mName = packageManager.getApplicationLabel(appInfo).toString()
            // If the icon can't be loaded, the bundled APK logo is used instead.
            val icon = try { packageManager.getApplicationIcon(appInfo.packageName) } catch (_: Exception){
                b_2.h(
                    this,
                    R.drawable.i_apk_logo
                )
            }
            AppsDataModel(appInfo.packageName, mName,icon,false)
        } catch (e: Exception) { null }
    }

    // Loads the saved selected apps and pads the list with edit placeholders up to five slots
    fun loadSelectedApps() {
        installedApps.clear()

        // A missing or empty preference splits into a single empty name. getAppItem returns null
        // for it, so it is dropped and the list stays empty.
        val selectedApps = preferences?.getString("selected_apps", "")?.split(",")?.mapNotNull {
            getAppItem(it)
        } ?: emptyList()

        installedApps.addAll(selectedApps)
        appAdapter?.submitItems(installedApps)

        // The list is padded to five slots with edit placeholders. For example, 3 saved apps get 2
        // placeholders, and 6 or more get none. Placeholders go only to the adapter, never into
        // installedApps.
        if (installedApps.size <= 5
        ) {
            val remainingSlots = 5 - installedApps.size
            repeat(remainingSlots) {
                appAdapter?.addItem(
                    AppItem(
                        "",
                        "",
                        true,
                        R.drawable.ic_edit_app,
                        null
                    )
                )
            }
        }
    }

    fun expand(view: View) {
        try {
            // The view is measured at the parent's exact width with unbounded height, so
            // targetHeight is its full wrapped height.
            val parentWidth = view.parent.let { (it as View).width }
            val widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
            val heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

            view.measure(widthMeasureSpec, heightMeasureSpec)
            val targetHeight = view.measuredHeight

            // Height is set to 0 before the view becomes visible, so it grows from nothing rather
            // than flashing at full size.
            view.layoutParams.height = 0
            view.visibility = View.VISIBLE

            val animator = ValueAnimator.ofInt(0, targetHeight)

            animator.addUpdateListener { valueAnimator ->
                val height = valueAnimator.animatedValue as Int
                view.updateLayoutParams { this.height = height }
            }

            animator.duration = 300
            animator.start()
        } catch (e: Exception) {
            // If measuring or animating fails, for example when the parent isn't a View, the view
            // is shown at once without animation.
            view.visibility = View.VISIBLE
        }
    }

    fun collapse(view: View) {
        try {
            // Shrinking starts from the last measured height, not the current layout height.
            val initialHeight = view.measuredHeight
            val animator = ValueAnimator.ofInt(initialHeight, 0)

            animator.addUpdateListener { valueAnimator ->
                val animatedValue = valueAnimator.animatedValue as Int
                view.updateLayoutParams { height = animatedValue }
            }

            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // The view is hidden only at the end, so its content stays visible while it
                    // shrinks.
                    view.visibility = View.GONE
                }

                override fun onAnimationStart(animation: android.animation.Animator) {}
                override fun onAnimationCancel(animation: android.animation.Animator) {}
                override fun onAnimationRepeat(animation: android.animation.Animator) {}
            })

            animator.duration = 300
            animator.start()
        } catch (e: Exception) {
            view.visibility = View.GONE
        }
    }

    fun getRepository(): SearchBinding? {
        return searchBinding
    }

    // Reloads both app lists off the main thread, rebuilds the list adapter, then runs the callback on the main thread
    fun refreshAppData(v: () -> Unit) {
        lifecycleScope.launch {
            val appDataModel = withContext(Dispatchers.Default) {
                loadAppData(this@QuickSettingsActivity)
            }

            // Both lists are cleared and refilled only after the background load finishes, and a
            // new adapter is built around them.
            weatherItems.clear()
            weatherItems.addAll(appDataModel.first)
            appsList.clear()
            appsList.addAll(appDataModel.second)
            appListAdapter = AppListAdapter(
                weatherItems,
                appsList,
                preferences,
                this@QuickSettingsActivity
            ) { onAppsChanged() }

            withContext(Dispatchers.Main) {
                v.invoke()
            }
        }
    }

    fun getFrameLayout(): FrameLayout {
        return frameLazy.value
    }
}
