/*
 * Shows the installed apps for the "music" source in two groups, already selected and the rest,
 * and lets the user block or unblock them one at a time or all at once, with a search field to
 * filter the list. onCreate inflates the binding, applies insets, then initViews sets up ads,
 * click handlers, the adapter, the first list load and search, in that order. loadApps builds the
 * rows on a background dispatcher, and refreshAppList hands them to the adapter on the UI thread,
 * then starts a sync. A tap on an item flips the adapter's state and a "music_"-prefixed flag in
 * BlockedAppsStore. Adapter callbacks save the list and update the block-all switch and the empty
 * view.
 */
package com.zentenix.notchscreenview.activity

import adapter.AppListItem
import adapter.AppsAdapter
import ads.AdManager
import ads.BannerHelper
import ads.InterstitialAdHelper
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.BannerAdLoader
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.helpers.NativeAdHelper
import com.zentenix.notchscreenview.helpers.PermissionHelper
import com.zentenix.notchscreenview.databinding.ActivityMusicBlockAppsBinding
import com.zentenix.notchscreenview.utils.CustomGridLayout.NpaGridLayoutManager
import manager.InstalledAppsLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.BlockedAppsStore
import util.ViewHelper

class MusicBlockAppsActivity : AppCompatActivity() {

    /**
     * Every view access goes through safe calls, so while this is null each UI step is silently
     * skipped instead of throwing.
     */
    private var binding: ActivityMusicBlockAppsBinding? = null
    /**
     * Set in setupAdapter; the listeners defined earlier read this field when they fire, not when
     * they are created.
     */
    private var adapter: AppsAdapter? = null

