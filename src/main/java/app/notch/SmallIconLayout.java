/*
 * Sizes the left and right icon containers and their icons in the small notch layout, and keeps
 * them in step with two SharedPreferences files. The constructor must run on the main thread. It
 * picks view ids by downloadSource, fails fast if any view is missing and applies the initial
 * size. For source 2 it also records original radii and text size, computes an app-icon margin and
 * creates a CountDisplayController. While that controller is attached and showing,
 * refreshNotchHeight requests its layout instead of sizing directly. close unregisters listeners,
 * cancels the queued refresh and drops the view references, and it returns early when called
 * again.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.telrevia.cook.R;

/**
 * Controls the size and spacing of the small icon containers.
 */
public final class SmallIconLayout implements AutoCloseable {

    /**
     * Posts to the main looper; close removes refreshTask from it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TaskRunnable2 refreshTask = new TaskRunnable2(this, 2);
    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 26);
    public AccessibilityService service;
    public View leftContainer;
    public View appIconCard;
    public View leftCard;
    public View rightCard;
    public View rightContainer;
    public View notifIconLayout;
    public TextView countText;
    public SharedPreferences primaryPrefs;
    public SharedPreferences secondaryPrefs;
    public NotchInfo notchInfo;
    public CountDisplayController countController;
    /**
     * Start as NaN or -1, values that an applied measurement does not hold; NaN also compares
     * unequal to every float, itself included.
     */
    public float appliedTextSize = Float.NaN;
    public float appliedLeftRadius = Float.NaN;
    public float appliedRightRadius = Float.NaN;
    public float appliedAppIconRadius = Float.NaN;
    public int appliedSize = -1;
    public float originalLeftRadius;
    public float originalRightRadius;
    public float originalAppIconRadius;
    public float originalTextSize;
    public int scaledReferenceSize;
    public int appIconMargin;
    public ViewGroup.MarginLayoutParams originalAppIconParams;
    public ImageView[] iconViews;
    public volatile boolean closed;

