/*
 * Drives a four-tab root screen inside an Activity: index 0 is nestScrollView, 1 the Siri settings
 * view, 2 the what's-new view, and any other index is navView. attachViews runs once, and only
 * while contentContainer is null. It finds the blur container, sets up the glass blur, binds tab
 * clicks, regroups the settings rows into labelled cards, binds row clicks to route strings, shows
 * the app version, configures the jelly slider, and then selects the tab asked for by the
 * launching intent. selectTab inflates the Siri and what's-new views on first use and keeps
 * navView inside the container. It hides the other tabs and shows the target either at once or
 * with a horizontal slide. It then refreshes the slider and the icon tints. selectedTab, the four
 * tab views and contentContainer are shared by every method.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevia.cook.R;
import com.zentenix.notchscreenview.Models.WhatsNewFeatureModel;
import com.zentenix.notchscreenview.activity.WhatsUseActivity;

import cook.navigation.CookJellySliderView;
import cook.navigation.CookRootNavigationBar;

import eightbitlab.com.blurviewlib.BlurTarget;
import eightbitlab.com.blurviewlib.BlurView;

import java.util.List;
import java.util.WeakHashMap;

public final class RootNavigationController {
    /**
     * Null until attachViews finds a ViewGroup with the blurTarget id; selectTab uses it to decide
     * whether attachment is still needed.
     */
    public ViewGroup contentContainer;
    public View navView;
    public View nestScrollView;
    public SiriAiSettingsPage siriPanel;
    public View siriView;
    public View whatsNewView;
    public final Activity activity;
    public BlurView blurView;
    /**
     * Set after the blur backend is first built, so later updateBlur calls only refresh colours
     * and background.
     */
    public boolean blurInitialized;
    public long lastChangeTime;
    /**
     * Always 0..3 after selectTab, which clamps out-of-range requests to 0.
     */
    public int selectedTab = 0;
    /**
     * Registered on nestScrollView's scroll events by attachViews when the Siri view was not built
     * during attachment.
     */
    public final ScrollTimestampListener scrollListener = new ScrollTimestampListener(this);
    /**
     * Posted on the container 1200 ms after attachment when the Siri view was not built during
     * attachment.
     */
    public final MultiTaskRunnable delayedAttach = new MultiTaskRunnable(this, 4);
    public CookRootNavigationBar navBar;

    public RootNavigationController(Activity activity, CookRootNavigationBar bottomNav) {
        this.activity = activity;
        this.navBar = bottomNav;
    }

    /**
     * The id array is in tab order, so i matches selectedTab. The selected icon gets
     * GlassRenderer.colorForIndex(i); the others get -1 (opaque white) in dark mode or -16777216
     * (opaque black) in light mode.
     */
    public final void updateTabIcons() {
        boolean dark = ThemeManager.isDarkMode(this.activity);
        int[] icons = {R.id.cookRootNavHome, R.id.cookRootNavSiri, R.id.cookRootNavNew, R.id.cookRootNavMy};
        for (int i = 0; i < icons.length; i++) {
            ImageView img = findNavIcon(icons[i]);
            if (img != null) {
                boolean selected = i == selectedTab;
                img.setSelected(selected);
                CookJellySliderView.restoreAlpha(img);
                int tint = selected ? GlassRenderer.colorForIndex(i) : (dark ? -1 : -16777216);
                img.setImageTintList(ColorStateList.valueOf(tint));
            }
        }
    }

    /**
     * A tab id missing from the bar is skipped, so that tab gets no click handler.
     */
    public final void bindTab(int viewId, int index) {
        View tab = navBar.findViewById(viewId);
        if (tab != null) {
            tab.setOnClickListener(new ClickDispatcher2(this, index, 8));
        }
    }

    /**
     * Requires contentContainer. The view is added hidden and full size (-1 is MATCH_PARENT), with
     * its bottom banner hidden; selectTab shows it later.
     */
    public final void inflateSiriView() {
        siriView = ThemeManager.inflate2(activity, R.layout.activity_cook_siri_ai, contentContainer);
        View bottomBar = siriView.findViewById(R.id.bottombannerBarHome);
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
        siriView.setVisibility(View.GONE);
        siriPanel = new SiriAiSettingsPage(activity, siriView);
        contentContainer.addView(siriView, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * Returns null for a missing id or a non-ImageView, so every caller must tolerate null icons.
     */
    public final ImageView findNavIcon(int id) {
        View v = navBar.findViewById(id);
        if (v instanceof ImageView) {
            return (ImageView) v;
        }
        return null;
    }

    public final View tabViewAt(int tabIndex) {
        if (tabIndex == 0) {
            return nestScrollView;
        }
        if (tabIndex == 1) {
            return siriView;
        }
        if (tabIndex == 2) {
            return whatsNewView;
        }
        // Index 3 and any other value map to navView; selectTab never passes anything outside
        // 0..3.
        return navView;
    }

    public final void attachViews() {
        if (this.contentContainer == null) {
            Activity act = activity;
            View blurTarget = act.findViewById(R.id.blurTarget);
            // With no ViewGroup under blurTarget, nothing is bound and contentContainer stays
            // null, so the next selectTab call tries to attach again.
            if (!(blurTarget instanceof ViewGroup)) {
                Log.e("CookRootNavigation", "Root content is unavailable during navigation attachment");
                return;
            }
            contentContainer = (ViewGroup) blurTarget;
            View glassOverlay = navBar.findViewById(R.id.cookRootNavBlur);
            if (glassOverlay instanceof BlurView) {
                blurView = (BlurView) glassOverlay;
            }
            // Runs after contentContainer and blurView are assigned, because updateBlur does
            // nothing without both.
            updateBlur();
            nestScrollView = act.findViewById(R.id.nestScrollView);
            navView = act.findViewById(R.id.nav_view);
            // Tab indices here match tabViewAt and the icon order in updateTabIcons.
            bindTab(R.id.cookRootNavHome, 0);
            bindTab(R.id.cookRootNavSiri, 1);
            bindTab(R.id.cookRootNavNew, 2);
            bindTab(R.id.cookRootNavMy, 3);

            View vivoPermissionLayout = ViewHelper.findViewByName(act, "llVivoPermissionLay");
            View mySoftwareServiceCard = ViewHelper.findViewByName(act, "cookRootMySoftwareServiceCard");
            // The permission row is moved only when it and the software-service card both exist
            // and the card sits in a ViewGroup.
            if (vivoPermissionLayout != null && mySoftwareServiceCard != null && mySoftwareServiceCard.getParent() instanceof ViewGroup) {
                vivoPermissionLayout.setOnClickListener(new ActionClickListener10(act, 0));
                View vivoTitleView = ViewHelper.findViewByName(act, "titlevivo");
                if (vivoTitleView != null && vivoTitleView.getParent() instanceof ViewGroup) {
                    ViewGroup titleLayout = (ViewGroup) vivoTitleView.getParent();
                    // Scans the title's siblings for the first vertical LinearLayout (orientation
                    // 1) and adds the lock hint there; the break limits it to one hint.
                    for (int i = 0; i < titleLayout.getChildCount(); i++) {
                        View view = titleLayout.getChildAt(i);
                        if ((view instanceof LinearLayout) && ((LinearLayout) view).getOrientation() == 1) {
                            Resources res = act.getResources();
                            AppSupport.addRecentsLockHint((ViewGroup) view, res.getDimension(R.dimen._10sdp), res.getDimensionPixelSize(R.dimen._7sdp), 0, 0, res.getDimensionPixelSize(R.dimen._5sdp));
                            break;
                        }
                    }
                }
                ViewGroup parent = (ViewGroup) mySoftwareServiceCard.getParent();
                // A view can have only one parent, so the row is removed from its old parent
                // before it is inserted right after the service card (index + 1).
                if (vivoPermissionLayout.getParent() != parent) {
                    if (vivoPermissionLayout.getParent() instanceof ViewGroup) {
                        ((ViewGroup) vivoPermissionLayout.getParent()).removeView(vivoPermissionLayout);
                    }
                    parent.addView(vivoPermissionLayout, parent.indexOfChild(mySoftwareServiceCard) + 1);
                }
            }

            View landscapePill = ViewHelper.findViewByName(act, "llshortcut");
            if (landscapePill != null) {
                View notchSettingsBlurView = ViewHelper.findViewByName(act, "blurViewTopabar");
                if (notchSettingsBlurView != null) {
                    notchSettingsBlurView.setVisibility(View.GONE);
                }
                // The lock tag marks the regrouping as done on this view, so a later pass over the
                // same views does not add the labels and cards twice.
                if (landscapePill.getTag() != ViewHelper.lock) {
                    View card = landscapePill.getParent() instanceof ViewGroup ? (ViewGroup) landscapePill.getParent() : null;
                    if (card != null && card.getParent() instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) card.getParent();
                        View anchor = ViewHelper.findViewByName(act, "llDisplay");
                        // Yields -1 when the anchor is missing or is not a direct child of this
                        // group, and the label is then skipped.
                        int index = anchor == null ? -1 : group.indexOfChild(anchor);
                        if (index >= 0) {
                            group.addView(ViewHelper.createLabel(act, "超级岛 PRO"), index);
                        }
                        // Read after the label insert, so it already accounts for the shift.
                        // Example: the card is at 5; the labels and cards land at 5 to 10, and the
                        // original card moves to 11 and is hidden.
                        int cardIndex = group.indexOfChild(card);
                        if (cardIndex >= 0) {
                            LinearLayout coreGroup = ViewHelper.createCard(act);
                            ViewHelper.addRows(act, coreGroup, new String[]{"llNotif", "llshortcut", "llCall", "llNotchWeather", "llMusicPlayer", "llBluetooth"});
                            LinearLayout animationCard = ViewHelper.createCard(act);
                            ViewHelper.addRows(act, animationCard, new String[]{"llNotchCharingAnim", "llFlashyBorder", "llSystemAlerts", "cookDuoHomeEntry"});
                            LinearLayout extras = ViewHelper.createCard(act);
                            ViewHelper.addRows(act, extras, new String[]{"llOtherNotchSettings"});

                            group.addView(ViewHelper.createLabel(act, "常用功能"), cardIndex);
                            group.addView(coreGroup, cardIndex + 1);
                            group.addView(ViewHelper.createLabel(act, "动画与提醒"), cardIndex + 2);
                            group.addView(animationCard, cardIndex + 3);
                            group.addView(ViewHelper.createLabel(act, "超级岛设置"), cardIndex + 4);
                            group.addView(extras, cardIndex + 5);
                            // The original card is hidden, not removed, so its children keep their
                            // parent if addRows leaves them there.
                            card.setVisibility(View.GONE);
                            landscapePill.setTag(ViewHelper.lock);
                        }
                    }
                }
            }

            WeakHashMap<Activity, ViewImportanceStore> stacks = PageManager.stacksByActivity;

            // One listener instance is shared by all three ids; ids that resolve to no view are
            // skipped.
            ActionClickListener10 cl = new ActionClickListener10(act, 5);
            String[] slIds = {"layoutTreatUs", "cardTreat", "cookRewardHomeButtonText"};
            for (String id : slIds) {
                View v = act.findViewById(PageManager.getViewId(act, id));
                if (v != null) v.setOnClickListener(cl);
            }

            // 统一绑定各设置项点击跳转到对应子页面
            PageManager.bindNavClick(act, "llDisplay", "settings.display");
            // Each row name is bound to a route string through PageManager.bindNavClick.
            PageManager.bindNavClick(act, "llNotif", "settings.notifications");
            PageManager.bindNavClick(act, "llshortcut", "settings.quick_controls");
            PageManager.bindNavClick(act, "llCall", "feature.calls");
            PageManager.bindNavClick(act, "llNotchWeather", "feature.weather");
            PageManager.bindNavClick(act, "llMusicPlayer", "feature.music");
            PageManager.bindNavClick(act, "llBluetooth", "feature.bluetooth");

            PageManager.bindNavClick(act, "llNotchCharingAnim", "feature.charging_animation");
            PageManager.bindNavClick(act, "llFlashyBorder", "feature.border_animation");
            PageManager.bindNavClick(act, "llSystemAlerts", "feature.live_alerts");
            PageManager.bindNavClick(act, "llOtherNotchSettings", "settings.other_notch");
            PageManager.bindNavClick(act, "cookDuoHomeEntry", "feature.duo");

            // "延长免费体验"入口
            View ego = act.findViewById(PageManager.getViewId(act, "layoutExtendFreeTrial"));
            // Views that are not present get no listener, here and for nav_info and nav_help
            // below.
            if (ego != null) {
                ego.setOnClickListener(new ActionClickListener10(act, 6));
            }

            View ni = act.findViewById(R.id.nav_info);
            if (ni != null) ni.setOnClickListener(new ActionClickListener10(act, 1));
            View nh = act.findViewById(R.id.nav_help);
            if (nh != null) nh.setOnClickListener(new ActionClickListener10(act, 2));

            PageManager.bindNavClick(act, "nav_faq", "help.faq");
            PageManager.bindNavClick(act, "nav_treat_us", "account.support_author");

            PageManager.bindNavClick(act, "cookRootMySoftwareAbout", "about.app");
            // 显示版本号
            View aboutRow = act.findViewById(PageManager.getViewId(act, "cookRootMyIdentityVersion"));
            if (aboutRow instanceof TextView) {
                TextView tvAbout = (TextView) aboutRow;
                String vn;
                try {
                    // A lookup failure, a null name or a blank name all show the placeholder text.
                    // Otherwise "V " is prefixed once, so "abc" becomes "V abc" and "V abc" stays
                    // as it is.
                    vn = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
                } catch (Throwable ignored) {
                    vn = "版本信息暂不可用";
                }
                if (vn == null || vn.trim().isEmpty()) {
                    vn = "版本信息暂不可用";
                } else if (!vn.startsWith("V ")) {
                    vn = "V " + vn;
                }
                tvAbout.setText(vn);
            }

            View sliderView = navBar.findViewById(R.id.cookRootNavSlider);
            if (sliderView instanceof CookJellySliderView) {
                // Icons go to the slider in tab order, and entries may be null if a lookup fails.
                ImageView[] icons = {findNavIcon(R.id.cookRootNavHome), findNavIcon(R.id.cookRootNavSiri), findNavIcon(R.id.cookRootNavNew), findNavIcon(R.id.cookRootNavMy)};
                CookJellySliderView slider = (CookJellySliderView) sliderView;
                slider.setBackdropView(blurView);
                slider.setItemViews(icons);
            }

            Intent callerIntent = act.getIntent();
            // With no intent or no extra, tab 0 is used; out-of-range values are clamped by
            // selectTab, and no animation is used for the first display.
            int tab = callerIntent != null ? callerIntent.getIntExtra("cook_root_target_tab", 0) : 0;
            // contentContainer is already set here, so selectTab does not call back into
            // attachViews.
            selectTab(tab, false);

            // Only when the starting tab was not 1, and so the Siri view was not inflated, is the
            // scroll listener added and delayedAttach scheduled.
            if (siriView == null && contentContainer != null) {
                View scroller = nestScrollView;
                if (scroller != null) {
                    scroller.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                }
                contentContainer.postDelayed(delayedAttach, 1200L);
            }
        }
    }

    /**
     * Does nothing, including the icon refresh, unless there is a blur view and the container is a
     * BlurTarget.
     */
    public final void updateBlur() {
        if (blurView != null && (contentContainer instanceof BlurTarget)) {
            // The blur backend is built only once per controller. SnapshotView.supported chooses
            // PositionTracker; otherwise it is Presenter, which redraws on every draw of the target.
            if (!blurInitialized) {
                BlurTarget target = (BlurTarget) contentContainer;
                blurView.d.b();
                if (SnapshotView.supported) {
                    blurView.d = new PositionTracker(blurView, target, blurView.e);
                } else {
                    blurView.d = new Presenter(blurView, target, blurView.e);
                }
                blurView.d.g();
                blurInitialized = true;
            }
            boolean dark = ThemeManager.isDarkMode(activity);
            Context dynamicCtx = ThemeManager.createDarkContext(activity, dark);
            // The background drawable is resolved through the context returned by
            // createDarkContext for the current dark flag.
            blurView.setBackground(dynamicCtx.getResources().getDrawable(R.drawable.cook_root_nav_glass, dynamicCtx.getTheme()));
            updateTabIcons();
            boolean isDark = ThemeManager.isDarkMode(activity);
            BlurView blurOverlay = blurView;
            // Alpha 26 of 255 (about 10%) gives a faint tint: near-black in dark mode and white in
            // light mode.
            int targetColor = isDark ? Color.argb(26, 18, 20, 25) : Color.argb(26, 255, 255, 255);
            // Stored in the view's e field as well as applied to the backend, because a backend is
            // built with blurView.e.
            blurOverlay.e = targetColor;
            blurOverlay.d.h(targetColor);
        }
    }

    public final void selectTab(int tabIndex, boolean animated) {
        // Attachment happens lazily on first selection; if it still fails, the whole call does
        // nothing.
        if (contentContainer == null) {
            attachViews();
        }
        if (contentContainer != null) {
            // The previous tab is captured before clamping and assignment, because it drives the
            // slide direction and the choice of source view.
            int oldTab = selectedTab;
            // Example: a request for 7 or -1 selects tab 0.
            if (tabIndex < 0 || tabIndex > 3) {
                tabIndex = 0;
            }
            selectedTab = tabIndex;
            if (tabIndex == 1 && siriView == null) {
                inflateSiriView();
            }
            // The what's-new page is built on first selection, following the Siri pattern:
            // inflated, banner hidden, view hidden, then added full size.
            if (selectedTab == 2 && whatsNewView == null) {
                whatsNewView = ThemeManager.inflate2(activity, R.layout.activity_whats_use, contentContainer);
                View tail = whatsNewView.findViewById(R.id.bottombannerBarHome);
                if (tail != null) {
                    tail.setVisibility(View.GONE);
                }
                whatsNewView.setVisibility(View.GONE);
                View rootView = whatsNewView;
                WeakHashMap<Activity, ViewImportanceStore> mappings = PageManager.stacksByActivity;
                List<WhatsNewFeatureModel> catalog = WhatsUseActivity.Companion.getWhatsNewFeatures(activity);
                String assistantTitle = SiriSettings.getBrandAssistantName();
                WhatsNewItemListener itemListener = new WhatsNewItemListener(activity);
                // Throws IllegalArgumentException when the root or catalog is null or the
                // assistant title is blank.
                if (rootView == null || catalog == null || assistantTitle.toString().trim().isEmpty()) {
                    throw new IllegalArgumentException("WhatsNew root, catalog, host assistant title and listener are required");
                }
                RecyclerView listView = (RecyclerView) NotchUtils.findOriginalView(rootView, "recyclerWhatsnewHome");
                // Vertical (1), not reversed.
                listView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), 1, false));
                listView.setNestedScrollingEnabled(false);
                // 2 is OVER_SCROLL_NEVER.
                listView.setOverScrollMode(2);
                listView.setAdapter(new WhatsNewAdapter(catalog, itemListener));
                NotchUtils.replaceWhatsNewTitle(rootView, assistantTitle);
                View scrollContainer = whatsNewView.findViewById(R.id.cookRootWhatsScroll);
                if (scrollContainer instanceof ViewGroup) {
                    scrollContainer.setFocusable(true);
                    scrollContainer.setFocusableInTouchMode(true);
                    ((ViewGroup) scrollContainer).setDescendantFocusability(131072);
                }
                contentContainer.addView(whatsNewView, new FrameLayout.LayoutParams(-1, -1));
            }
            // navView is moved into the container the first time it is found elsewhere, and it is
            // detached from its old parent first.
            if (navView != null && navView.getParent() != contentContainer) {
                ViewGroup parent = (ViewGroup) navView.getParent();
                if (parent != null) {
                    parent.removeView(navView);
                }
                contentContainer.addView(navView, new FrameLayout.LayoutParams(-1, -1));
                navView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            // Either view can be null if that tab's view was never found or inflated.
            View toView = tabViewAt(selectedTab);
            View fromView = tabViewAt(oldTab);
            // Every tab other than the target goes through resetView(view, false), except the
            // source during an animated change, which the slide handles.
            for (int i = 0; i <= 3; i++) {
                View candidate = tabViewAt(i);
                if (candidate != toView) {
                    boolean isSourcePeek = animated && oldTab != selectedTab && candidate == fromView;
                    if (!isSourcePeek) {
                        ViewFadeUtils.resetView(candidate, false);
                    }
                }
            }
            // A non-animated call or a re-selection of the current tab shows the target at once.
            if (!animated || oldTab == selectedTab) {
                ViewFadeUtils.resetView(toView, true);
            } else {
                // Example: going from 0 to 2 gives 2, so sign is 1 and a hidden target starts one
                // screen width to the right; going from 3 to 1 gives -2, so it starts on the left.
                int direction = selectedTab - oldTab;
                WeakHashMap fadeGenerations = ViewFadeUtils.animTokens;
                if (toView != null) {
                    boolean wasVisible = toView.getVisibility() == View.VISIBLE;
                    // Fresh tokens for the target and for the source are handed to the slide
                    // runnable along with the views.
                    long generation = ViewFadeUtils.newAnimToken(toView);
                    toView.setAlpha(1.0f);
                    toView.setVisibility(View.VISIBLE);
                    // With system animators off, the slide is skipped: the source is reset and the
                    // target sits at translation 0.
                    if (!ValueAnimator.areAnimatorsEnabled()) {
                        ViewFadeUtils.resetView(fromView, false);
                        toView.setTranslationX(0.0f);
                    } else {
                        // Clamped to at least 1 pixel, so the start offset is never zero.
                        float screenWidth = Math.max(1, toView.getResources().getDisplayMetrics().widthPixels);
                        float sign = direction < 0 ? -1.0f : 1.0f;
                        // A target that is already visible keeps its current translation and
                        // slides from there.
                        if (!wasVisible) {
                            // Start off-screen on the side the user is moving towards
                            toView.setTranslationX(sign * screenWidth);
                        }
                        boolean hasSource = fromView != null && fromView != toView;
                        long sourceGeneration = hasSource ? ViewFadeUtils.newAnimToken(fromView) : 0L;
                        SlideAnimationRunnable slide = new SlideAnimationRunnable(toView, generation, hasSource, fromView, sourceGeneration, sign, screenWidth);
                        // A visible target starts sliding now; a newly shown one waits for its
                        // next pre-draw, and invalidate() requests that frame.
                        if (wasVisible) {
                            slide.run();
                        } else {
                            toView.getViewTreeObserver().addOnPreDrawListener(new PreDrawRunner(toView, slide));
                            toView.invalidate();
                        }
                    }
                }
            }
            SiriAiSettingsPage sp = siriPanel;
            if (sp != null) {
                // The Siri page is enabled only while tab 1 is selected, and it is disabled on
                // every other selection.
                sp.setSiriEnabled(selectedTab == 1);
            }
            View sliderView = navBar.findViewById(R.id.cookRootNavSlider);
            if (sliderView instanceof CookJellySliderView) {
                ((CookJellySliderView) sliderView).selectItem(selectedTab, true, true);
            }
            // Runs last, so the tints reflect the final selectedTab.
            updateTabIcons();
        }
    }
}
