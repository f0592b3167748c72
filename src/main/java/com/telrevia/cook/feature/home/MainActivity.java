/*
 * Runs the home screen. It builds a horizontally snapping page carousel with a dot indicator and
 * reorders its pages, wires the main switch to an IslandMasterSwitch, remembers the default dialer
 * package, and sends each launch or new Intent through the same chain of page, payment and debug
 * handlers. onCreate creates the collaborators held in fields, and onResume, onPause and onDestroy
 * start, suspend and close them. Each null check in those lifecycle methods covers onCreate
 * returning early, when every field stays null. The public methods that take a View open pages,
 * tabs or external links.
 */
package com.telrevia.cook.feature.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentenix.notchscreenview.customviews.ProgressDotIndicator;
import com.zentenix.notchscreenview.customviews.SnapHorizontalScrollView;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import app.notch.BaseActivity;
import app.notch.CallMatcher;
import app.notch.AppPrefs;
import app.notch.CompatHelper;
import app.notch.SiriSettings;
import app.notch.WindowStyler;
import app.notch.DialogTask;
import app.notch.ViewTagCache;
import app.notch.PrefChangeListener;
import app.notch.ToggleClickListener;
import app.notch.NotchUtils;
import app.notch.HostBridge;
import app.notch.IslandMasterSwitch;
import app.notch.MultiTaskRunnable;
import app.notch.CallbackDispatcher;
import app.notch.AppLifecycle;
import app.notch.ClickDispatcher5;
import app.notch.MainActivityTask;
import app.notch.FeatureStatusBinder;
import app.notch.DeferredAction2;
import app.notch.WeakRegistry;
import app.notch.CookUtils;
import app.notch.CookPagePermissions;
import app.notch.PageManager;
import app.notch.ProactiveOffer;
import app.notch.BillingPrefs;
import app.notch.RootNavigationController;
import app.notch.NavBarHelper;
import app.notch.MembershipBannerUpdater;
import app.notch.CallLabels;
import app.notch.FeatureRoute;
import app.notch.ThemeManager;
import app.notch.CookLauncherUtils;
import app.notch.DeviceCompat;
import app.notch.DeviceInfo2;
import app.notch.ValueFunction;
import app.notch.Preconditions;
import app.notch.PaymentDialog;
import app.notch.AvatarCache;
import app.notch.ShowSuccessTask;
import app.notch.FeatureFlagSupplier;
import app.notch.DialogHolder;
import app.notch.MembershipPayment;
import app.notch.InsetsRequester;
import app.notch.InsetsListeners;
import app.notch.ResourceUtils;
import app.notch.MultiActionAdapter;

/**
 * Collaborator fields are filled in by onCreate, so they stay null whenever onCreate returns after
 * the version check.
 */
public final class MainActivity extends BaseActivity {

    /**
     * Six preference key names, built into a HashSet once when the class loads so that contains
     * lookups take constant time.
     */
    public static final HashSet MEMBERSHIP_KEYS = new HashSet<>(Arrays.asList("membership_status", "server_active", "expires_at_ms", "product_id", "lifetime", "token"));
    /**
     * Created over the decor view in onCreate, refreshed on every resume, and closed and cleared
     * in onDestroy.
     */
    public FeatureStatusBinder overlayController;
    public SnapHorizontalScrollView snapScrollView;
    /**
     * Created before the content view is set, and read by onConfigurationChanged and onResume to
     * reapply the theme.
     */
    public ThemeManager viewFactory;
    /**
     * Paused in onPause and restarted in onResume through its active flag and posted task, and
     * closed and cleared in onDestroy.
     */
    public FeatureRoute residentManager;
    /**
     * Set last among the collaborators in onCreate, so onResume and onPause use it as the sign
     * that setup finished.
     */
    public IslandMasterSwitch islandPresenter;
    /**
     * Not assigned in this class, but closed and cleared on every new Intent and in onDestroy.
     */
    public DialogHolder pageController;
    /**
     * Posted to the scroll view once the carousel pages are arranged, and removed from its queue
     * in onDestroy.
     */
    public final MainActivityTask scrollTicker = new MainActivityTask(this, 2);
    /**
     * Registered in onResume and unregistered in onPause. Both calls must pass this same final
     * instance, and SharedPreferences keeps change listeners only weakly, so the field is what
     * keeps the listener alive.
     */
    public final PrefChangeListener membershipListener = new PrefChangeListener(this, 0);
    public final PrefChangeListener reminderListener = new PrefChangeListener(this, 1);

    /**
     * On tab 2 this opens the image page at index 3. The other feature buttons use indexes 1, 2
     * and 0 on that page. On any other tab it highlights the "CHARGING_RESIDENT" target instead.
     */
    public void cookOpenChargingFeature(View v) {
        if (NavBarHelper.getSelectedTab(this) == 2) {
            PageManager.openPageInternal(this, "help.whats_new_image", 3, false);
        } else {
            WeakHashMap pageStates = PageManager.stacksByActivity;
            CookUtils.handleHighlightTarget(this, "CHARGING_RESIDENT", new CookPagePermissions(this));
        }
    }