    public SmallIconLayout(AccessibilityService service, NotchViews layoutHolder, NotchSettings prefs,
            NotchInfo geometry, int sizePx, int downloadSource) {
        checkMainThread();
        this.service = service;
        notchInfo = geometry;
        primaryPrefs = (SharedPreferences) prefs.primary;
        secondaryPrefs = (SharedPreferences) prefs.secondary;
        ImageView[] views;
        // Source 1 uses the download ids and one icon view; any other value uses the notification
        // ids and two icon views.
        if (downloadSource == 1) {
            leftContainer = layoutHolder.realSmallLayout.findViewById(R.id.relLeftSmallDownloadIcon);
            leftCard = layoutHolder.realSmallLayout.findViewById(R.id.cardLeftSmallDownloadIcon);
            rightContainer = layoutHolder.realSmallLayout.findViewById(R.id.relRightSmallProgress);
            rightCard = layoutHolder.realSmallLayout.findViewById(R.id.cardRightSmallDownload);
            views = new ImageView[]{
                    layoutHolder.realSmallLayout.findViewById(R.id.imgAppIconSmall)
            };
        } else {
            leftContainer = layoutHolder.realSmallLayout.findViewById(R.id.relLeftSmallIconParentNotif);
            leftCard = layoutHolder.realSmallLayout.findViewById(R.id.cardLeftSmallIconParentNotif);
            rightContainer = layoutHolder.realSmallLayout.findViewById(R.id.relRightSmallIconParentNotif);
            rightCard = layoutHolder.realSmallLayout.findViewById(R.id.cardRightSmallIconParentNotif);
            views = new ImageView[]{
                    layoutHolder.realSmallLayout.findViewById(R.id.imgLeftSmallIconNotif),
                    layoutHolder.realSmallLayout.findViewById(R.id.imgLargeImage)
            };
        }
        iconViews = views;
        // Missing ids throw IllegalStateException, with the source named through EnumNames.
        if (leftContainer == null || leftCard == null || rightContainer == null || rightCard == null) {
            throw new IllegalStateException(
                    "Missing original Small " + EnumNames.downloadSourceName(downloadSource) + " containers");
        }
        for (ImageView view : iconViews) {
            if (view == null) {
                throw new IllegalStateException(
                        "Missing original Small " + EnumNames.downloadSourceName(downloadSource) + " icon");
            }
        }
        // countController is still null in a new instance at this point, so the initial size is
        // always applied directly.
        CountDisplayController controller = countController;
        if (controller != null) {
            CountDisplayController.checkMainThread();
            if (controller.isAttachedAndShowing()) {
                controller.rootLayout.requestLayout();
            } else {
                applyIconSize(sizePx);
            }
        } else {
            applyIconSize(sizePx);
        }
        if (downloadSource == 2) {
            notifIconLayout = layoutHolder.realSmallLayout.findViewById(R.id.relNotifIconLayout);
            appIconCard = layoutHolder.realSmallLayout.findViewById(R.id.cardNotifAppIcon);
            countText = layoutHolder.realSmallLayout.findViewById(R.id.txtNumberNotifCollaps);
            // 111 is scaled by 1.45 on folded wide displays; (int) truncates 160.95 to 160.
            scaledReferenceSize = (int) (111.0f * (geometry.isFolded && geometry.isWide ? 1.45f : 1.0f));
            originalTextSize = countText.getTextSize();
            originalLeftRadius = ((CardView) leftCard).getRadius();
            originalRightRadius = ((CardView) rightCard).getRadius();
            originalAppIconRadius = ((CardView) appIconCard).getRadius();
            originalAppIconParams = new ViewGroup.MarginLayoutParams(
                    (ViewGroup.MarginLayoutParams) appIconCard.getLayoutParams());
            IntTriple sizes = CompatHelper.computeSizesForWidth(geometry.height);
            int far = service.getResources().getDimensionPixelSize(R.dimen._5sdp);
            int delta = service.getResources().getDimensionPixelSize(R.dimen._2sdp);
            int near = service.getResources().getDimensionPixelSize(R.dimen._3sdp);
            int xFloor = sizes.first;
            // ratio is (111 - first) / (third - first); with first 100 and third 122 it is 0.5.
            float ratio = (float) (111 - xFloor) / (sizes.third - xFloor);
            // The margin is far - round(ratio * delta), scaled by 1.45 when folded and wide, then
            // clamped to [near, far]; with far 10, delta 4 and near 6, a ratio of 0.5 gives 8, and
            // the folded wide case 11.6 rounds to 12 and clamps to 10.
            appIconMargin = Math.max(near, Math.min(far,
                    Math.round((far - Math.round(ratio * delta))
                            * (geometry.isFolded && geometry.isWide ? 1.45f : 1.0f))));
            // The controller is given this instance through CardSizeUpdater and a ValueConsumer2
            // tagged 5.
            countController = new CountDisplayController(service, layoutHolder, prefs, geometry,
                    new CardSizeUpdater(this),
                    new ValueConsumer2(this, 5));
        }
        // One listener serves both files, and close unregisters it from both.
        primaryPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
        secondaryPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    public void applyIconSize(int iconSize) {
        // _3sdp becomes the card's margin on every side inside its container.
        int padding = service.getResources().getDimensionPixelSize(R.dimen._3sdp);
        applyContainerLayout(leftContainer, leftCard, iconSize, padding);
        applyContainerLayout(rightContainer, rightCard, iconSize, padding);
        int margin = service.getResources().getDimensionPixelSize(R.dimen._4sdp);
        try {
            // The icon side is iconSize minus this margin, which defaults to _4sdp; size 90 with
            // margin 12 gives 78 px icons.
            margin = secondaryPrefs.getInt("key_notif_img_height", margin);
        } catch (Exception e) {
            // A stored value of another type keeps the default margin.
        }
        for (ImageView icon : iconViews) {
            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            lp.height = lp.width = iconSize - margin;
            icon.setLayoutParams(lp);
        }
    }

    @Override
    public void close() {
        checkMainThread();
        if (closed)
            return;
        CountDisplayController controller = countController;
        if (controller != null) {
            // The count controller is closed and dropped before the flag is set.
            controller.close();
            countController = null;
        }
        closed = true;
        primaryPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        secondaryPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        // Removing refreshTask keeps a queued refresh from running against the references nulled
        // below; refreshNotchHeight also returns once closed is set.
        handler.removeCallbacks(refreshTask);
        leftContainer = null;
        leftCard = null;
        rightContainer = null;
        rightCard = null;
        iconViews = null;
        primaryPrefs = null;
        secondaryPrefs = null;
        notchInfo = null;
        service = null;
        notifIconLayout = null;
        appIconCard = null;
        countText = null;
        originalAppIconParams = null;
    }

    /**
     * Reports whether anything changed and calls setLayoutParams, which requests a layout, only on
     * a real change.
     */
    public static boolean setViewSize(View view, int w, int h) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp.width == w && lp.height == h)
            return false;
        lp.width = w;
        lp.height = h;
        view.setLayoutParams(lp);
        return true;
    }

    /**
     * The card becomes a size-by-size square and rel gets padding on all four margins; the result
     * is true if either of them changed.
     */
    public static boolean applyContainerSize(View cardView, View rel, int size, int padding) {
        boolean changed = setViewSize(cardView, size, size);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rel.getLayoutParams();
        if (lp.leftMargin != padding || lp.rightMargin != padding || lp.topMargin != padding
                || lp.bottomMargin != padding) {
            lp.setMargins(padding, padding, padding, padding);
            rel.setLayoutParams(lp);
            changed = true;
        }
        return changed;
    }

    public void refreshNotchHeight() {
        checkMainThread();
        if (closed)
            return;
        // The default is 34 dp in pixels, so density 2.75 gives 93.5, rounded to 94; a stored
        // notchHeight replaces it, and folded wide displays scale 94 to 136.
        float barH = primaryPrefs.getInt("notchHeight",
                Math.round(service.getResources().getDisplayMetrics().density * 34.0f));
        NotchInfo info = notchInfo;
        int sizePx = Math.round(barH * (info.isFolded && info.isWide ? 1.45f : 1.0f));
        CountDisplayController layout = countController;
        if (layout != null) {
            CountDisplayController.checkMainThread();
            // While the count controller is showing, a layout request on its root takes the place
            // of direct sizing.
            if (layout.isAttachedAndShowing()) {
                layout.rootLayout.requestLayout();
                return;
            }
        }
        applyIconSize(sizePx);
    }

    public static void applyContainerLayout(View container, View card, int size, int padding) {
        ViewGroup.LayoutParams containerLp = container.getLayoutParams();
        ViewGroup.LayoutParams cardLp = card.getLayoutParams();
        // Layout params that are not margin params skip the whole update, margins included.
        if (!(containerLp instanceof ViewGroup.MarginLayoutParams)
                || !(cardLp instanceof ViewGroup.MarginLayoutParams))
            return;
        ViewGroup.MarginLayoutParams containerMlp = (ViewGroup.MarginLayoutParams) containerLp;
        ViewGroup.MarginLayoutParams cardMlp = (ViewGroup.MarginLayoutParams) cardLp;
        // Size 0 keeps the container's current width and height, but the margins are still
        // applied.
        if (size != 0) {
            containerMlp.width = size;
            containerMlp.height = size;
        }
        cardMlp.setMargins(padding, padding, padding, padding);
        containerMlp.setMarginStart(0);
        container.setLayoutParams(containerMlp);
        card.setLayoutParams(cardMlp);
    }

    public static void checkMainThread() {
        // Any thread whose looper is not the main looper gets an IllegalStateException.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Small icon layout requires the main thread");
    }

}
