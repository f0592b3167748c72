/*
 * Builds the notch window views from four inflated root layouts: big, empty small, real small and
 * rounded small. Each required child is looked up with a type check that throws on a missing id or
 * a wrong class. The music page is inflated into the big window's container and inserted at a
 * position that keeps the order of expandedLayoutNames. Once every field is assigned, the
 * constructor hands this holder to a new NotchController2. Static helpers map a view to its index
 * in expandedLayoutNames and resize a view through its layout params.
 */
package app.notch;

import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.customviews.RoundedClipLayout;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import cook.display.CookOrientationRootLayout;

public final class NotchViews {
    /** Expanded layout entry names in their z-order inside the big container. */
    public static final String[] expandedLayoutNames = new String[]{"layoutFeatureHighlights", "layoutWeather", "layoutExpanded", "layoutAnalogStandBy", "layoutDigitalStandBy", "layoutDownloadUpload", "layoutCricScore", "layoutFootballScore", "layoutAskAI", "layoutMusic", "layoutExpiry", "layoutWelcome", "layoutFindDirection", "layoutNotif", "layoutSingleNotif", "layoutBluetooth", "layoutAlarm", "layoutStopWatch", "layoutTimer", "layoutFlash_dnb", "layoutScreenRecording", "layoutVoiceRecord", "layoutFaceUnlock", "layoutBigIncomingSystemCall", "layoutBigIncomingOtherCall", "layoutBigOngoingSystemCall", "layoutBigOngoingOtherCall"};

    /**
     * Root of the big window; expandedContainer is found inside it.
     */
    public final CookOrientationRootLayout bigLayout;
    public final RelativeLayout expandedContainer;
    public final DynamicNotchScroller smallScroller;
    public final CookOrientationRootLayout emptySmallLayout;
    public final FlexibleRelativeLayout emptyCollapsedLayout;
    public final ImageView emptyIcon;
    /** The notch capsule inside the empty small window (backParentEmptySmall). */
    public final RoundedClipLayout emptyBack;
    /**
     * Holds realCollapsedLayout, realIcon and the smallScroller.
     */
    public final CookOrientationRootLayout realSmallLayout;
    public final FlexibleRelativeLayout realCollapsedLayout;
    public final ImageView realIcon;
    /**
     * Holds roundedCollapsedLayout and both rounded back views.
     */
    public final CookOrientationRootLayout roundedSmallLayout;
    public final FlexibleRelativeLayout roundedCollapsedLayout;
    public final View roundedNotifBack;
    public final View roundedMusicBack;
    
    /**
     * The page from layout_notch_big_music, placed in expandedContainer during construction.
     */
    public final View expandedPage;

    public NotchViews(ContextThemeWrapper themedContext) {
        LayoutInflater inflater = LayoutInflater.from(themedContext);
        // With a null root, each inflated root view gets no layout params from its XML.
        this.bigLayout = (CookOrientationRootLayout) inflater.inflate(R.layout.layout_floating_big, null, false);
        this.emptySmallLayout = (CookOrientationRootLayout) inflater.inflate(R.layout.layout_floating_small_empty, null, false);
        this.realSmallLayout = (CookOrientationRootLayout) inflater.inflate(R.layout.layout_floating_small_real, null, false);
        this.roundedSmallLayout = (CookOrientationRootLayout) inflater.inflate(R.layout.layout_floating_small_rounded, null, false);
        this.expandedContainer = (RelativeLayout) findRequiredView(this.bigLayout, R.id.containerBig, RelativeLayout.class);
        // The container acts as root without attaching, so the page gets layout params built from
        // its XML before addExpandedPage places it.
        View expandedPage = inflater.inflate(R.layout.layout_notch_big_music, this.expandedContainer, false);
        this.expandedPage = expandedPage;
        addExpandedPage(expandedPage);
        // Each lookup throws IllegalStateException if the id is absent or has another class, so a
        // layout missing a view makes construction fail.
        this.emptyCollapsedLayout = (FlexibleRelativeLayout) findRequiredView(this.emptySmallLayout, R.id.layoutEmptyCollapsed, FlexibleRelativeLayout.class);
        this.realCollapsedLayout = (FlexibleRelativeLayout) findRequiredView(this.realSmallLayout, R.id.layoutRealCollapsed, FlexibleRelativeLayout.class);
        this.roundedCollapsedLayout = (FlexibleRelativeLayout) findRequiredView(this.roundedSmallLayout, R.id.layoutRoundedCollapsed, FlexibleRelativeLayout.class);
        this.roundedNotifBack = findRequiredView(this.roundedSmallLayout, R.id.back2SmallRoundNotif, View.class);
        this.roundedMusicBack = findRequiredView(this.roundedSmallLayout, R.id.back3SmallRoundMusic, View.class);
        this.emptyIcon = (ImageView) findRequiredView(this.emptySmallLayout, R.id.collapsed_empty_iv, ImageView.class);
        this.emptyBack = (RoundedClipLayout) findRequiredView(this.emptySmallLayout, R.id.backParentEmptySmall, RoundedClipLayout.class);
        this.realIcon = (ImageView) findRequiredView(this.realSmallLayout, R.id.collapsed_real_iv, ImageView.class);
        this.smallScroller = (DynamicNotchScroller) findRequiredView(this.realSmallLayout, R.id.smallViewScroller, DynamicNotchScroller.class);
        // Runs last, so every field above is already set when the controller receives this
        // instance.
        new NotchController2(this, themedContext);
        
    }