    /**
     * Devices that fail the vendor check go straight to the website. The others try the theme
     * store's own deep link first.
     */
    public void cookOpenDesignerTheme(View v) {
        if (!DeviceCompat.isXiaomiDevice()) {
            NotchUtils.openWebsite(this);
            return;
        }
        String deepLink = "theme://zhuti.xiaomi.com/detail/share/2881b033-0a00-49a0-b5ac-b70f36fc825c?miref=share&packId=2bf8df4f-4b95-4a9d-9462-99d74758ed13";
        // Restricting the Intent to one package makes startActivity throw when that package is
        // absent. The catch then retries the same share as a plain web link.
        try {
            Intent stylme = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            stylme.setPackage("com.android.thememanager");
            startActivity(stylme);
        } catch (Throwable t) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://zhuti.xiaomi.com/detail/share/2881b033-0a00-49a0-b5ac-b70f36fc825c?miref=share&packId=2bf8df4f-4b95-4a9d-9462-99d74758ed13")));
            } catch (Throwable ignored) {}
        }
    }

    public void cookOpenOfficialWebsite(View v) {
        NotchUtils.openWebsite(this);
    }

    public void cookOpenOnlineAccount(View v) {
        PageManager.openPage(this, "account.membership");
    }

    /**
     * Each of the nine group handlers passes its own index, 1 through 9, to the same NotchUtils
     * join helper.
     */
    public void cookOpenQqGroup1(View v) {
        NotchUtils.joinQqGroup(this, 1);
    }

    public void cookOpenQqGroup2(View v) {
        NotchUtils.joinQqGroup(this, 2);
    }

    public void cookOpenQqGroup3(View v) {
        NotchUtils.joinQqGroup(this, 3);
    }

    public void cookOpenQqGroup4(View v) {
        NotchUtils.joinQqGroup(this, 4);
    }

    public void cookOpenQqGroup5(View v) {
        NotchUtils.joinQqGroup(this, 5);
    }

    public void cookOpenQqGroup6(View v) {
        NotchUtils.joinQqGroup(this, 6);
    }

    public void cookOpenQqGroup7(View v) {
        NotchUtils.joinQqGroup(this, 7);
    }

    public void cookOpenQqGroup8(View v) {
        NotchUtils.joinQqGroup(this, 8);
    }

    public void cookOpenQqGroup9(View v) {
        NotchUtils.joinQqGroup(this, 9);
    }

    /**
     * On tab 2 this opens the image page at index 0. Otherwise it switches to tab 1, the same tab
     * the Siri button below uses.
     */
    public void cookOpenSiriEdgeFeature(View v) {
        if (NavBarHelper.getSelectedTab(this) == 2) {
            PageManager.openPageInternal(this, "help.whats_new_image", 0, false);
        } else {
            NavBarHelper.selectTab(this, 1);
        }
    }

    public void cookOpenSiriFeature(View v) {
        if (NavBarHelper.getSelectedTab(this) == 2) {
            PageManager.openPageInternal(this, "help.whats_new_image", 2, false);
        } else {
            NavBarHelper.selectTab(this, 1);
        }
    }

    /**
     * On tab 2 this opens the image page at index 1. Otherwise it highlights the "TRIPLE_NOTCH"
     * target.
     */
    public void cookOpenTripleFeature(View v) {
        if (NavBarHelper.getSelectedTab(this) == 2) {
            PageManager.openPageInternal(this, "help.whats_new_image", 1, false);
        } else {
            WeakHashMap pageStates = PageManager.stacksByActivity;
            CookUtils.handleHighlightTarget(this, "TRIPLE_NOTCH", new CookPagePermissions(this));
        }
    }

    /**
     * Shows the VIP dialog in mode 1 with no callback.
     */
    public void cookOpenVipFromWelcome(View v) {
        PaymentDialog.showVipDialog(this, 1, null);
    }

    /**
     * Toggles the view placed directly after the header in the same parent. A null header, a
     * header without a ViewGroup parent, or a header that is the last child leaves everything
     * unchanged.
     */
    public void cookToggleContactGroups(View header) {
        if (header != null && (header.getParent() instanceof ViewGroup)) {
            ViewGroup parent = (ViewGroup) header.getParent();
            int idx = parent.indexOfChild(header);

            // Example: a header at index 4 among 6 children toggles the child at index 5. A header
            // at index 5 has no next sibling, so nothing happens.
            if (idx + 1 < parent.getChildCount()) {
                View child = parent.getChildAt(idx + 1);
                // Only GONE counts as collapsed. A sibling that is INVISIBLE is therefore treated
                // as expanded and becomes GONE.
                boolean expand = child.getVisibility() == View.GONE;
                child.setVisibility(expand ? View.VISIBLE : View.GONE);

                if (header instanceof ViewGroup) {
                    ViewGroup headerGroup = (ViewGroup) header;
                    if (headerGroup.getChildCount() != 0) {
                        // The arrow is taken to be the header's last child, and it is rotated only
                        // if that child is an ImageView: 270 degrees when expanded and 90 when
                        // collapsed.
                        View actionIcon = headerGroup.getChildAt(headerGroup.getChildCount() - 1);
                        if (actionIcon instanceof ImageView) {
                            actionIcon.setRotation(expand ? 270f : 90f);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // An in-activity page stack takes the back press first. The tab and default handling below
        // run only when popPage reports that nothing was popped.
        if (PageManager.popPage(this)) return;
        RootNavigationController nav = (RootNavigationController) NavBarHelper.activityStates.get(this);
        // From tab 3, back returns to tab 0 instead of leaving. From any other tab, or with no
        // navigation state, the default handling finishes the activity.
        if (nav != null && nav.selectedTab == 3) {
            nav.selectTab(0, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Null when onCreate stopped at the version check.
        ThemeManager factory = viewFactory;
        if (factory != null) {
            factory.applyTheme();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the version check fails, onCreate returns here and every collaborator field stays
        // null. Each later lifecycle method relies on that.
        if (!CallLabels.checkVersionOrFinish(this)) return;

        viewFactory = new ThemeManager(this);
        setContentView(ThemeManager.inflate2(this, R.layout.activity_main, null));
        View rootView = findViewById(R.id.main);

        WindowStyler.applySystemBarStyle(this);
        CookUtils.configureSystemBars(this);

        // The insets listener is attached before the insets request, so the dispatch that the
        // request triggers reaches the listener.
        ValueFunction insetsHandler = new ValueFunction(14);
        WeakHashMap tagCache = ViewTagCache.tags;
        InsetsListeners.setInsetsListener(rootView, insetsHandler);
        InsetsRequester.requestInsets(rootView);

        // The theme is applied only once the content view exists, so the views it styles can be
        // found.
        viewFactory.applyTheme();
        SnapHorizontalScrollView snapView = (SnapHorizontalScrollView) findViewById(R.id.snapScrollView);
        snapScrollView = snapView;

        SiriSettings.replaceBrandText(snapView);
        ViewGroup scrollGroup = snapView;
        // The vendor check is read once here and decides below whether the designer page stays in
        // the carousel.
        boolean designerThemeSupported = DeviceCompat.isXiaomiDevice();
        WeakHashMap treatUsViews = MembershipBannerUpdater.cache;
        // Stays -1 when the expected layout is not found, and then the dot indicator keeps its own
        // count.
        int pageCount = -1;
        // The scroll view's first child is expected to be a LinearLayout whose direct children are
        // the carousel pages.
        if (scrollGroup != null && scrollGroup.getChildCount() != 0 && scrollGroup.getChildAt(0) instanceof LinearLayout) {
            ViewGroup pages = (LinearLayout) scrollGroup.getChildAt(0);

            // Walk up to the ancestor that is a direct page of the scroll container
            View treatUsPage = findViewById(R.id.layoutTreatUs);
            // Climbs parents until one is the pages container. If it reaches a parent that is not
            // a View, the target is not inside the carousel and becomes null.
            while (treatUsPage != null && treatUsPage.getParent() != pages) {
                if (treatUsPage.getParent() instanceof View) {
                    treatUsPage = (View) treatUsPage.getParent();
                    continue;
                }
                treatUsPage = null;
            }

            // All reordering happens only when the treat-us page sits inside the carousel.
            if (treatUsPage != null) {
                View designerPage = findViewById(R.id.cookHomeDesignerPage);
                while (designerPage != null && designerPage.getParent() != pages) {
                    if (designerPage.getParent() instanceof View) {
                        designerPage = (View) designerPage.getParent();
                        continue;
                    }
                    designerPage = null;
                }
                // The designer page is removed on devices that fail the vendor check, before the
                // support page's slot is counted below.
                if (designerPage != null && !designerThemeSupported) {
                    pages.removeView(designerPage);
                }

                // Move the treat-us page to the front and insert the support page
                pages.removeView(treatUsPage);
                // Inflating with attachToRoot set to false gives the support page the layout
                // params of pages without adding it yet.
                View supportPage = LayoutInflater.from(this).inflate(R.layout.layout_cook_home_support_page, pages, false);
                pages.addView(treatUsPage, 0);
                // Math.min keeps the insert index in range. With 5 pages the support page goes in
                // at index 3, the fourth slot. With 2 pages it goes in at index 2, the end.
                pages.addView(supportPage, Math.min(3, pages.getChildCount()));

                // A single listener serves all three ids. Each id is looked up inside the support
                // page, layoutTreatUs included, and ids that are not found are skipped.
                ClickDispatcher5 supportClick = new ClickDispatcher5(this, 13);
                int[] clickableIds = {R.id.layoutTreatUs, R.id.cardTreat, R.id.cookRewardHomeButtonText};
                for (int index = 0; index < 3; index++) {
                    View clickable = supportPage.findViewById(clickableIds[index]);
                    if (clickable != null) {
                        clickable.setOnClickListener(supportClick);
                    }
                }

                // Lists the treat-us page first and the support page second for the banner
                // updater.
                ArrayList bannerViews = new ArrayList<>();
                bannerViews.add(treatUsPage);
                bannerViews.add(supportPage);
                // The views hold this activity, so the weak key alone never frees this entry; the
                // next update after this activity is destroyed drops it.
                MembershipBannerUpdater.cache.put(this, bannerViews);
                // Updates the banners at once, so the first frame already shows the current
                // membership state.
                MembershipBannerUpdater.updateTreatUsBanners(this);
                // Counted after the removal and the insertion. Example: 5 pages, with the designer
                // page removed, gives 4, and adding the support page gives 5.
                pageCount = pages.getChildCount();
            }
        }
        // Posting queues the ticker behind the pending layout pass instead of running it now.
        snapView.post(scrollTicker);

        ProgressDotIndicator dotIndicator = (ProgressDotIndicator) findViewById(R.id.dotIndicator);
        if (pageCount > 0) {
            dotIndicator.setDotCount(pageCount);
        }

        // The indicator is attached to the scroll view before any animation starts, and its
        // completion callback wraps the scroll view.
        snapView.dotIndicator = dotIndicator;
        dotIndicator.setOnDotCompleted(new MultiActionAdapter(snapView, 16));
        // The first dot animates only when the scroll view reports pages, timed by the current
        // page's delay.
        if (snapView.childCount > 0) {
            dotIndicator.animateToDot(snapView.currentPage, snapView.getCurrentPageDelay());
        }

        // Remember the current default dialer as a known caller app
        CallMatcher callers = CallMatcher.defaultCallers;
        try {
            // A missing telecom service makes requireNonNull throw a NullPointerException. The
            // outer catch then skips this whole block.
            TelecomManager telecomManager = (TelecomManager) getSystemService("telecom");
            Objects.requireNonNull(telecomManager, "TelecomManager");
            // When there is no default dialer, neither the stored set nor the in-memory set
            // changes.
            String defaultDialerPackage = telecomManager.getDefaultDialerPackage();
            if (defaultDialerPackage != null) {
                List savedPackages;
                try {
                    // Null preferences or any read failure give an empty list.
                    SharedPreferences preferences = CompatHelper.getTimePrefs(this);
                    Set storedSet;
                    if (preferences == null) {
                        storedSet = null;
                    } else {
                        storedSet = preferences.getStringSet("key_default_caller_packages", Collections.EMPTY_SET);
                    }
                    // The stored set is copied because a set returned by getStringSet must not be
                    // modified.
                    savedPackages = storedSet == null ? Collections.EMPTY_LIST : new ArrayList<>(storedSet);
                } catch (Exception ignored) {
                    savedPackages = Collections.EMPTY_LIST;
                }
                ArrayList callerPackages = new ArrayList<>(savedPackages);
                Set knownPackages = callers.packages;
                try {
                    // Clearing first makes the in-memory set mirror the stored list exactly.
                    // Failures here are swallowed.
                    knownPackages.clear();
                    knownPackages.addAll(callerPackages);
                } catch (Exception ignored) {}
                // Only a new dialer triggers a write. Example: stored {A} with dialer B stores and
                // holds {A, B}, while stored {A} with dialer A writes nothing.
                if (!callerPackages.contains(defaultDialerPackage)) {
                    callerPackages.add(defaultDialerPackage);
                    try {
                        SharedPreferences preferences = CompatHelper.getTimePrefs(this);
                        if (preferences != null) {
                            // A LinkedHashSet keeps the list order, and apply writes
                            // asynchronously.
                            preferences.edit().putStringSet("key_default_caller_packages", new LinkedHashSet<>(callerPackages))
                                    .apply();
                        }
                    } catch (Exception ignored) {}
                    // The dialer is added in memory even if saving it failed.
                    callers.packages.add(defaultDialerPackage);
                }
            }
        } catch (Exception ignored) {}

        // The presenter receives a bridge and a refresh task in mode 1.
        final HostBridge bridge = new HostBridge(this, 13);
        MainActivityTask refresh = new MainActivityTask(this, 1);
        this.islandPresenter = new IslandMasterSwitch(this, bridge, refresh);

        final IslandMasterSwitch switchManager = this.islandPresenter;
        View pageRoot = getWindow().getDecorView();
        switchManager.requireOpen();
        Objects.requireNonNull(pageRoot, "pageRoot");

        // The main switch is looked up in the decor view and is required. If it is missing,
        // onCreate throws.
        ImageView mainSwitch = (ImageView) pageRoot.findViewById(R.id.imgSwitchMain);
        if (mainSwitch == null) {
            throw new IllegalArgumentException("imgSwitchMain is missing");
        }

        // The listener is removed from any earlier switch view, so a stale view can no longer
        // toggle the presenter.
        View oldSwitch = switchManager.switchView;
        if (oldSwitch != null) {
            oldSwitch.setOnClickListener(null);
        }

        switchManager.switchView = mainSwitch;
        mainSwitch.setOnClickListener(new ToggleClickListener(switchManager, 0));

        // A non-null handle means the observer is already registered, so the presenter registers
        // with the floating service only once.
        if (switchManager.serviceHandle == null) {
            switchManager.serviceHandle = FloatingNotifService.registerListenerObserver(new CallbackDispatcher(switchManager, 12));
        }

        // Refreshes only after the view and listener are in place, so the switch shows the current
        // state right away.
        switchManager.refreshUi();
        overlayController = new FeatureStatusBinder(this, getWindow().getDecorView());
        residentManager = new FeatureRoute(this);
        // Runs the same handler chain as onNewIntent, in the same order: debug, quick controls,
        // standby, reward flag, then plans.
        this.handleDebugIntent(this.getIntent());
        CookUtils.handleQuickControlsIntent(this, this.getIntent());
        PageManager.handleStandbyIntent(this, this.getIntent());
        Intent launchIntent = this.getIntent();
        WeakReference dialogRef = PaymentDialog.currentDialog;
        if (launchIntent != null) {
            // Any exception from reading or writing extras is swallowed, so a bad Intent cannot
            // stop onCreate.
            try {
                if (launchIntent.getBooleanExtra("cook_show_wechat_reward", false)) {
                    // The flag is cleared before the page opens, so a later pass over the same
                    // Intent object does not open it again.
                    launchIntent.putExtra("cook_show_wechat_reward", false);
                    PageManager.openPage(this, "account.support_author");
                }
            } catch (Exception ignored) {}
        }
        PaymentDialog.handleOpenPlansIntent(this, this.getIntent());
    }

    /**
     * Each collaborator is null-guarded because onCreate may have returned early.
     */
    @Override
    public final void onDestroy() {
        FeatureStatusBinder featureStatusBinder = this.overlayController;
        if (featureStatusBinder != null) {
            featureStatusBinder.close();
        }
        this.overlayController = null;
        ThemeManager themeManager = this.viewFactory;
        if (themeManager != null) {
            themeManager.close();
        }
        // Stops every queued callback and animation on the scroll view, then drops its links to
        // the indicator and edge views.
        SnapHorizontalScrollView snapHorizontalScrollView = this.snapScrollView;
        if (snapHorizontalScrollView != null) {
            snapHorizontalScrollView.removeCallbacks(this.scrollTicker);
            SnapHorizontalScrollView scrollView = this.snapScrollView;
            scrollView.autoAdvance = false;
            scrollView.removeCallbacks(scrollView.autoAdvanceRunnable);
            Animator animator = scrollView.scrollAnimator;
            if (animator != null) {
                animator.cancel();
            }
            scrollView.scrollAnimator = null;
            scrollView.removeCallbacks(scrollView.pendingRunnable);
            // The indicator goes back to dot 0 with no progress and stops. Its completion callback
            // is cleared because that callback holds the scroll view.
            ProgressDotIndicator indicator = scrollView.dotIndicator;
            if (indicator != null) {
                indicator.cancelAnimation();
                indicator.running = false;
                indicator.paused = false;
                indicator.currentDot = 0;
                indicator.currentDotProgress = 0.0F;
                indicator.invalidate();
                scrollView.dotIndicator.setOnDotCompleted(null);
            }
            scrollView.dotIndicator = null;
            scrollView.leadingView = null;
            scrollView.trailingView = null;
            scrollView.dragging = false;
            scrollView.pendingRelayout = false;
        }
        // The presented page, resident manager and switch presenter are closed before PageManager
        // releases this activity's state, and super runs last.
        DialogHolder presentedPage = this.pageController;
        if (presentedPage != null) {
            presentedPage.close();
        }
        this.pageController = null;
        FeatureRoute residentManager = this.residentManager;
        if (residentManager != null) {
            residentManager.close();
            this.residentManager = null;
        }
        IslandMasterSwitch islandMasterSwitch = this.islandPresenter;
        if (islandMasterSwitch != null) {
            islandMasterSwitch.close();
        }
        PageManager.releaseActivity(this);
        super.onDestroy();
    }

    /**
     * A new Intent first closes the presented page and releases this activity's PageManager state,
     * so it starts from an empty page stack.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DialogHolder presentedPage = pageController;
        if (presentedPage != null) {
            presentedPage.close();
        }
        pageController = null;
        PageManager.releaseActivity(this);
        WeakHashMap navStates = NavBarHelper.activityStates;
        if (intent != null) {
            // Replacing the stored Intent makes later getIntent calls return this one.
            setIntent(intent);
            RootNavigationController nav = (RootNavigationController) NavBarHelper.activityStates.get(this);
            if (nav != null) {
                // A missing extra reads as 0, so any new Intent returns to tab 0 when navigation
                // state exists.
                int targetTab = intent.getIntExtra("cook_root_target_tab", 0);
                // Only tabs 0 and 3 are accepted. Example: 3 selects tab 3, and 1 leaves the
                // current tab unchanged.
                if (targetTab == 0 || targetTab == 3) {
                    nav.selectTab(targetTab, true);
                }
            }
        }
        // Each of these handlers gets the Intent even when it is null.
        handleDebugIntent(intent);
        CookUtils.handleQuickControlsIntent(this, intent);
        PageManager.handleStandbyIntent(this, intent);
        WeakReference dialogRef = PaymentDialog.currentDialog;
        if (intent != null) {
            try {
                if (intent.getBooleanExtra("cook_show_wechat_reward", false)) {
                    intent.putExtra("cook_show_wechat_reward", false);
                    PageManager.openPage(this, "account.support_author");
                }
            } catch (Exception ignored) {}
        }
        PaymentDialog.handleOpenPlansIntent(this, intent);
    }

    @Override
    public final void onPause() {
        // Clears the hook that onResume installs, so the service no longer calls into a paused
        // activity.
        MyAccesibilityService.onTeardown = null;
        // Both unregistrations use the same condition as the registrations in onResume.
        if (this.islandPresenter != null) {
            getSharedPreferences("cook_online_membership", 0).unregisterOnSharedPreferenceChangeListener(this.membershipListener);
        }
        if (this.islandPresenter != null) {
            getSharedPreferences("cook_purchase_reminders", 0).unregisterOnSharedPreferenceChangeListener(this.reminderListener);
        }
        FeatureRoute residentManager = this.residentManager;
        // Marks the manager inactive and removes its queued task, which lets onResume run that
        // task again.
        if (residentManager != null) {
            residentManager.active = false;
            ((Handler) residentManager.host).removeCallbacks((ShowSuccessTask) residentManager.listener);
        }
        SnapHorizontalScrollView snapHorizontalScrollView = this.snapScrollView;
        if (snapHorizontalScrollView != null) {
            // loopEnabled marks that a pause happened, and onResume restores the carousel only
            // when it is set.
            snapHorizontalScrollView.loopEnabled = true;
            // Saves whether auto-advance was running, so onResume restarts it only in that case.
            snapHorizontalScrollView.pendingSnap = snapHorizontalScrollView.autoAdvance;
            snapHorizontalScrollView.pendingRelayout = true;
            snapHorizontalScrollView.autoAdvance = false;
            snapHorizontalScrollView.removeCallbacks(snapHorizontalScrollView.autoAdvanceRunnable);
            // The saved page is clamped against the page count when onResume restores it.
            snapHorizontalScrollView.savedPage = snapHorizontalScrollView.currentPage;
            Animator animator = snapHorizontalScrollView.scrollAnimator;
            if (animator != null) {
                animator.cancel();
            }
            ProgressDotIndicator indicator = snapHorizontalScrollView.dotIndicator;
            // Pauses the progress animator only when the indicator is running and not already
            // paused, so it is never paused twice.
            if (indicator != null && indicator.running && !indicator.paused) {
                indicator.paused = true;
                ValueAnimator progressAnimator = indicator.progressAnimator;
                if (progressAnimator != null) {
                    progressAnimator.pause();
                }
            }
            // pendingRelayout stays raised only while the carousel is being suspended above.
            snapHorizontalScrollView.pendingRelayout = false;
        }
        PageManager.onActivityPaused(this);
        super.onPause();
    }

    /**
     * The whole body is skipped when onCreate returned early.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (this.islandPresenter != null) {
            // viewFactory is always set before islandPresenter in onCreate, so it is non-null
            // here.
            this.viewFactory.applyTheme();
            SnapHorizontalScrollView snapHorizontalScrollView = this.snapScrollView;
            // The first resume after creation has loopEnabled false and skips the restore.
            if (snapHorizontalScrollView.loopEnabled) {
                snapHorizontalScrollView.loopEnabled = false;
                snapHorizontalScrollView.pendingRelayout = true;
                int count = snapHorizontalScrollView.getPageCount();

                // With no pages, the flag is cleared and nothing is scrolled or restarted.
                if (count <= 0) {
                    snapHorizontalScrollView.pendingRelayout = false;
                } else {
                    int targetIndex = snapHorizontalScrollView.savedPage;
                    // Clamps to the last page. With count 3, a saved 4 becomes 2 and a saved 1
                    // stays 1.
                    snapHorizontalScrollView.currentPage = targetIndex + 1 >= count ? count - 1 : targetIndex;
                    // Before layout the width is 0, so the scroll is skipped and only the page
                    // index and indicator update.
                    if (snapHorizontalScrollView.getWidth() > 0) {
                        // The scroll offset is one page past currentPage. Example: page 2 at a
                        // width of 1080 scrolls to x = 3240.
                        int anchorPage = snapHorizontalScrollView.currentPage + 1;
                        int x = (anchorPage) * snapHorizontalScrollView.getWidth();
                        Animator animator = snapHorizontalScrollView.scrollAnimator;
                        if (animator != null) {
                            animator.cancel();
                        }
                        snapHorizontalScrollView.scrollTo(x, 0);
                    }

                    snapHorizontalScrollView.updateIndicator();
                    // The pending runnable follows after 150 ms, and onDestroy removes it.
                    snapHorizontalScrollView.postDelayed(snapHorizontalScrollView.pendingRunnable, 150L);

                    if (snapHorizontalScrollView.pendingSnap) {
                        snapHorizontalScrollView.autoAdvance = true;
                        MultiTaskRunnable delayedRunnable = snapHorizontalScrollView.autoAdvanceRunnable;
                        // Removing the runnable before posting it keeps only one auto-advance
                        // pending.
                        snapHorizontalScrollView.removeCallbacks(delayedRunnable);
                        snapHorizontalScrollView.postDelayed(delayedRunnable, snapHorizontalScrollView.getCurrentPageDelay());
                    }
                }
            }

            // Locks on the CookLauncherUtils class, so code that locks the same class cannot run
            // alongside this icon reconcile.
            synchronized (CookLauncherUtils.class) {
                Context appContext = this.getApplicationContext();
                // Falls back to the activity when there is no application context.
                if (appContext == null) appContext = this;

                SharedPreferences launcherPrefs = appContext.getSharedPreferences("cook_brand_icon", 0);
                String desiredPreset = launcherPrefs.getString("preset", "classic_k");

                // Any stored preset that is not classic is replaced with "classic_k" before it is
                // applied.
                if (!CookLauncherUtils.isClassicPreset(desiredPreset)) {
                    desiredPreset = "classic_k";
                }

                // Success clears the stored error. A RuntimeException is logged and stores a fixed
                // message, and resume carries on.
                try {
                    CookLauncherUtils.applyLauncherIcon(this, desiredPreset);
                    CookLauncherUtils.brandIconError = "";
                } catch (RuntimeException ex) {
                    Log.w("CookLauncherIcons", "Launcher icon reconcile failed", ex);
                    CookLauncherUtils.brandIconError = "\u684c\u9762\u56fe\u6807\u72b6\u6001\u672a\u80fd\u540c\u6b65\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u9875\u9762\u91cd\u8bd5\u3002";
                }
            }

            // Reselects the current tab with false to refresh its content.
            RootNavigationController navigationStateReference = (RootNavigationController) NavBarHelper.activityStates.get(this);
            if (navigationStateReference != null) {
                navigationStateReference.selectTab(navigationStateReference.selectedTab, false);
            }

            PageManager.onActivityResumed(this);
            // Registered only after PageManager has resumed this activity, and removed again in
            // onPause.
            getSharedPreferences("cook_online_membership", 0).registerOnSharedPreferenceChangeListener(this.membershipListener);

            // The edition status and banners are refreshed only while the activity is neither
            // finishing nor destroyed.
            if (!this.isFinishing() && !this.isDestroyed()) {
                PaymentDialog.refreshEditionStatus(this);
                MembershipBannerUpdater.updateTreatUsBanners(this);
            }

            getSharedPreferences("cook_purchase_reminders", 0).registerOnSharedPreferenceChangeListener(this.reminderListener);
            AppLifecycle.dispatchResume(this);
            Preconditions.initServices(this);
            MembershipPayment.resumePendingPayment(this);

            // Restarts the resident task only when the manager is not released and was marked
            // inactive in onPause. The task runs directly.
            FeatureRoute residentManager = this.residentManager;
            if (residentManager != null && !residentManager.released && !residentManager.active) {
                residentManager.active = true;
                ((ShowSuccessTask) residentManager.listener).run();
            }

            FeatureStatusBinder featureStatusBinder = this.overlayController;
            if (featureStatusBinder != null) {
                featureStatusBinder.refreshStatusTexts();
            }

            IslandMasterSwitch islandMasterSwitch = this.islandPresenter;
            if (islandMasterSwitch != null) {
                islandMasterSwitch.syncState();
            }

            // Built on every resume but used only by the deferred guide action below.
            FeatureFlagSupplier supplier = new FeatureFlagSupplier(this, 17);
            WeakHashMap rootKeeper = WeakRegistry.cache;

            // The guide is considered only while the activity is alive and the vendor id is 3.
            if (!this.isFinishing() && !this.isDestroyed() && DeviceInfo2.getVendorId() == 3) {
                // Defaults to true, so a failed preference read suppresses the guide.
                boolean hasGuided = true;
                try {
                    hasGuided = this.getSharedPreferences("cook_colos_autostart_guide", 0).getBoolean("done", false);
                } catch (RuntimeException ignored) {}

                if (!hasGuided) {
                    View decor = this.getWindow() == null ? null : this.getWindow().getDecorView();
                    // The weakly keyed registry schedules the guide at most once per activity
                    // instance, even across repeated resumes.
                    if (decor != null && !rootKeeper.containsKey(this)) {
                        rootKeeper.put(this, Boolean.TRUE);
                        decor.postDelayed(new DeferredAction2(this, 14, supplier), 1800L);
                    }
                }
            }

            // Installed last and cleared in onPause, so it is set only while the activity is
            // resumed.
            MyAccesibilityService.onTeardown = new MainActivityTask(this, 3);
        }
    }

    public void openFilingWebsite(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/")));
    }

    /**
     * Reads and strips several debug extras, then can rewrite billing and membership preferences
     * or schedule preview dialogs.
     */
    public final void handleDebugIntent(Intent launchIntent) {
        // Flag bit 2 is ApplicationInfo.FLAG_DEBUGGABLE, so release builds skip everything below.
        if (launchIntent != null && (this.getApplicationInfo().flags & 2) != 0) {
            launchIntent.getStringExtra("cook_debug_resident_windows_action");
            // Each extra is removed after it is read, so the same Intent does not trigger the
            // action again.
            launchIntent.removeExtra("cook_debug_resident_windows_action");
            launchIntent.getStringExtra("cook_debug_empty_island_action");
            launchIntent.removeExtra("cook_debug_empty_island_action");

            String simulateAction = launchIntent.getStringExtra("cook_debug_purchase_simulate");
            launchIntent.removeExtra("cook_debug_purchase_simulate");

            if (simulateAction != null) {
                // Log text starts as "debug simulate <action>=", and whether the simulation ran is
                // appended at the end.
                StringBuilder sb = ResourceUtils.buildString("debug simulate ", simulateAction, "=");
                BillingPrefs billingPrefs = new BillingPrefs(this, 0);
                // Starts as the admin flag. When that flag is false nothing is written and the log
                // reports false.
                boolean simulated = ProactiveOffer.adminMode;

                if (simulated) {
                    // Both clocks are read once, so every timestamp written below agrees.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long serverNow = System.currentTimeMillis();
                    SharedPreferences.Editor editor = billingPrefs.prefs.edit();

                    // Edits are only staged while the keys are read, and nothing is written until
                    // apply runs.
                    Iterator keysIterator = billingPrefs.prefs.getAll().keySet().iterator();
                    while (keysIterator.hasNext()) {
                        String key = (String) keysIterator.next();
                        // Every action drops the shown_* keys and the two timestamps, and
                        // "reset_all" also drops off_* keys. Example: with keys shown_a and off_b,
                        // "reset" removes shown_a and "reset_all" removes both.
                        if (key.startsWith("shown_") || key.equals("last_proactive_server_ms") || key.equals("member_focus_server_ms")) {
                            editor.remove(key);
                        }
                        if (simulateAction.equals("reset_all") && key.startsWith("off_")) {
                            editor.remove(key);
                        }
                    }

                    // These defaults are overwritten by every recognized case.
                    if (!simulateAction.equals("reset") && !simulateAction.equals("reset_all")) {
                        int defaultMonthAmount = 1499;
                        int productLifetimeAmount = 2599;
                        int productYearAmount = 499;
                        long snapExpiresMs = 0;
                        String positiveStatus = "pending";
                        String monthSource = "new_purchase";
                        String lifetimeSource = "new_purchase";
                        String yearSource = "new_purchase";
                        String careProductRecord = "";
                        String terminalProductName = "";
                        long remainingSessionMs = 0;
                        boolean isActive = false;
                        String careSource = "none";
                        String halfHeight = "member";
                        String bottomRadii = "\u5347\u7ea7\uff0f\u7eed\u8d39\u4f18\u60e0";

                        // The action was null-checked above, so this string switch cannot throw.
                        switch (simulateAction) {
                            case "first_hour":
                                // Expiry is 23 hours ahead, 82,800,000 ms, and the first-enable
                                // record is restamped with the current elapsed time.
                                snapExpiresMs = serverNow + 23 * 60 * 60 * 1000L;
                                editor.remove("first_enable_recorded")
                                        .putBoolean("first_enable_recorded", true)
                                        .putLong("first_enable_elapsed", elapsedRealtime);

                                remainingSessionMs = 23 * 60 * 60 * 1000L;
                                isActive = true;
                                bottomRadii = "\u8bd5\u7528\u4f18\u60e0";
                                defaultMonthAmount = 599;
                                productLifetimeAmount = 1999;
                                productYearAmount = 1499;
                                monthSource = "new_purchase";
                                lifetimeSource = "new_purchase";
                                yearSource = "new_purchase";
                                positiveStatus = "trial";
                                careSource = "trial";
                                halfHeight = "trial";
                                careProductRecord = "";
                                terminalProductName = "";
                                break;
                            case "trial_ending":
                                // Expiry is 110 minutes ahead, 6,600,000 ms.
                                snapExpiresMs = serverNow + 110 * 60 * 1000L;
                                remainingSessionMs = 110 * 60 * 1000L;
                                isActive = true;
                                bottomRadii = "\u8bd5\u7528\u4f18\u60e0";
                                defaultMonthAmount = 599;
                                productLifetimeAmount = 1999;
                                productYearAmount = 1499;
                                monthSource = "new_purchase";
                                lifetimeSource = "new_purchase";
                                yearSource = "new_purchase";
                                positiveStatus = "trial";
                                careSource = "trial";
                                halfHeight = "trial";
                                careProductRecord = "";
                                terminalProductName = "";
                                break;
                            case "winback":
                                // Expiry lies 48 hours in the past and nothing remains, which
                                // gives the expired state.
                                snapExpiresMs = serverNow - 48 * 60 * 60 * 1000L;
                                remainingSessionMs = 0;
                                isActive = false;
                                defaultMonthAmount = 599;
                                productLifetimeAmount = 2999;
                                productYearAmount = 1499;
                                monthSource = "new_purchase";
                                lifetimeSource = "new_purchase";
                                yearSource = "new_purchase";
                                positiveStatus = "expired";
                                careSource = "wechat_pay";
                                halfHeight = "";
                                bottomRadii = "";
                                careProductRecord = "";
                                terminalProductName = "";
                                break;
                            case "renewal_early":
                                // Remaining time is 71 hours, 255,600,000 ms, and expiry equals
                                // now plus that amount.
                                remainingSessionMs = 71 * 60 * 60 * 1000L;
                                snapExpiresMs = serverNow + remainingSessionMs;
                                isActive = true;
                                bottomRadii = "\u5347\u7ea7\uff0f\u7eed\u8d39\u4f18\u60e0";
                                defaultMonthAmount = 399;
                                productLifetimeAmount = 3199;
                                productYearAmount = 1399;
                                monthSource = "renewal";
                                lifetimeSource = "upgrade";
                                yearSource = "upgrade";
                                positiveStatus = "active";
                                careSource = "wechat_pay";
                                halfHeight = "member";
                                careProductRecord = "month";
                                terminalProductName = "month";
                                break;
                            case "renewal_last":
                                // Remaining time is 20 hours, 72,000,000 ms, and expiry equals now
                                // plus that amount.
                                remainingSessionMs = 20 * 60 * 60 * 1000L;
                                snapExpiresMs = serverNow + remainingSessionMs;
                                isActive = true;
                                bottomRadii = "\u5347\u7ea7\uff0f\u7eed\u8d39\u4f18\u60e0";
                                defaultMonthAmount = 399;
                                productLifetimeAmount = 3199;
                                productYearAmount = 1399;
                                monthSource = "renewal";
                                lifetimeSource = "upgrade";
                                yearSource = "upgrade";
                                positiveStatus = "active";
                                careSource = "wechat_pay";
                                halfHeight = "member";
                                careProductRecord = "month";
                                terminalProductName = "month";
                                break;
                            case "holiday":
                                // Remaining time is 53 hours while expiry stays 0 and the state is
                                // inactive.
                                remainingSessionMs = 53 * 60 * 60 * 1000L;
                                snapExpiresMs = 0;
                                isActive = false;
                                bottomRadii = "\u8282\u65e5\u4f18\u60e0";
                                defaultMonthAmount = 499;
                                productLifetimeAmount = 2599;
                                productYearAmount = 1499;
                                monthSource = "new_purchase";
                                lifetimeSource = "new_purchase";
                                yearSource = "new_purchase";
                                positiveStatus = "pending";
                                careSource = "none";
                                halfHeight = "activity";
                                careProductRecord = "";
                                terminalProductName = "";
                                break;
                            // An unknown action never calls apply, so even the key removals staged
                            // above are discarded.
                            default:
                                simulated = false;
                                break;
                        }

                        // An unknown action leaves all stored state untouched
                        if (simulated) {
                            String membershipPrefsName = "cook_online_membership";
                            // Saves the snapshot and offer amounts, keeping the three base amounts
                            // fixed. The simulation window ends 20 minutes, 1,200,000 ms, after
                            // the current elapsed time.
                            editor.putString("snap_status", positiveStatus)
                                    .putString("snap_source", careSource)
                                    .putString("snap_product", careProductRecord)
                                    .putBoolean("snap_active", isActive)
                                    .putBoolean("snap_lifetime", false)
                                    .putBoolean("snap_legacy", false)
                                    .putLong("snap_expires_ms", snapExpiresMs)
                                    .putLong("snap_server_ms", serverNow)
                                    .putLong("snap_elapsed", elapsedRealtime)
                                    .putInt("offer_lifetime_amount", productLifetimeAmount)
                                    .putInt("offer_lifetime_base", 2999)
                                    .putString("offer_lifetime_type", lifetimeSource)
                                    .putString("offer_lifetime_offer", "standard")
                                    .putInt("offer_month_amount", defaultMonthAmount)
                                    .putInt("offer_month_base", 599)
                                    .putString("offer_month_type", monthSource)
                                    .putString("offer_month_offer", "standard")
                                    .putInt("offer_year_amount", productYearAmount)
                                    .putInt("offer_year_base", 1499)
                                    .putString("offer_year_type", yearSource)
                                    .putString("offer_year_offer", "standard")
                                    .putLong("sim_until_elapsed", elapsedRealtime + 20 * 60 * 1000L).apply();

                            // Promotion fields go to the membership preferences, where
                            // membershipListener watches while the activity is resumed.
                            Context appContext = this.getApplicationContext();
                            SharedPreferences.Editor mStateRecord = appContext.getSharedPreferences(membershipPrefsName, 0).edit()
                                    .putString("promotion_mode", halfHeight)
                                    .putString("promotion_subtitle", bottomRadii)
                                    .putString("promotion_product_id", terminalProductName)
                                    .putLong("promotion_remaining_ms", remainingSessionMs)
                                    .putLong("promotion_elapsed_realtime", elapsedRealtime);

                            mStateRecord.apply();
                            // Marks membership data as loaded.
                            AvatarCache.membershipLoaded = true;
                        }
                    } else {
                        // For reset actions, this apply also commits the key removals staged
                        // above.
                        editor.remove("sim_until_elapsed").apply();
                    }
                }
                // Logs the prefix followed by whether the simulation ran.
                Log.i("CookPurchaseReminder", sb.append(simulated).toString());
            }

            // The reminder preview runs 800 ms later through DialogTask mode 0.
            String showRemindersAction = launchIntent.getStringExtra("cook_debug_purchase_reminder");
            launchIntent.removeExtra("cook_debug_purchase_reminder");
            if (showRemindersAction != null) {
                this.getWindow().getDecorView().postDelayed(new DialogTask(this, showRemindersAction, 0), 800L);
            }

            // Unlike the other extras, this one is removed only when present. It is posted with no
            // delay through mode 1.
            String debugImagePage = launchIntent.getStringExtra("cook_debug_ui_preview_page");
            if (debugImagePage != null) {
                launchIntent.removeExtra("cook_debug_ui_preview_page");
                this.getWindow().getDecorView().post(new DialogTask(this, debugImagePage, 1));
            }
        }
    }
}
