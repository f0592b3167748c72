/*
 * Hosts a vertical ViewPager2 of clock faces and pushes shared settings into each face that is
 * currently held. The constructor reads four dimension resource ids from attributes, then builds
 * and tunes the pager, attaches an adapter created around this view, and opens on page 1 without
 * animation. refreshVisibility, applyColors and setTheUnfoldChanger each walk the holders list and
 * skip holders whose content is null. firstColor, secondColor and unfolded keep the last values
 * they were given.
 */
package com.zentenix.notchscreenview.customClockViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Iterator;

import app.notch.CapsuleTextListener;
import app.notch.ClockFaceView;
import app.notch.ClockFaceAdapter;
import app.notch.ClockFaceHolder;
import app.notch.ClockListenerSetter;
import app.notch.ContextHelper;
import app.notch.PageChangeCallback;

public final class AnalogClock
extends FrameLayout
{
    /**
     * These are dimension resource ids, not pixels, and each falls back to the named _sdp resource
     * when the attribute is absent.
     */
    public final int simpleSize;
    public final int ticsSize;
    public final int ringWidth;
    public final int calenderBase;
    public int selectedPage;
    public boolean alwaysVisible;
    public final ViewPager2 viewPager;
    public final ClockFaceAdapter adapter;
    public final ArrayList holders;
    public int firstColor;
    public int secondColor;
    public boolean unfolded;
    public CapsuleTextListener pageListener;
    public ClockListenerSetter callback;

    public AnalogClock(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);

        this.holders = new ArrayList();
        this.firstColor = Color.WHITE;
        this.secondColor = Color.BLACK;
        this.unfolded = true;

        this.simpleSize = ContextHelper.getDimenAttr(context, attrs, "simpleClockSize", ContextHelper.getResId(context, "dimen", "_14sdp"));
        this.ticsSize = ContextHelper.getDimenAttr(context, attrs, "ringClockTics", ContextHelper.getResId(context, "dimen", "_5sdp"));
        this.ringWidth = ContextHelper.getDimenAttr(context, attrs, "digitalClockRingWidth", ContextHelper.getResId(context, "dimen", "_6sdp"));
        this.calenderBase = ContextHelper.getDimenAttr(context, attrs, "calenderClockBase", ContextHelper.getResId(context, "dimen", "_6sdp"));

        this.viewPager = new ViewPager2(context);
        this.viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // One page on each side stays laid out, so its neighbours are ready when the user swipes.
        this.viewPager.setOffscreenPageLimit(1);

        // ViewPager2 keeps its pages in an inner RecyclerView that is its first child, and this
        // cast relies on that.
        RecyclerView rv = (RecyclerView) this.viewPager.getChildAt(0);
        rv.setHasFixedSize(true);
        rv.setItemViewCacheSize(3);
        // 2 is View.OVER_SCROLL_NEVER, which removes the edge glow at the first and last page.
        rv.setOverScrollMode(2);
        rv.setNestedScrollingEnabled(true);

        this.adapter = new ClockFaceAdapter(this);
        this.viewPager.setAdapter(this.adapter);
        this.addView(this.viewPager);
        // Called after setAdapter, so the pager has items and jumps straight to page 1 with no
        // scroll animation.
        this.viewPager.setCurrentItem(1, false);
        this.viewPager.registerOnPageChangeCallback(new PageChangeCallback(this, 0));
    }

    // A face is visible only while its holder is active and it is on the selected page (or all pages are shown).
    public static void refreshVisibility(AnalogClock clock) {
        Iterator iterator = clock.holders.iterator();
        while (iterator.hasNext()) {
            ClockFaceHolder holder = (ClockFaceHolder) iterator.next();
            ClockFaceView face = holder.content;
            if (face != null) {
                // For example, with selectedPage 2 and alwaysVisible false, only an attached
                // holder of variant 2 becomes active. apply() runs for every face, so faces that
                // lose selection are updated too.
                face.active = holder.attached && (clock.alwaysVisible || holder.variant == clock.selectedPage);
                face.apply();
            }
        }
    }

    /**
     * Stores the pair in the public fields, then recolours each face already held.
     */
    public final void applyColors(int first, int second) {
        firstColor = first;
        secondColor = second;
        Iterator it = holders.iterator();
        while (it.hasNext()) {
            ClockFaceView face = ((ClockFaceHolder) it.next()).content;
            if (face != null) {
                face.setColors(firstColor, secondColor);
            }
        }
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    /**
     * Stores the fold state and passes it to setRunning on each held face that has content.
     */
    public void setTheUnfoldChanger(boolean unfolded) {
        this.unfolded = unfolded;
        Iterator it = holders.iterator();
        while (it.hasNext()) {
            ClockFaceView face = ((ClockFaceHolder) it.next()).content;
            if (face != null) {
                face.setRunning(this.unfolded);
            }
        }
    }
}
