/*
 * Runs the small charging notch screen: a live preview of the chosen charging animation, a
 * two-column grid of animation choices and an on/off switch. onCreate copies the saved switch
 * state and animation from AppSettings into ChargingStateManager, then fills the preview and the
 * grid from it. Picking a grid item saves the choice, updates the manager and restarts the
 * preview. The switch either disables the feature or enables it for premium users, and otherwise
 * opens the plans screen and keeps it off. A battery broadcast receiver feeds the preview; it is
 * registered in onResume and unregistered in onStop, onDestroy or onBackPressed, and the
 * receiverRegistered flag makes sure it is unregistered once.
 */
package com.zentenix.notchscreenview.activity

import adapters.ChargingAnimationAdapter
import ads.AdManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.BatteryManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrevia.cook.feature.home.MainActivity
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customthemeviews.MyThemeCardView
import com.zentenix.notchscreenview.customviews.CustomNotchChargingView
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.AppSettings
import cook.charging.CookChargingDuration
import cook.ios27.CookOnlineMembership
import cook.ios27.CookPaymentDialogs
import cook.permissions.CookFeatureAuthorizationGate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import managers.ChargingStateManager
import util.ViewHelper

class SmallChargingNotchAnimActivity : BaseActivity() {

    private val switchView: ImageView by lazy { findViewById(R.id.notchSwitch) }
    private val optionsList: RecyclerView by lazy { findViewById(R.id.notchAnimationOption) }
    private val chargingView: CustomNotchChargingView by lazy { findViewById(R.id.notchAnimation) }
    private val backButton: MyThemeCardView by lazy<MyThemeCardView> { findViewById(R.id.backButton) }
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private var batteryLevel = 0
    private var receiverRegistered = false

