/*
 * Hosts a horizontal ViewPager2 of digital clock pages and holds the text sizes, fonts and colour
 * they use. The constructor reads a big and a small size resource and turns them into three pixel
 * sizes. It then builds the pager and opens on page 1 without animation. setClockColor and
 * setTheUnfoldChanger change this shared state and then notify the adapter that positions 0 to 2
 * changed, so those pages are rebound.
 */
package com.zentenix.notchscreenview.customClockViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.notch.CapsuleTextListener;
import app.notch.EventListener;
import app.notch.ClockPageAdapter;
import app.notch.ContextHelper;
import app.notch.PageChangeCallback;

public final class DigitalClock
extends FrameLayout
{
    public final int bigSize;
    public final int smallSize;
    public int selectedIndex;
    public final ViewPager2 viewPager;
    public final ClockPageAdapter adapter;
    public final Typeface[] typefaces;
    public int clockColor;
    public boolean unfolded;
    public CapsuleTextListener listener;
    public int[] sizes;
    public EventListener callback;

    public DigitalClock(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);

        // Sized to match the four names in fontNames.
        this.typefaces = new Typeface[4];
        // -1 is opaque white as an ARGB int.
        this.clockColor = -1;
        this.bigSize = ContextHelper.getDimenAttr(context, attrs, "clockBigSize", ContextHelper.getResId(context, "dimen", "_75sdp"));
        // With no clockSmallSize attribute, the small size equals the big one, so all three
        // computed sizes are the same.
        this.smallSize = ContextHelper.getDimenAttr(context, attrs, "clockSmallSize", this.bigSize);

        this.updateSizes();

        this.viewPager = new ViewPager2(context);
        this.viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Nested scrolling is off here, unlike the analog pager.
        this.viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        this.viewPager.setOffscreenPageLimit(1);

        RecyclerView rv = (RecyclerView) this.viewPager.getChildAt(0);
        rv.setHasFixedSize(true);
        rv.setOverScrollMode(2);
        rv.setNestedScrollingEnabled(false);

        this.adapter = new ClockPageAdapter(this);
        this.viewPager.setAdapter(this.adapter);
        this.addView(this.viewPager);
        this.viewPager.setCurrentItem(1, false);
        this.viewPager.registerOnPageChangeCallback(new PageChangeCallback(this, 4));
    }

    // Big, middle (average) and small text sizes in pixels.
    public final void updateSizes() {
        int[] newSizes = new int[3];
        // Example: if big resolves to 200 px and small to 100 px, sizes becomes [200, 150, 100].
        // Each value is truncated toward zero.
        float bigPx = getResources().getDimension(this.bigSize) * 1.0F;
        float smallPx = getResources().getDimension(this.smallSize) * 1.0F;

        newSizes[0] = (int) bigPx;
        newSizes[1] = (int) ((bigPx + smallPx) / 2.0F);
        newSizes[2] = (int) smallPx;
        this.sizes = newSizes;
    }

    public void setClockColor(int color) {
        // The early return skips the rebind when the colour is unchanged.
        if (this.clockColor == color) return;
        this.clockColor = color;
        // Only positions 0 to 2 are notified. Any page past index 2 keeps its old binding.
        this.adapter.notifyItemRangeChanged(0, 3);
    }

    public void setTheUnfoldChanger(boolean unfolded) {
        // The flag is not read. Sizes are recomputed from the same resource ids, whose values
        // follow the current configuration, and then the pages are rebound.
        updateSizes();
        this.adapter.notifyItemRangeChanged(0, 3);
    }

    public static final String[] fontNames = new String[]{
            "elma_sansa", "bruno_ace_sc",
            "major_mono_regular", "poiret_one"
    };
}
