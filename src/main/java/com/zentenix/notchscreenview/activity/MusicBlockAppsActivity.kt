package com.zentenix.notchscreenview.activity

import adapters.AppListItem
import adapters.LazyHolder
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
import com.zentenix.notchscreenview.service.MyAccesibilityService
import core.AccessibilityReconnector
import core.AccessibilityRestarter
import core.AdManager
import core.InstalledAppsLoader
import databinding.MusicBlockAppsBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import utils.PrefsHelper
import utils.StringResolver
import utils.ViewHelper

class MusicBlockAppsActivity : AppCompatActivity() {

    private var binding: MusicBlockAppsBinding? = null
    private var adapter: LazyHolder? = null

    companion object {

        private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // With edge-to-edge enabled, the content would otherwise draw under the system bars.
            // The insets are returned unconsumed so child views still receive them.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            return insets
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = MusicBlockAppsBinding.inflate(layoutInflater)
        // A failure in setContentView also skips ad initialisation. Either failure is swallowed,
        // and setup continues.
        try {
            setContentView(binding?.root)
            AdManager.initAds(this)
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
        initViews()
    }

    private fun initViews() {
        try {
            MyAccesibilityService.Companion.enableService(getApplicationContext())
        } catch (e: Exception) {
        }
        binding?.searchEditText?.setHint(StringResolver.resolve(this, R.string.search_app))
        MainActivity.batteryOptimizationPending = true
        setupAds()
        setupClickListeners()
        // The adapter must exist before the list is loaded and the search is wired. Otherwise
        // setItems and setFilter would silently do nothing on a null adapter.
        setupAdapter()
        refreshAppList()
        setupSearch()
    }

    // ── UI Builders ───────────────────────────────────────────────────────────

    private fun showContent() {
        binding?.searchEditText?.setVisibility(View.VISIBLE)
        binding?.toggleAllSwitch?.setVisibility(View.VISIBLE)
        binding?.toggleAllLabel?.setVisibility(View.VISIBLE)
        binding?.loadingView?.setVisibility(View.GONE)
        binding?.searchIcon?.setVisibility(View.VISIBLE)
    }

    // ── Setup ─────────────────────────────────────────────────────────────────

    private fun setupClickListeners() {
        binding?.toggleAllSwitch?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                adapter?.setCategory(InstalledAppsLoader.AppCategory.MUSIC)

                // Let the running accessibility service pick up the changed block list
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        if (MyAccesibilityService.Companion.isConnected() &&
                            MyAccesibilityService.Companion.currentInstance != null
                        ) {
                            AccessibilityRestarter.restart()
                            AccessibilityReconnector.reconnect()
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        })
        binding?.backButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        ViewHelper.styleBackButton(binding?.backButton)
        binding?.searchIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A blank or whitespace-only field means the icon dismisses the keyboard and
                // focus. Otherwise it clears the text, which also resets the filter.
                if (binding?.searchEditText?.text?.trim()?.isEmpty() == true) {
                    if (binding?.searchEditText != null) PermissionHelper.hideKeyboard(this@MusicBlockAppsActivity)
                    binding?.searchEditText?.clearFocus()
                } else {
                    binding?.searchEditText?.setText("")
                }
            }
        })
    }

    private fun setupSearch() {
        binding?.searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    adapter?.setFilter(s.toString())
                } catch (e: Exception) {
                }
            }
        })
        binding?.searchEditText
            ?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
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
            LazyHolder(this, object : LazyHolder.Listener {

                override fun onAppListChanged(appList: ArrayList<AppsDataModel?>) {
                    // A shallow copy is saved, so later changes to the adapter's own list do not
                    // alter what the loader holds.
                    InstalledAppsLoader.saveAppList(ArrayList(appList))
                }

                override fun onItemClicked(item: AppsDataModel, position: Int) {
                    // The adapter is updated before the preference is written. toggleAppBlock
                    // reads the stored flag, so it does not depend on this update.
                    adapter?.updateItem(item)
                    toggleAppBlock(item)
                }

                override fun onAllToggled(allBlocked: Boolean) {
                    // The icon and label show the action the next tap will perform, so a fully
                    // blocked list offers "unblock all".
                    if (allBlocked) {
                        binding?.toggleAllSwitch
                            ?.setImageResource(R.drawable.enable_app_switch)
                        binding?.toggleAllLabel
                            ?.setText(
                                StringResolver.resolve(
                                    this@MusicBlockAppsActivity,
                                    R.string.unblock_all
                                )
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
                                StringResolver.resolve(
                                    this@MusicBlockAppsActivity,
                                    R.string.block_all
                                )
                            )
                        MyAppIsland.Companion.logEvent(
                            this@MusicBlockAppsActivity, "BlockedMusicAppScreen",
                            "UnblockAllClick"
                        )
                    }
                }

                override fun onFilterResult(filteredList: List<AppListItem>, query: String) {
                    // Section headers are not counted as apps
                    val actualCount: Int =
                        filteredList.count { !it.isBlockedHeader && !it.isOthersHeader }
                    // When only the two headers survive the filter, the count is 0 and the empty
                    // view replaces the list.
                    if (actualCount == 0) {
                        binding?.emptyView
                            ?.setVisibility(View.VISIBLE)
                        binding?.recyclerView
                            ?.setVisibility(View.GONE)
                    } else {
                        binding?.emptyView
                            ?.setVisibility(View.GONE)
                        binding?.recyclerView
                            ?.setVisibility(View.VISIBLE)
                    }
                }
            }, "music")

        binding?.recyclerView?.setAdapter(adapter)
        binding?.recyclerView
            ?.setLayoutManager(HideNotchAppActivity.Companion.NpaGridLayoutManager(this, 1, 1, false))
    }

    // ── Action ────────────────────────────────────────────────────────────────
    private fun toggleAppBlock(app: AppsDataModel) {
        try {
            val packageName = app.packageName

            if (!TextUtils.isEmpty(packageName)) {
                // The block state lives only in preferences under "music_" plus the package name,
                // so "com.example.player" is stored as "music_com.example.player". A null or empty
                // package name skips the toggle and the service refresh entirely.
                val key: String = "music_" + packageName

                // An app that was never toggled reads as false, so its first tap blocks it. The
                // direction comes from the stored flag, not from the item's fields.
                val isBlocked = PrefsHelper.getBoolean(this, key, false)

                if (isBlocked) {
                    // → Unblock
                    MyAppIsland.Companion.logEvent(
                        this,
                        "BlockedMusicAppScreen",
                        "Item_SwitchUnblocked"
                    )
                    PrefsHelper.putBoolean(this, key, false)
                } else {
                    // → Block
                    MyAppIsland.Companion.logEvent(
                        this,
                        "BlockedMusicAppScreen",
                        "Item_SwitchBlocked"
                    )
                    PrefsHelper.putBoolean(this, key, true)
                }
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        // The restart and reconnect only happen while the service reports
                        // connected and has an instance. Otherwise the preference change alone is
                        // kept.
                        if (MyAccesibilityService.Companion.isConnected() &&
                            MyAccesibilityService.Companion.currentInstance != null
                        ) {
                            AccessibilityRestarter.restart()
                            AccessibilityReconnector.reconnect()
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            // This runs even when the package name was empty. Clearing the field fires
            // onTextChanged, which resets the adapter filter to "", so the full list shows again
            // 150 ms after a tap.
            Handler(Looper.getMainLooper())
                .postDelayed(Runnable { binding?.searchEditText?.setText("") }, 150)
        } catch (e: Exception) {
        }
    }

    private fun setupAds() {
        try {
            if (MyAppIsland.Companion.isLayoutAllowed(this)) {
                if (MyAppIsland.Companion.isStatusOneOrTwo()) {
                    InterstitialAdHelper.loadInto(
                        this,
                        findViewById<ViewGroup>(R.id.adContainer),
                        findViewById<ViewGroup>(R.id.adContainer1)
                    )
                } else {
                    BannerHelper.load(
                        this, findViewById<RelativeLayout>(R.id.adContainer),
                        findViewById<FrameLayout>(R.id.framefbattach)
                    )
                }
            } else {
                // Providers are matched by substring, and "google" is checked first. A value
                // containing both goes to BannerAdLoader, and an empty or unmatched value takes
                // the fallback.
                if (!TextUtils.isEmpty(MyAppIsland.Companion.getProvider()) &&
                    MyAppIsland.Companion.getProvider().contains("google")
                ) {
                    BannerAdLoader.load(
                        this,
                        findViewById<FrameLayout>(R.id.adContainer),
                        findViewById<RelativeLayout>(R.id.adContainer1)
                    )
                } else if (!TextUtils.isEmpty(MyAppIsland.Companion.getProvider()) &&
                    MyAppIsland.Companion.getProvider().contains("fb")
                ) {
                    NativeAdHelper.loadInto(
                        this,
                        findViewById<RelativeLayout>(R.id.adContainer),
                        findViewById<FrameLayout>(R.id.framefbattach),
                        findViewById<View>(R.id.adContainer1)
                    )
                } else {
                    NativeAdHelper.loadFallback(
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
        // Because this uses lifecycleScope, the load is cancelled if the activity is destroyed
        // first, and onLoaded then never runs.
        lifecycleScope.launch(Dispatchers.Default) {
            // 200 is only the starting capacity, and the list grows past it as needed.
            val mutableList = ArrayList<AppListItem>(200)

            mutableList.add(AppListItem(isBlockedHeader = true))

            val apps: List<AppsDataModel?> =
                InstalledAppsLoader.loadInstalledApps(this@MusicBlockAppsActivity)

            val preBlockedList = ArrayList<AppListItem>()
            val userAppList = ArrayList<AppListItem>()

            for (app in apps) {

                // Null entries are not dropped. They go into the others section wrapped as
                // AppListItem(null).
                if (app != null && app.isBlocked) {
                    preBlockedList.add(AppListItem(app))
                } else {
                    userAppList.add(AppListItem(app))
                }
            }
            // The final order is blocked header, blocked apps, others header, then the rest. For
            // example, apps A (blocked), B and C give five items: [blocked header, A, others
            // header, B, C]. Both headers are always present, even when a section is empty.
            mutableList.addAll(preBlockedList)
            mutableList.add(AppListItem(isOthersHeader = true))
            mutableList.addAll(userAppList)
            // This callback runs on a Dispatchers.Default thread, so callers must switch to the
            // main thread before touching views.
            onLoaded.invoke(mutableList)
        }
    }

    private fun refreshAppList() {
        this.showLoading()
        loadApps {
            // runOnUiThread is required here because loadApps delivers its result off the main
            // thread.
            runOnUiThread {
                adapter?.setItems(it)
                showContent()
            }
            // This is launched in the activity's lifecycle scope, so it is cancelled along with
            // the activity. It is not awaited by the list update above.
            lifecycleScope.launch {
                InstalledAppsLoader.syncCategory(
                    this@MusicBlockAppsActivity,
                    InstalledAppsLoader.AppCategory.MUSIC
                )
            }
        }
    }

    private fun showLoading() {
        // INVISIBLE rather than GONE keeps these views' space, so the header row does not shift
        // when showContent reveals them.
        binding?.searchEditText?.setVisibility(View.INVISIBLE)
        binding?.toggleAllSwitch?.setVisibility(View.INVISIBLE)
        binding?.toggleAllLabel?.setVisibility(View.INVISIBLE)
        binding?.loadingView?.setVisibility(View.VISIBLE)
        binding?.searchIcon?.setVisibility(View.INVISIBLE)
    }

}
