/*
 * Sizes and places a location-name text view above an optional block (the parent of
 * `hoursWeatherFullView`) so that both fit the column's height. onMeasure picks the largest font
 * that fits using fitText, which binary-searches pixel sizes with trial StaticLayouts from
 * fitTextSize and caches its last answer. onLayout repeats the fit, then moves the text down past
 * display cutouts and the manual refresh button, after mapping both from screen space into local
 * coordinates. It then lays out the text and the block directly and stores the chosen top in
 * `cachedTop` for the next measure pass. The cached fields carry state between passes and are
 * reused only when their keys match.
 */
package cook.feature.weather.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.notch.CompatHelper2;
import app.notch.CookUtils;
import app.notch.LayoutSpec;

public final class CookWeatherSafeColumn extends LinearLayout {
    public TextView locationView;
    /**
     * Memo for the block's measured height, keyed by the block view and its available width;
     * reused only while that view has no pending layout.
     */
    public View cachedParent;
    /**
     * `cachedWidth`, `cachedHeight` and `cachedTop` record the column size and the obstacle-free
     * top found by the last onLayout.
     */
    public int cachedWidth;
    public int cachedHeight;
    public int cachedTop;
    /**
     * Last insets received, kept so that a relayout is requested only when they change.
     */
    public WindowInsets windowInsets;
    /**
     * `cachedText` through `cachedResult` form the memo key and value of fitText.
     */
    public String cachedText;
    public int cachedAvailWidth;
    public int cachedAvailHeight;
    public int cachedMaxSize;
    public int cachedMinSize;
    public int cachedHash;
    public LayoutSpec cachedResult;
    /**
     * Starts at -1 because availableWidth never returns a negative value, so the first measure can
     * never match a stale height.
     */
    public int cachedParentWidth = -1;
    public int cachedParentHeight;

    public CookWeatherSafeColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Found lazily and configured once. Autosizing is turned off and the line limit lifted so that
     * only fitText controls size and wrapping. Returns null when the id is absent, and callers
     * then bail out.
     */
    public final TextView getLocationView() {
        if (locationView == null) {
            locationView = findViewById(R.id.txtWeatherLocationName);
            if (locationView != null) {
                locationView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                locationView.setMaxLines(Integer.MAX_VALUE);
            }
        }
        return locationView;
    }