    /**
     * Turns the raw level and scale into a percentage, e.g. level 45 of scale 100 gives 45. A
     * missing or zero scale gives 0, so there is no division by zero or negative scale.
     */
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            val percentage = if (scale > 0) (level * 100f / scale) else 0f
            updateBatteryLevel(percentage.toInt())
        }
    }
    private var adapter: ChargingAnimationAdapter? = null

    /**
     * If the authorization gate rejects the activity, onCreate returns before any layout is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!CookFeatureAuthorizationGate.guardCurrentActivity(this)) return
        // A failure while inflating the layout, loading ads or hooking up insets is swallowed, and
        // the rest of onCreate still runs.
        try {
            setContentView(R.layout.activity_small_charging_notch_anim)
            enableEdgeToEdge()
            AdManager.loadAds(this)
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v, insets ->
                applyWindowInsets(v, insets)
            }
        } catch (_: Exception) {
        }
        backButton.setOnClickListener(::handleBackClick)
        ViewHelper.setup(backButton)
        // The running island reads the charging switch and animation from the preferences as they
        // change, so it needs no refresh here.
        val stateManager = ChargingStateManager
        val appSettings = AppSettings
        stateManager.setEnabled(appSettings.isSmallChargingEnabled(applicationContext))
        stateManager.initAnimation(appSettings.getSmallChargingAnimation(this), this)
        batteryLevel = stateManager.getBatteryLevel(applicationContext)
        chargingView.setModel(
            stateManager.getCurrentAnimation() ?: appSettings.getSmallChargingAnimation(this),
            batteryLevel,
        )
        chargingView.start()
        // The adapter has to exist before setupOptionsView, which submits the item list to it and
        // attaches it to the grid; if it were still null, the grid would get no adapter.
        adapter = ChargingAnimationAdapter(this, ::onItemClicked)
        setupOptionsView(optionsList, stateManager)
        updateSwitchVisual()
        switchView.setOnClickListener(::onSwitchToggled)
        addRecyclerSpacing()
        CookChargingDuration.install(this)
    }

    /**
     * Sets up a two-column grid that keeps up to 20 item views cached off-screen. The manager's
     * items are refreshed before they are read, so the first list matches the settings just
     * loaded.
     */
    private fun setupOptionsView(view: RecyclerView, stateManager: ChargingStateManager) {
        val layoutManager = GridLayoutManager(this, 2)
        view.setItemViewCacheSize(20)
        view.setHasFixedSize(true)
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        view.setLayoutManager(layoutManager)
        stateManager.refreshItems(context = applicationContext)
        adapter?.submitList(stateManager.getItems())
        optionsList.adapter = adapter
    }

    /**
     * The span count must match the two columns of the GridLayoutManager, or the spacing math
     * below puts items in the wrong columns.
     */
    private fun addRecyclerSpacing() {
        val spanCount = 2
        optionsList.addItemDecoration(
            ItemSpacingDecoration(
                spanCount,
                resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._8sdp),
                true,
            ),
        )
    }

    /**
     * Draws the switch from the stored setting rather than from ChargingStateManager.
     */
    private fun updateSwitchVisual() {
        if (AppSettings.isSmallChargingEnabled(this)) {
            switchView.setImageResource(R.drawable.switch_on_new)
        } else {
            switchView.setImageResource(R.drawable.switch_off_new)
        }
    }

    /**
     * Repeated broadcasts with an unchanged level are ignored, so the preview is only updated when
     * the percentage actually changes.
     */
    private fun updateBatteryLevel(newLevel: Int) {
        if (newLevel == batteryLevel) return
        batteryLevel = newLevel
        chargingView.setBatteryPercent(newLevel)
    }

    /**
     * Saves the clicked position, selects it in the manager and refreshes the items for it. It
     * then restarts the preview with the current battery level, resubmits the list and applies the
     * animation, in that order.
     */
    private fun onItemClicked(position: Int) {
        MyAppIsland.logEvent(this, "ChargingNotchScreen", "ItemClick_$position")
        scope.launch {
            AppSettings.setSmallChargingAnimation(this@SmallChargingNotchAnimActivity, position)
            ChargingStateManager.selectAnimation(position, this@SmallChargingNotchAnimActivity)
            ChargingStateManager.refreshItems(position, applicationContext)
            chargingView.setModel(position, batteryLevel)
            chargingView.start()
            adapter?.submitList(ChargingStateManager.getItems())
            ChargingStateManager.applyAnimation(applicationContext, true)
        }
    }

    /**
     * Flips the feature based on the stored enabled state at the moment of the click, not on the
     * switch image.
     */
    private fun onSwitchToggled(view: View) {
        CoroutineScope(Dispatchers.Main).launch {
            val appSettings = AppSettings
            if (appSettings.isSmallChargingEnabled(this@SmallChargingNotchAnimActivity)) {
                MyAppIsland.logEvent(this@SmallChargingNotchAnimActivity, "ChargingNotchScreen", "MainSwitch_Off")
                appSettings.setSmallChargingEnabled(this@SmallChargingNotchAnimActivity, false)
                ChargingStateManager.setEnabled(false)
                switchView.setImageResource(R.drawable.switch_off_new)
                ChargingStateManager.refreshItems(context = applicationContext)
                adapter?.submitList(ChargingStateManager.getItems())
                ChargingStateManager.stopAnimation()
            } else {
                // When the first value is true, the VIP dialog is shown after a premium user turns
                // the feature on.
                val (needsConnectedFlow, secondFlag) =
                    appSettings.getVipPromptState(this@SmallChargingNotchAnimActivity)
                if (appSettings.isPremium(this@SmallChargingNotchAnimActivity)) {
                    MyAppIsland.logEvent(this@SmallChargingNotchAnimActivity, "ChargingNotchScreen", "MainSwitch_On")
                    appSettings.setSmallChargingEnabled(this@SmallChargingNotchAnimActivity, true)
                    ChargingStateManager.setEnabled(true)
                    switchView.setImageResource(R.drawable.switch_on_new)
                    ChargingStateManager.refreshItems(context = applicationContext)
                    adapter?.submitList(ChargingStateManager.getItems())
                    ChargingStateManager.applyAnimation(applicationContext, true)
                    if (needsConnectedFlow) {
                        CookPaymentDialogs.showVipDialog(this@SmallChargingNotchAnimActivity)
                    }
                } else {
                    MyAppIsland.logEvent(this@SmallChargingNotchAnimActivity, "ChargingNotchScreen", "MainSwitch_ON_GoPremium")
                    // Built but never started; the plans screen is shown instead.
                    val intent = Intent(this@SmallChargingNotchAnimActivity, MainActivity::class.java)
                    intent.putExtra("cook_skip_wechat_reward", true)
                    intent.putExtra("showpremiumdialog", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    CookOnlineMembership.showPlans(this@SmallChargingNotchAnimActivity)
                    appSettings.cookRememberPremiumSwitch(
                        this@SmallChargingNotchAnimActivity,
                        "key_small_charging_connect_popup",
                        true,
                    )
                    appSettings.setSmallChargingEnabled(this@SmallChargingNotchAnimActivity, false)
                    ChargingStateManager.setEnabled(false)
                    switchView.setImageResource(R.drawable.switch_off_new)
                    ChargingStateManager.refreshItems(context = applicationContext)
                    adapter?.submitList(ChargingStateManager.getItems())
                    ChargingStateManager.stopAnimation()
                }
            }
        }
    }

    private fun handleBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Because the layout is drawn edge to edge, the root view is padded by the system bar insets.
     * The insets are returned unconsumed, so child views also receive them.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val paddings = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom)
        return insets
    }

    // Grid spacing; with includeEdge the outer edges get spacing as well.
    private class ItemSpacingDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean,
    ) : RecyclerView.ItemDecoration() {

        /**
         * Example with spanCount 2, spacing 16 and includeEdge true: column 0 gets left 16 and
         * right 8, and column 1 gets left 8 and right 16. That gives 16 at both outer edges and 8
         * + 8 between the columns. The first row also gets top 16, and every item gets bottom 16.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            val position = parent.getChildAdapterPosition(view)
            // A view that is being removed has no adapter position, so it gets no offsets.
            if (position == -1) return

            val column = position % spanCount
            val row = position / spanCount

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                if (row == 0) {
                    outRect.top = spacing
                }
                outRect.bottom = spacing
            } else {
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (row > 0) {
                    outRect.top = spacing
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!CookFeatureAuthorizationGate.guardCurrentActivity(this)) return
        try {
            val appSettings = AppSettings
            // Each time the screen resumes without premium, the connect-popup key is cleared and
            // the stored switch is turned off.
            if (!appSettings.isPremium(this)) {
                appSettings.cookRememberPremiumSwitch(
                    this,
                    "key_small_charging_connect_popup",
                    false,
                )
                appSettings.setSmallChargingEnabled(this, false)
                switchView.setImageResource(R.drawable.switch_off_new)
            }
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering the receiver delivers
            // the current battery state right away.
            if (!receiverRegistered) {
                val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                registerReceiver(batteryReceiver, filter)
                receiverRegistered = true
            }
            // Also pulls the level from the manager, so the preview is up to date even before a
            // broadcast arrives.
            updateBatteryLevel(ChargingStateManager.getBatteryLevel(applicationContext))
        } catch (_: Exception) {
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            // Resetting the flag stops onDestroy and onBackPressed from unregistering the same
            // receiver a second time.
            if (receiverRegistered) {
                unregisterReceiver(batteryReceiver)
                receiverRegistered = false
            }
        } catch (_: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            if (receiverRegistered) {
                unregisterReceiver(batteryReceiver)
                receiverRegistered = false
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The receiver is unregistered before the default back handling runs.
     */
    override fun onBackPressed() {
        try {
            if (receiverRegistered) {
                unregisterReceiver(batteryReceiver)
                receiverRegistered = false
            }
        } catch (_: Exception) {
        }
        super.onBackPressed()
    }
}