    public static int indexOfExpandedLayout(View view) {
        // Views without an id cannot be ranked and get -1.
        if (view.getId() == View.NO_ID) return -1;
        String entryName;
        try {
            // An id with no resource entry name throws NotFoundException, which is also mapped to
            // -1.
            entryName = view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException ignored) {
            return -1;
        }
        // The bound 27 equals the length of expandedLayoutNames and must follow it if names are
        // added or removed; for example, an id named layoutMusic returns 9.
        for (int i = 0; i < 27; i++) {
            if (expandedLayoutNames[i].equals(entryName)) {
                return i;
            }
        }
        return -1;
    }

    public static View findRequiredView(View layout, int viewId, Class viewClass) {
        View view = layout.findViewById(viewId);
        // isInstance(null) is false, so an id not found in the layout throws just like a view of
        // the wrong class.
        if (!viewClass.isInstance(view)) {
            // The message is built from the numeric view id.
            throw new IllegalStateException(StringFormatter.format(viewId, "Missing original native view: "));
        }
        return (View) viewClass.cast(view);
    }

    

    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views with no params, such as roots inflated with a null parent, cannot be resized this
        // way.
        if (lp == null) throw new IllegalStateException("Original native child has no layout params");
        lp.width = width;
        lp.height = height;
        // setLayoutParams is needed even though lp was changed in place, so the view requests a
        // new layout.
        view.setLayoutParams(lp);
    }

    /** Inserts the page before the first child that comes later in {@link #expandedLayoutNames}. */
    public final void addExpandedPage(View page) {
        ViewParent parent = page.getParent();
        // A page already in the container is left where it is, so repeated calls never add it
        // twice.
        if (parent == this.expandedContainer) {
            return;
        }
        if (page.getParent() != null) {
            throw new IllegalStateException("Expanded page already belongs to another container");
        }
        // A page that is not listed gets -1, which puts it before the first listed child.
        int pageIndex = indexOfExpandedLayout(page);
        // Defaults to appending when no child ranks later than the page.
        int insertIndex = this.expandedContainer.getChildCount();
        for (int i = 0; i < this.expandedContainer.getChildCount(); i++) {
            int existingIndex = indexOfExpandedLayout(this.expandedContainer.getChildAt(i));
            // Example: page layoutMusic (9) with children ranked [1, 13] stops at i = 1 and goes
            // before layoutNotif. Unlisted children (-1) are skipped.
            if (existingIndex >= 0 && existingIndex > pageIndex) {
                insertIndex = i;
                break;
            }
        }
        try {
            this.expandedContainer.addView(page, insertIndex);
        } catch (RuntimeException ignored) {
            // If the indexed insert throws, the page is appended at the end instead.
            this.expandedContainer.addView(page);
        }
    }
}