    /**
     * Space inside this column's horizontal padding and the view's left and right margins, clamped
     * at 0. The view must have MarginLayoutParams or the cast throws. Example: width 400, padding
     * 16+16 and margins 8+8 give 352.
     */
    public final int availableWidth(View view) {
        return Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                - ((MarginLayoutParams) view.getLayoutParams()).leftMargin
                - ((MarginLayoutParams) view.getLayoutParams()).rightMargin);
    }

    /**
     * Lays the text out at `fontSize` with the view's own paint, spacing, breaking and direction
     * settings. It fits only if the height including compound padding is within `heightPx`, every
     * character is placed, no line is ellipsized and no line exceeds the width by more than 1px.
     * The result carries the size, the measured height and the fit flag.
     */
    public static LayoutSpec fitTextSize(TextView view, String text, int widthPx, int heightPx, int fontSize) {
        int layoutWidth = widthPx - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        // With no room, the result reports no fit and a height clamped at 0, without building a
        // layout.
        if (layoutWidth <= 0 || heightPx <= 0) return new LayoutSpec(fontSize, Math.max(0, heightPx), false);

        TextPaint paint = new TextPaint(view.getPaint());
        paint.setTextSize(fontSize);
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), paint, layoutWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(view.getIncludeFontPadding())
                .setLineSpacing(view.getLineSpacingExtra(), view.getLineSpacingMultiplier())
                .setBreakStrategy(view.getBreakStrategy())
                .setHyphenationFrequency(view.getHyphenationFrequency());
        // Fallback line spacing is copied only from API 28 on, and text direction only from API 29
        // on, so that trial layouts match the view on those levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) CompatHelper2.setFallbackLineSpacing(builder, view.isFallbackLineSpacing());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) builder.setTextDirection(view.getTextDirectionHeuristic());
        StaticLayout layout = builder.build();
        int contentHeight = layout.getHeight() + view.getCompoundPaddingTop() + view.getCompoundPaddingBottom();
        // Checking the last line's end against the text length catches text the layout did not
        // place.
        boolean fits = contentHeight <= heightPx
                && layout.getLineEnd(layout.getLineCount() - 1) == text.length();
        for (int i = 0; i < layout.getLineCount(); i++) {
            fits &= layout.getEllipsisCount(i) == 0 && layout.getLineWidth(i) <= layoutWidth + 1f;
        }
        return new LayoutSpec(fontSize, contentHeight, fits);
    }

    public final LayoutSpec fitText(TextView view, int widthPx, int heightPx) {
        // `maxSize` comes from a dimension resource, at least 1px. `minSize` is 12dp in pixels,
        // clamped between 1 and `maxSize`. Example: density 2.0 gives 24px, but with `maxSize` 20
        // the minimum becomes 20.
        int maxSize = Math.max(1, getResources().getDimensionPixelSize(R.dimen._23ssp));
        int minSize = Math.min(maxSize, Math.max(1, Math.round(getResources()
                .getDisplayMetrics().density * 12f)));
        String text = view.getText().toString();
        // Hashes every attribute that changes text metrics, so a style change invalidates the
        // cache even when the text and box are unchanged.
        int hash = Objects.hash(view.getTypeface(), view.getLetterSpacing(), view.getTextScaleX(),
                view.getPaint().getFlags(), view.getTextLocales(), view.getBreakStrategy(),
                view.getHyphenationFrequency(), view.getLineSpacingExtra(), view.getLineSpacingMultiplier(),
                view.getIncludeFontPadding(), view.getLayoutDirection(), view.getTextDirection());
        // A cache hit requires all six keys to match; any change recomputes.
        if (cachedResult != null && widthPx == cachedAvailWidth && heightPx == cachedAvailHeight
                && maxSize == cachedMaxSize && minSize == cachedMinSize
                && hash == cachedHash && text.equals(cachedText)) return cachedResult;

        // If the largest size fits, it wins at once. Otherwise the minimum is tried, and if even
        // that fails, the non-fitting minimum-size result is returned for callers to test.
        LayoutSpec layout = fitTextSize(view, text, widthPx, heightPx, maxSize);
        if (!layout.expanded) {
            layout = fitTextSize(view, text, widthPx, heightPx, minSize);
            if (layout.expanded) {
                // Binary search for the largest size between min and max that still fits.
                int low = minSize;
                // The search starts one below `maxSize`, which already failed. Example: min 24,
                // max 46 tries 34 first, then moves up on a fit or down on a failure. `layout`
                // always keeps the last size that fitted, which relies on fit shrinking
                // monotonically as the size grows.
                int high = maxSize - 1;
                while (low <= high) {
                    // The unsigned shift halves the sum without sign trouble if it overflows.
                    int mid = (low + high) >>> 1;
                    LayoutSpec accepted = fitTextSize(view, text, widthPx, heightPx, mid);
                    if (accepted.expanded) {
                        low = mid + 1;
                        layout = accepted;
                    } else {
                        high = mid - 1;
                    }
                }
            }
        }
        // Both fitting and non-fitting results are cached.
        cachedText = text;
        cachedAvailWidth = widthPx;
        cachedAvailHeight = heightPx;
        cachedMaxSize = maxSize;
        cachedMinSize = minSize;
        cachedHash = hash;
        cachedResult = layout;
        return layout;
    }

    /**
     * Prefers the bounds from CookUtils. The fallback uses the on-screen location plus the
     * unscaled width and height, so it ignores any scaling.
     */
    public static RectF getScreenBounds(View view) {
        RectF bounds = new RectF();
        if (CookUtils.computeViewBoundsInRoot(view, bounds)) return bounds;

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        bounds.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return bounds;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // The window insets are compared with the last ones, and a layout is requested only on a
        // change, so repeated identical insets don't trigger relayouts.
        if (!insets.equals(windowInsets)) {
            windowInsets = insets;
            requestLayout();
        }
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fetched before super.onMeasure so that autosizing is off before the text view is first
        // measured.
        TextView view = getLocationView();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View parent = findViewById(R.id.hoursWeatherFullView);
        // The text view and the block's parent must both exist, and the parent's parent must be a
        // View; otherwise the plain LinearLayout measurement stands.
        if (view == null || parent == null || !(parent.getParent() instanceof View)) return;

        View grandparent = (View) parent.getParent();
        // The block counts only if neither it nor its child is GONE; otherwise it adds no height
        // and no gap.
        boolean occupied = parent.getVisibility() != GONE && grandparent.getVisibility() != GONE;
        int parentHeight = 0;
        if (occupied) {
            int parentAvailableWidth = availableWidth(grandparent);
            // Reuses the cached height for the same block at the same width with no pending
            // layout; otherwise it measures the block at that exact width with unbounded height.
            if (grandparent == cachedParent && parentAvailableWidth == cachedParentWidth
                    && !grandparent.isLayoutRequested()) {
                parentHeight = cachedParentHeight;
            } else {
                grandparent.measure(MeasureSpec.makeMeasureSpec(parentAvailableWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                cachedParent = grandparent;
                cachedParentWidth = parentAvailableWidth;
                parentHeight = cachedParentHeight = grandparent.getMeasuredHeight();
            }
        }

        // The gap between text and block is the text's bottom margin plus the block's top margin.
        int info = occupied
                ? ((MarginLayoutParams) view.getLayoutParams()).bottomMargin
                + ((MarginLayoutParams) grandparent.getLayoutParams()).topMargin
                : 0;
        int top = getPaddingTop() + ((MarginLayoutParams) view.getLayoutParams()).topMargin;
        // If the size is unchanged since the last onLayout, the text starts no higher than the
        // obstacle-free top found there, so measuring reserves the same shift.
        if (cachedWidth == getMeasuredWidth() && cachedHeight == getMeasuredHeight()) {
            top = Math.max(top, cachedTop);
        }
        // The bottom limit uses the block's bottom margin when the block is shown, and the text's
        // margin otherwise.
        int bottom = getMeasuredHeight() - getPaddingBottom()
                - ((MarginLayoutParams) (occupied ? grandparent.getLayoutParams() : view.getLayoutParams())).bottomMargin;
        int width = view.getMeasuredWidth();
        // Example: height 600, bottom padding 16 and margin 8 give a bottom of 576. With a top of
        // 24 and a block of 200, 352 remains, and a gap of 12 leaves 340 for the text.
        int maxHeight = bottom - top - parentHeight;

        LayoutSpec layout = fitText(view, width, maxHeight - info);
        // If the text can't fit with the gap, the fit is retried using the space without the gap.
        if (!layout.expanded && info > 0) {
            layout = fitText(view, view.getMeasuredWidth(), maxHeight);
        }
        // The size changes and the column re-measures only for a difference above 0.01px, which
        // avoids re-measure loops from float noise.
        if (Math.abs(view.getTextSize() - layout.start) > 0.01f) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, layout.start);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // Re-measures the block if its current size differs from the height used above or from its
        // available width.
        if (occupied && (grandparent.getMeasuredHeight() != parentHeight
                || grandparent.getMeasuredWidth() != availableWidth(grandparent))) {
            grandparent.measure(MeasureSpec.makeMeasureSpec(availableWidth(grandparent), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        TextView view = getLocationView();
        View parent = findViewById(R.id.hoursWeatherFullView);
        // Skipped until the text view has a height, and under the same view preconditions as
        // onMeasure.
        if (view == null || view.getHeight() <= 0 || parent == null || !(parent.getParent() instanceof View)) return;

        View grandparent = (View) parent.getParent();
        boolean occupied = parent.getVisibility() != GONE && grandparent.getVisibility() != GONE;
        int parentHeight = occupied ? grandparent.getHeight() : 0;
        RectF screen = getScreenBounds(this);
        // A zero-size screen rectangle would make the scale ratios below divide by zero.
        if (screen.width() <= 0f || screen.height() <= 0f) return;

        // Ratios from local to screen size, used to map screen-space obstacles back into local
        // units; both are 1 when nothing is scaled.
        float scaleX = screen.width() / getWidth();
        float scaleY = screen.height() / getHeight();
        int fixedHeight = getPaddingTop() + ((MarginLayoutParams) view.getLayoutParams()).topMargin;
        int blockSpacing = occupied
                ? Math.max(0, ((MarginLayoutParams) view.getLayoutParams()).bottomMargin
                + ((MarginLayoutParams) grandparent.getLayoutParams()).topMargin)
                : 0;
        int lowerSpacing = getHeight() - getPaddingBottom()
                - ((MarginLayoutParams) (occupied ? grandparent.getLayoutParams() : view.getLayoutParams())).bottomMargin;
        List<RectF> blockers = new ArrayList<>();
        // Cutout rectangles are read only on API 29 and above, and only when a display and a
        // cutout are present.
        List<Rect> cutouts = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? (getDisplay() == null
                || getDisplay().getCutout() == null ? Collections.emptyList() : getDisplay().getCutout().getBoundingRects())
                : Collections.emptyList();
        for (Rect cutout : cutouts) blockers.add(new RectF(cutout));

        View manualRefresh = getRootView().findViewById(R.id.imgManualRefresh);
        View weatherLayout = getRootView().findViewById(R.id.visibleWeatherLayout);
        // The refresh obstacle is the top-right corner of `visibleWeatherLayout`, sized by the
        // refresh button's parent and scaled like that layout.
        if (manualRefresh != null && manualRefresh.getVisibility() == VISIBLE
                && manualRefresh.getMeasuredWidth() > 0 && weatherLayout != null && weatherLayout.getWidth() > 0
                && manualRefresh.getParent() instanceof View) {
            View refreshParent = (View) manualRefresh.getParent();
            RectF bounds = getScreenBounds(weatherLayout);
            float refreshScaleX = bounds.width() / weatherLayout.getWidth();
            float refreshScaleY = bounds.height() / weatherLayout.getHeight();
            blockers.add(new RectF(bounds.right - refreshParent.getMeasuredWidth() * refreshScaleX, bounds.top,
                    bounds.right, bounds.top + refreshParent.getMeasuredHeight() * refreshScaleY));
        }

        List<RectF> collisions = new ArrayList<>();
        for (RectF bounds : blockers) {
            // Converts screen coordinates to local ones. Example: column at screen top 100 with
            // scale 1, cutout (300,0,400,80) becomes (300,-100,400,-20), above any block at y≥0.
            collisions.add(new RectF((bounds.left - screen.left) / scaleX, (bounds.top - screen.top) / scaleY,
                    (bounds.right - screen.left) / scaleX, (bounds.bottom - screen.top) / scaleY));
        }

        // Move the text block down until it no longer overlaps a cutout or the refresh button.
        int freeTop = fixedHeight;
        int solvedTop = fixedHeight;
        LayoutSpec layout = null;
        int maxHeight = 0;
        int attempts = 0;
        // Each pass moves the top below at least one more obstacle, so the count of obstacles plus
        // two passes is enough.
        while (attempts <= collisions.size() + 1) {
            int fullHeight = lowerSpacing - freeTop - parentHeight;
            maxHeight = fullHeight - blockSpacing;
            layout = fitText(view, view.getWidth(), maxHeight);
            if (!layout.expanded && blockSpacing > 0) {
                layout = fitText(view, view.getWidth(), fullHeight);
                blockSpacing = 0;
                maxHeight = fullHeight;
            }
            // If the text fits in no space, the method returns, leaving the superclass positions
            // and the earlier `cachedTop`.
            if (!layout.expanded) return;

            int blockHeight = layout.end + blockSpacing + parentHeight;
            if (occupied) {
                // With a block shown, text and block are centered between the fixed top and the
                // bottom limit, but never above `freeTop`. Example: limit 576, top 24, block
                // height 300 gives 24+126 = 150.
                int positionHeight = lowerSpacing - fixedHeight - blockHeight;
                solvedTop = Math.max(freeTop, fixedHeight + Math.max(0, positionHeight / 2));
            } else {
                solvedTop = freeTop;
            }
            RectF block = new RectF(view.getLeft(), solvedTop, Math.max(view.getRight(), grandparent.getRight()),
                    solvedTop + blockHeight);
            int nextTop = freeTop;
            for (RectF collision : collisions) {
                if (RectF.intersects(block, collision)) {
                    // The next top is 2px below the lowest intersecting obstacle, rounded up.
                    nextTop = Math.max(nextTop, (int) Math.ceil(collision.bottom) + 2);
                }
            }
            // If no obstacle pushed the top down, the placement is final.
            if (nextTop == freeTop) break;
            attempts++;
            freeTop = nextTop;
        }
        cachedWidth = getWidth();
        cachedHeight = getHeight();
        cachedTop = freeTop;

        if (Math.abs(view.getTextSize() - layout.start) > 0.01f) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, layout.start);
        }
        // The text is measured at its current width and at most the space found, so its height
        // matches the chosen size.
        view.measure(MeasureSpec.makeMeasureSpec(view.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
        int textBottom = solvedTop + view.getMeasuredHeight();
        // If text, gap and block together would pass the bottom limit, the manual placement is
        // abandoned.
        if (textBottom + blockSpacing + parentHeight > lowerSpacing) return;

        // Overrides the superclass positions and places the block directly below the text, with
        // the gap between them.
        view.layout(view.getLeft(), solvedTop, view.getRight(), textBottom);
        if (parentHeight > 0) {
            grandparent.layout(grandparent.getLeft(), view.getBottom() + blockSpacing, grandparent.getRight(),
                    view.getBottom() + blockSpacing + parentHeight);
        }

        if (view.getText().length() != 0) {
            Layout textLayout = view.getLayout();
            if (textLayout != null && textLayout.getLineCount() != 0) {
                int layoutWidth = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
                int layoutHeight = view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
                boolean visible = textLayout.getLineEnd(textLayout.getLineCount() - 1) >= view.getText().length()
                        && textLayout.getHeight() <= layoutHeight
                        && textLayout.getLineBottom(textLayout.getLineCount() - 1) <= layoutHeight;
                for (int i = 0; visible && i < textLayout.getLineCount(); i++) {
                    visible &= textLayout.getEllipsisCount(i) <= 0
                            && !(textLayout.getLineWidth(i) > layoutWidth + 1f);
                }
            }
        }

        RectF occupiedRect = new RectF(view.getLeft(), view.getTop(),
                Math.max(view.getRight(), grandparent.getRight()),
                parentHeight == 0 ? view.getBottom() : grandparent.getBottom());
        for (RectF collision : collisions) {
            RectF.intersects(occupiedRect, collision);
        }
    }
}