    companion object {

        /**
         * Pads the root view by the system bar insets so content is not drawn under the bars. For
         * example, a top inset of 63px gives 63px of top padding. The insets are returned
         * unchanged.
         */
        private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            return insets
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the window draw behind the system bars, which is why the insets listener below adds
        // padding back.
        enableEdgeToEdge()
        binding = ActivityMusicBlockAppsBinding.inflate(layoutInflater)
        // An exception from setContentView or AdManager.loadAds is swallowed and onCreate carries
        // on.
        try {
            setContentView(binding?.root)
            AdManager.loadAds(this)
        } catch (e: Exception) {
        }
        val root = binding?.root
        if (root != null) {
            try {
                ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
                    applyWindowInsets(v, insets)
                }
            } catch (e: Exception) {
            }
        }
        // Runs after setContentView, so the findViewById calls in setupAds can find the ad
        // containers.
        initViews()
    }

    private fun initViews() {
        // The running island reads the block flags from the preferences for each track, so it
        // needs no refresh here.
        binding?.etSearch?.setHint(getString(R.string.search_app))
        // setupAdapter runs before refreshAppList, so the adapter is created and attached before
        // the loaded rows arrive. The hint is set before setupSearch adds its watcher.
        setupAds()
        setupClickListeners()
        setupAdapter()
        refreshAppList()
        setupSearch()
    }

    // ── UI Builders ───────────────────────────────────────────────────────────

    private fun showContent() {
        // Reverses showLoading once data is in the adapter.
        binding?.etSearch?.setVisibility(View.VISIBLE)
        binding?.toggleAllSwitch?.setVisibility(View.VISIBLE)
        binding?.toggleAllLabel?.setVisibility(View.VISIBLE)
        binding?.loadingView?.setVisibility(View.GONE)
        binding?.searchIcon?.setVisibility(View.VISIBLE)
    }

    // ── Setup ─────────────────────────────────────────────────────────────────

    private fun setupClickListeners() {
        binding?.toggleAllSwitch?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The adapter reports the new state back through onBlockAllChanged, which updates
                // the switch image and the label.
                adapter?.toggleAll()
            }
        })
        binding?.backButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        ViewHelper.setup(binding?.backButton)
        binding?.searchIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The search icon also works as a clear button. If the text is empty or only
                // whitespace, for example "  ", it hides the keyboard and drops focus. Otherwise
                // it empties the text, which fires onTextChanged with "" and resets the filter.
                if (binding?.etSearch?.text?.trim()?.isEmpty() == true) {
                    if (binding?.etSearch != null) PermissionHelper.hideKeyboard(this@MusicBlockAppsActivity)
                    binding?.etSearch?.clearFocus()
                } else {
                    binding?.etSearch?.setText("")
                }
            }
        })
    }

    private fun setupSearch() {
        binding?.etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    // Filters on the full current text at each change; an exception from the
                    // adapter is ignored.
                    adapter?.filter(s.toString())
                } catch (e: Exception) {
                }
            }
        })
        binding?.etSearch
            ?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    // Shows the clear icon while the field has focus and the search icon
                    // otherwise, which matches the two branches of the click handler.
                    binding?.searchIcon?.setImageResource(
                        if (hasFocus)
                            R.drawable.weather_icon_clear_search
                        else
                            R.drawable.ic_search
                    )
                }
            })
    }

    private fun setupAdapter() {
        adapter =
            AppsAdapter(this, object : AppsAdapter.Listener {

                override fun onAppsChanged(appList: ArrayList<AppsDataModel>) {
                    // Saves a new ArrayList holding the same items, so later changes to the
                    // adapter's own list do not alter the list passed to saveApps.
                    InstalledAppsLoader.saveApps(InstalledAppsLoader.Source.MUSIC, ArrayList(appList))
                }

                override fun onItemClick(item: AppsDataModel, position: Int) {
                    // The adapter's displayed state and the stored flag are flipped separately:
                    // toggleAppBlock reads the current flag from BlockedAppsStore, not from the
                    // item.
                    adapter?.toggleItem(item)
                    toggleAppBlock(item)
                }

                override fun onBlockAllChanged(allBlocked: Boolean) {
                    // When all apps are blocked, the switch shows as enabled and the label offers
                    // the reverse action, "unblock all"; otherwise it offers "block all".
                    if (allBlocked) {
                        binding?.toggleAllSwitch
                            ?.setImageResource(R.drawable.enable_app_switch)
                        binding?.toggleAllLabel
                            ?.setText(
                                getString(R.string.unblock_all)
                            )
                        MyAppIsland.Companion.logEvent(
                            this@MusicBlockAppsActivity,
                            "BlockedMusicAppScreen",
                            "BlockAllClick"
                        )
                    } else {
                        binding?.toggleAllSwitch
                            ?.setImageResource(R.drawable.switch_off_new)
                        binding?.toggleAllLabel
                            ?.setText(
                                getString(R.string.block_all)
                            )
                        MyAppIsland.Companion.logEvent(
                            this@MusicBlockAppsActivity, "BlockedMusicAppScreen",
                            "UnblockAllClick"
                        )
                    }
                }

                override fun onFilterChanged(filteredList: List<AppListItem>, query: String) {
                    // Section headers are not counted as apps
                    val actualCount: Int =
                        filteredList.count { !it.isHeader && !it.isSection }
                    // Header and section rows are not counted. A filter that leaves only [header,
                    // section] gives 0, so the empty view is shown in place of the list.
                    if (actualCount == 0) {
                        binding?.emptyView
                            ?.setVisibility(View.VISIBLE)
                        binding?.rvAppList
                            ?.setVisibility(View.GONE)
                    } else {
                        binding?.emptyView
                            ?.setVisibility(View.GONE)
                        binding?.rvAppList
                            ?.setVisibility(View.VISIBLE)
                    }
                }
            }, "music")

        binding?.rvAppList?.setAdapter(adapter)
        binding?.rvAppList
            ?.setLayoutManager(NpaGridLayoutManager(this, 1, 1, false))
    }

    // ── Action ────────────────────────────────────────────────────────────────
    private fun toggleAppBlock(app: AppsDataModel) {
        try {
            val packageName = app.packageName

            // With an empty package name nothing is stored, but the search field is still cleared
            // below.
            if (!TextUtils.isEmpty(packageName)) {
                // The prefix keeps these flags apart from other keys in the store; for example,
                // package com.example.player gives "music_com.example.player".
                val key: String = "music_" + packageName

                // A key that is missing counts as unblocked, so the first tap stores true.
                val isBlocked = BlockedAppsStore.getBoolean(this, key, false)

                if (isBlocked) {
                    // → Unblock
                    MyAppIsland.Companion.logEvent(
                        this,
                        "BlockedMusicAppScreen",
                        "Item_SwitchUnblocked"
                    )
                    BlockedAppsStore.putBoolean(this, key, false)
                } else {
                    // → Block
                    MyAppIsland.Companion.logEvent(
                        this,
                        "BlockedMusicAppScreen",
                        "Item_SwitchBlocked"
                    )
                    BlockedAppsStore.putBoolean(this, key, true)
                }
            }
            // Clears the search 150 ms later on the main looper. The text watcher then resets the
            // filter. The cleared text is applied through the null-safe binding.
            Handler(Looper.getMainLooper())
                .postDelayed(Runnable { binding?.etSearch?.setText("") }, 150)
        } catch (e: Exception) {
        }
    }

    private fun setupAds() {
        try {
            // If canLoadAds is true, the group-ad setting chooses between an interstitial and a
            // banner. Otherwise the ad type string decides: "google" is checked first, then "fb",
            // then the default native ad. For example, "google_fb" takes the BannerAdLoader
            // branch.
            if (MyAppIsland.canLoadAds(this)) {
                if (MyAppIsland.isGroupAdEnabled()) {
                    InterstitialAdHelper.loadAd(
                        this,
                        findViewById<ViewGroup>(R.id.adContainer),
                        findViewById<ViewGroup>(R.id.adContainer1)
                    )
                } else {
                    BannerHelper.loadBanner(
                        this, findViewById<RelativeLayout>(R.id.adContainer),
                        findViewById<FrameLayout>(R.id.framefbattach)
                    )
                }
            } else {
                // getAdType is called again for each check and each contains test, not cached.
                if (!TextUtils.isEmpty(MyAppIsland.getAdType()) &&
                    MyAppIsland.getAdType().contains("google")
                ) {
                    BannerAdLoader.loadBanner(
                        this,
                        findViewById<FrameLayout>(R.id.adContainer),
                        findViewById<RelativeLayout>(R.id.adContainer1)
                    )
                } else if (!TextUtils.isEmpty(MyAppIsland.getAdType()) &&
                    MyAppIsland.getAdType().contains("fb")
                ) {
                    NativeAdHelper.loadFacebookAd(
                        this,
                        findViewById<RelativeLayout>(R.id.adContainer),
                        findViewById<FrameLayout>(R.id.framefbattach),
                        findViewById<View>(R.id.adContainer1)
                    )
                } else {
                    NativeAdHelper.loadAd(
                        this,
                        findViewById<RelativeLayout>(R.id.adContainer),
                        findViewById<FrameLayout>(R.id.framefbattach)
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    // ── Data Load ─────────────────────────────────────────────────────────────
    // Builds the list as: header, blocked apps, second header, remaining apps
    private fun loadApps(onLoaded: (ArrayList<AppListItem>) -> Unit) {
        // Runs on Dispatchers.Default, and onLoaded is invoked on that background thread, so the
        // caller must switch to the UI thread before touching views.
        lifecycleScope.launch(Dispatchers.Default) {
            // 200 is only the starting capacity; the list grows past it as needed.
            val mutableList = ArrayList<AppListItem>(200)

            mutableList.add(AppListItem(isHeader = true))

            val apps: List<AppsDataModel?> =
                InstalledAppsLoader.getInstalledApps(this@MusicBlockAppsActivity, InstalledAppsLoader.Source.MUSIC)

            val preBlockedList = ArrayList<AppListItem>()
            val userAppList = ArrayList<AppListItem>()

            for (app in apps) {

                // Null entries fall into the unselected group and are still wrapped in an
                // AppListItem.
                if (app != null && app.isSelected) {
                    preBlockedList.add(AppListItem(app))
                } else {
                    userAppList.add(AppListItem(app))
                }
            }
            mutableList.addAll(preBlockedList)
            // This section row separates the selected apps above it from the remaining apps below.
            mutableList.add(AppListItem(isSection = true))
            mutableList.addAll(userAppList)
            // Rows come out as: header, selected apps, section row, other apps. Each group keeps
            // the order from getInstalledApps.
            onLoaded.invoke(mutableList)
        }
    }

    private fun refreshAppList() {
        this.showLoading()
        loadApps {
            // Needed because loadApps calls back from a background thread.
            runOnUiThread {
                adapter?.setData(it)
                showContent()
            }
            // lifecycleScope runs on the main dispatcher and is cancelled when the activity is
            // destroyed. The sync is started right after the UI update is posted and does not wait
            // for it.
            lifecycleScope.launch {
                InstalledAppsLoader.syncApps(
                    this@MusicBlockAppsActivity,
                    InstalledAppsLoader.Source.MUSIC
                )
            }
        }
    }

    private fun showLoading() {
        // INVISIBLE keeps each view's layout space, so the controls do not shift when showContent
        // makes them visible again.
        binding?.etSearch?.setVisibility(View.INVISIBLE)
        binding?.toggleAllSwitch?.setVisibility(View.INVISIBLE)
        binding?.toggleAllLabel?.setVisibility(View.INVISIBLE)
        binding?.loadingView?.setVisibility(View.VISIBLE)
        binding?.searchIcon?.setVisibility(View.INVISIBLE)
    }

}
