/*
 * Shows a searchable list of installed apps in which the user turns a per-package block flag on or
 * off for notifications. onCreate inflates the layout and calls initViews, which wires the
 * listeners, ads, search box and adapter, then starts refreshAppList. Apps are loaded off the main
 * thread, ordered as header, selected apps, a section row and the rest, and handed back on the
 * main thread to the adapter. The adapter reports clicks, block-all changes, filter results and
 * list changes through its Listener, which flips BlockedAppsStore flags, updates the block-all
 * switch and empty view, and saves the list.
 */
package com.zentenix.notchscreenview.activity

import manager.InstalledAppsLoader
import util.BlockedAppsStore
import util.ViewHelper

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
import androidx.recyclerview.widget.RecyclerView

import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.BannerAdLoader
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.helpers.NativeAdHelper
import com.zentenix.notchscreenview.helpers.PermissionHelper
import com.zentenix.notchscreenview.utils.CustomGridLayout.NpaGridLayoutManager

import ads.BannerHelper
import ads.InterstitialAdHelper

import adapter.AppListItem
import adapter.AppsAdapter
import ads.AdManager

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.zentenix.notchscreenview.databinding.ActivityBlockedNotificationAppsBinding

class BlockedNotificationAppsActivity : AppCompatActivity() {

    /**
     * Readable from outside but assigned only here; every access goes through ?. so a missing view
     * is skipped rather than thrown.
     */
    var binding: ActivityBlockedNotificationAppsBinding? = null
        private set
    private var adapter: AppsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBlockedNotificationAppsBinding.inflate(layoutInflater)
        try {
            setContentView(binding?.root)
            enableEdgeToEdge()
            AdManager.loadAds(this)
            // With edge-to-edge drawing, the root is padded by the system bar insets so content
            // does not sit under the bars.
            ViewCompat.setOnApplyWindowInsetsListener(
                findViewById<View>(R.id.main)
            ) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
                )
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
        } catch (e: Exception) {
            // Ignore
        }

        // setupClickListeners later sets a new listener on the same button, which replaces this
        // one; both end in onBackPressed.
        binding?.backButton?.setOnClickListener { onBackButtonClick(it) }

        initViews()
    }

    private fun initViews() {
        setupClickListeners()
        ViewHelper.setup(binding?.backButton)
        // The running island reads the block flags from the preferences at each notification, so
        // it needs no refresh here.
        binding?.etSearch?.hint = getString(R.string.search_app)
        
        // The adapter is created only in setupRecyclerView, so the search listener uses adapter?.
        // and does nothing until the adapter exists; refreshAppList must come last because the
        // loaded list goes to that adapter.
        setupAds()
        setupSearchInput()
        setupRecyclerView()
        
        refreshAppList()
    }

    /**
     * Picks one ad path and swallows any exception so ad failures cannot stop the screen from
     * loading.
     */
    fun setupAds() {
        try {
            if (MyAppIsland.canLoadAds(this)) {
                if (MyAppIsland.isGroupAdEnabled()) {
                    InterstitialAdHelper.loadAd(
                        this,
                        findViewById<ViewGroup>(0), findViewById<ViewGroup>(0)
                    )
                } else {
                    BannerHelper.loadBanner(
                        this,
                        findViewById<RelativeLayout>(0), findViewById<FrameLayout>(0)
                    )
                }
            } else {
                // The type string is tested for "google" before "fb", so a type such as
                // "google_fb" takes the Google banner path; an empty type falls through to
                // NativeAdHelper.loadAd.
                if (!TextUtils.isEmpty(MyAppIsland.getAdType()) &&
                    MyAppIsland.getAdType().contains("google")
                ) {
                    BannerAdLoader.loadBanner(
                        this,
                        findViewById<FrameLayout>(0), findViewById<RelativeLayout>(0)
                    )
                } else if (!TextUtils.isEmpty(MyAppIsland.getAdType()) &&
                    MyAppIsland.getAdType().contains("fb")
                ) {
                    NativeAdHelper.loadFacebookAd(
                        this,
                        findViewById<RelativeLayout>(0),
                        findViewById<FrameLayout>(R.id.framefbattach),
                        findViewById<View>(0)
                    )
                } else {
                    NativeAdHelper.loadAd(
                        this,
                        findViewById<RelativeLayout>(0), findViewById<FrameLayout>(0)
                    )
                }
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    private fun setupSearchInput() {
        binding?.etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    // Each keystroke refilters the list, and the adapter reports the result
                    // through onFilterChanged.
                    adapter?.filter(s.toString())
                } catch (e: Exception) {
                    // Ignore
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // The search icon changes with focus, and onSearchIconClick acts on it.
        binding?.etSearch?.setOnFocusChangeListener { _, hasFocus ->
            onSearchFocusChanged(hasFocus)
        }
    }

    private fun setupRecyclerView() {
        adapter = AppsAdapter(this, object : AppsAdapter.Listener {
            override fun onItemClick(item: AppsDataModel, position: Int) {
                // The adapter row is toggled first, then the stored flag for the package is
                // flipped in toggleAppBlock.
                adapter?.toggleItem(item)
                toggleAppBlock(item)
            }

            // allSelected true shows the enabled switch with the "unblock all" label; false shows
            // the off switch with "block all". Each branch also logs its own event.
            override fun onBlockAllChanged(allSelected: Boolean) {
                if (allSelected) {
                    MyAppIsland.logEvent(
                       this@BlockedNotificationAppsActivity, "BlockedNotificationAppScreen",
                        "BlockAllClick"
                    )
                    binding?.imgSwitchAll?.setImageResource(R.drawable.enable_app_switch)
                    binding?.blockAllText?.text =
                        getString(R.string.unblock_all)
                } else {
                    MyAppIsland.logEvent(
                       this@BlockedNotificationAppsActivity, "BlockedNotificationAppScreen",
                        "UnblockAllClick"
                    )
                    binding?.imgSwitchAll?.setImageResource(R.drawable.switch_off_new)
                    binding?.blockAllText?.text =
                        getString(R.string.block_all)
                }
            }

            // For example, a query that matches no app leaves only the header and section rows, so
            // itemCount is 0 and the empty view replaces the list.
            override fun onFilterChanged(filteredList: List<AppListItem>, query: String) {
                // Only real app rows count, not the header or section rows
                val itemCount = filteredList.count { !it.isHeader && !it.isSection }
                
                if (itemCount == 0) {
                    binding?.emptyView?.visibility = View.VISIBLE
                    binding?.rvAppList?.visibility = View.GONE
                    binding?.listLayout?.visibility = View.GONE
                } else {
                    binding?.emptyView?.visibility = View.GONE
                    binding?.rvAppList?.visibility = View.VISIBLE
                    binding?.listLayout?.visibility = View.VISIBLE
                }
            }

            override fun onAppsChanged(appList: ArrayList<AppsDataModel>) {
                // Copies the list before saving, so later changes the adapter makes to its own
                // list do not reach the saved copy.
                InstalledAppsLoader.saveApps(InstalledAppsLoader.Source.NOTIFICATION, ArrayList(appList))
            }
        }, "notification")
        
        binding?.rvAppList?.adapter = adapter
        binding?.rvAppList?.layoutManager =
            NpaGridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
    }

    private fun setupClickListeners() {
        binding?.imgSwitchAll?.setOnClickListener {
            onAllSwitchClick(it)
        }
        
        binding?.backButton?.setOnClickListener {
            onBackClick(it)
        }

        binding?.searchIcon?.setOnClickListener {
            onSearchIconClick(it)
        }
    }

    /**
     * Runs on Dispatchers.Default inside lifecycleScope, so the work is cancelled and onResult is
     * never called if the activity is destroyed first.
     */
    fun loadAppsAsync(onResult: (ArrayList<AppListItem>) -> Unit) {
        lifecycleScope.launch(Dispatchers.Default) {
            // 200 is only the initial capacity; the list grows past it as needed.
            val appList = ArrayList<AppListItem>(200)
            appList.add(AppListItem(isHeader = true))
            val apps = InstalledAppsLoader.getInstalledApps(this@BlockedNotificationAppsActivity, InstalledAppsLoader.Source.NOTIFICATION)
            val allApps = ArrayList(apps)
            val pinnedApps = ArrayList<AppListItem>()
            val normalApps = ArrayList<AppListItem>()
            
            // Null entries fail the selection test and go into the normal group.
            allApps.forEach { app ->
                if (app != null && app.isSelected) {
                    pinnedApps.add(AppListItem(app))
                } else {
                    normalApps.add(AppListItem(app))
                }
            }
            
            // Selected apps first, then a section row, then the rest
            appList.addAll(pinnedApps)
            // The section row is added even when no app is selected. For example, three apps with
            // one selected give header, one pinned row, section, then two normal rows, five items
            // in all.
            appList.add(AppListItem(isSection = true))
            appList.addAll(normalApps)
            
            // onResult is called on the main thread, so it may touch views directly.
            withContext(Dispatchers.Main) {
                onResult(appList)
            }
        }
    }

    fun refreshAppList() {
        // Controls stay hidden behind the progress bar until onAppsLoaded calls showSearchViews.
        showLoadingState()
        loadAppsAsync { list ->
            onAppsLoaded(list)
        }
    }

    /**
     * Reads the stored flag with true as the default and writes the opposite. A package with no
     * stored value reads true, so its first toggle stores false and logs Item_SwitchBlocked. An
     * empty package name skips the store, but the search is still cleared.
     */
    fun toggleAppBlock(app: AppsDataModel) {
        try {
            val packageName = app.packageName
            if (!TextUtils.isEmpty(packageName)) {
                if (BlockedAppsStore.getBoolean(this, packageName, true)) {
                    MyAppIsland.logEvent(
                        this, "BlockedNotificationAppScreen", "Item_SwitchBlocked"
                    )
                    BlockedAppsStore.putBoolean(this, packageName, false)
                } else {
                    MyAppIsland.logEvent(
                        this, "BlockedNotificationAppScreen", "Item_SwitchUnblocked"
                    )
                    BlockedAppsStore.putBoolean(this, packageName, true)
                }
            }
            // Clearing the text after 150 ms fires the TextWatcher, which refilters with an empty
            // query and shows the full list again.
            Handler(Looper.getMainLooper()).postDelayed({ clearSearchText() }, 150L)
        } catch (e: Exception) {
            // Ignore
        }
    }

    private fun showLoadingState() {
        // INVISIBLE keeps the controls' space in the layout, so the header does not shift when
        // they reappear.
        binding?.etSearch?.visibility = View.INVISIBLE
        binding?.imgSwitchAll?.visibility = View.INVISIBLE
        binding?.blockAllText?.visibility = View.INVISIBLE
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.searchIcon?.visibility = View.INVISIBLE
    }

    private fun showSearchViews() {
        binding?.etSearch?.visibility = View.VISIBLE
        binding?.imgSwitchAll?.visibility = View.VISIBLE
        binding?.blockAllText?.visibility = View.VISIBLE
        // The progress bar is removed with GONE, while the other controls come back in the space
        // they kept.
        binding?.progressBar?.visibility = View.GONE
        binding?.searchIcon?.visibility = View.VISIBLE
    }

    private fun onBackButtonClick(view: View) {
        onBackPressed()
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun clearSearchText() {
        binding?.etSearch?.setText("")
    }

    private fun onAllSwitchClick(view: View) {
        adapter?.toggleAll()
    }

    private fun onSearchIconClick(view: View) {
        // Text made only of spaces trims to length 0, so the keyboard is hidden and focus cleared
        // while the spaces stay in the box.
        val searchText = binding?.etSearch?.text?.trim()
        if (searchText != null && searchText.length == 0) {
            if (binding?.etSearch != null) {
                PermissionHelper.hideKeyboard(this)
            }
            binding?.etSearch?.clearFocus()
        } else {
            // A non-empty query is cleared, which refilters the list through the TextWatcher.
            binding?.etSearch?.setText("")
        }
    }

    private fun onSearchFocusChanged(hasFocus: Boolean) {
        // While the field has focus the icon shows the clear image, matching onSearchIconClick
        // clearing the text.
        val iconRes = if (hasFocus) {
            R.drawable.weather_icon_clear_search
        } else {
            R.drawable.ic_search
        }
        binding?.searchIcon?.setImageResource(iconRes)
    }

    private fun onAppsLoaded(result: ArrayList<AppListItem>) {
        // The result already arrives on the main thread from loadAppsAsync, so runOnUiThread runs
        // the update at once.
        runOnUiThread {
            updateAppList(result)
        }
        // Sync starts only after the list is shown, and it is tied to the activity's lifecycle.
        lifecycleScope.launch {
            InstalledAppsLoader.syncApps(
               this@BlockedNotificationAppsActivity, InstalledAppsLoader.Source.NOTIFICATION
            )
        }
    }

    private fun updateAppList(newAppList: ArrayList<AppListItem>?) {
        adapter?.setData(newAppList)
        showSearchViews()
        
        // Lists from loadAppsAsync always hold at least the header and section rows, so this path
        // hides the empty view; whether real app rows exist is decided in onFilterChanged.
        if (newAppList.isNullOrEmpty()) {
            binding?.emptyView?.visibility = View.VISIBLE
        } else {
            binding?.emptyView?.visibility = View.GONE
        }
    }
}
