/*
 * Keeps a notification container's height in step with its content by recomputing it before each
 * draw. The pre-draw callback either picks a fixed dimension or measures the clicker row, the
 * expand line, the dots indicator and the gaps between them. It then writes the result into the
 * layout params and requests a layout. The attach-state callbacks move the pre-draw registration
 * to whichever ViewTreeObserver the view has now, and the toggle field limits how many frames in a
 * row a height change may cancel.
 */
package app.notch;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.telrevia.cook.R;

import java.lang.ref.WeakReference;

public final class LayoutHeightAdjuster implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    /**
     * Weak, so the listener never keeps the view alive; once the view is collected, the next
     * pre-draw unregisters the listener.
     */
    public final WeakReference viewRef;
    /**
     * The observer this listener was added to, or null; removal must go through the same instance
     * that was used for adding.
     */
    public ViewTreeObserver observer;
    /**
     * True right after a frame was cancelled for a height change; any pre-draw that applies no
     * change sets it back to false.
     */
    public boolean toggle;

    public LayoutHeightAdjuster(View view) {
        this.viewRef = new WeakReference(view);
    }

    /**
     * Returns false only to cancel a frame whose height it has just changed, and true otherwise.
     */
    @Override  // android.view.ViewTreeObserver$OnPreDrawListener
    public final boolean onPreDraw() {
        View view = (View)this.viewRef.get();
        if(view == null) {
            this.detachPreDrawListener();
            return true;
        }

        // A detached or hidden view, a width of one pixel or less, or an invisible window gives
        // nothing useful to measure, so the frame proceeds unchanged and the toggle is cleared.
        if(!view.isAttachedToWindow() || !view.isShown() || view.getWidth() <= 1 || view.getWindowVisibility() != View.VISIBLE) {
            this.toggle = false;
            return true;
        }

        int height;
        boolean isMultiLayout = "layoutNotif".equals(ViewUtils.getViewIdName(view));
        // For layoutNotif or layoutSingleNotif with the sensitive background absent or not
        // VISIBLE, the height is the fixed _180sdp dimension. While that background is visible,
        // and for any other id name, -1 sends the code into the measuring branch.
        if(isMultiLayout || "layoutSingleNotif".equals(ViewUtils.getViewIdName(view))) {
            View sensitiveBg = ViewUtils.findViewByName(view, "sensitiveNotifBgLayout");
            height = sensitiveBg == null || sensitiveBg.getVisibility() != View.VISIBLE ? view.getResources().getDimensionPixelSize(R.dimen._180sdp) : -1;
        }
        else {
            height = -1;
        }

        if(height <= 0) {
            int measured = -1;
            // A view whose id name is not layoutNotif is measured through the single-notification
            // names.
            boolean isMulti = "layoutNotif".equals(ViewUtils.getViewIdName(view));
            View sizeLayout = ViewUtils.findViewByName(view, (isMulti ? "notifSizeLayout" : "notifSingleSizeLayout"));
            if(sizeLayout != null && sizeLayout.isShown()) {
                // Nothing is measured while the size layout or one of its ancestors is faded out
                View ancestor = sizeLayout;
                // Walks up from the size layout while each view's alpha is above 0.01. Reaching a
                // parent that is not a View leaves ancestor null, so nothing on the chain is
                // faded; stopping at a near-transparent view leaves it non-null and skips
                // measuring.
                while(ancestor != null && ancestor.getAlpha() > 0.01f) {
                    ViewParent parent = ancestor.getParent();
                    if(parent instanceof View) {
                        ancestor = (View)parent;
                        continue;
                    }

                    ancestor = null;
                }

                if(ancestor == null) {
                    View sensitiveBg = ViewUtils.findViewByName(view, "sensitiveNotifBgLayout");
                    // A single notification whose sensitive background is shown is not measured,
                    // so height stays -1 and the params are left alone.
                    if(isMulti || sensitiveBg == null || !sensitiveBg.isShown()) {
                        View page = null;
                        if(isMulti) {
                            View pager = ViewUtils.findViewByName(view, "viewPagerNotification");
                            if(pager instanceof ViewGroup) {
                                // The pager is read by reflection: its current item, its adapter's
                                // item count, and its first child taken as the list of pages. The
                                // page is the child whose adapter position equals the current
                                // item; a reflective failure leaves page null and no height is
                                // applied.
                                int currentItem = ViewUtils.invokeIntGetter(pager, "getCurrentItem");
                                try {
                                    Object adapter = pager.getClass().getMethod("getAdapter").invoke(pager);
                                    if(currentItem >= 0 && currentItem < ViewUtils.invokeIntGetter(adapter, "getItemCount") && ((ViewGroup)pager).getChildCount() != 0 && ((ViewGroup)pager).getChildAt(0) instanceof ViewGroup) {
                                        ViewGroup recycler = (ViewGroup)((ViewGroup)pager).getChildAt(0);
                                        int index = 0;
                                        while(true) {
                                            if(index >= recycler.getChildCount()) {
                                                break;
                                            }

                                            View child = recycler.getChildAt(index);
                                            if(((Number)recycler.getClass().getMethod("getChildAdapterPosition", View.class).invoke(recycler, new Object[]{child})).intValue() == currentItem) {
                                                page = child;
                                                break;
                                            }

                                            ++index;
                                        }
                                    }
                                }
                                catch(ReflectiveOperationException ignored) {
                                }
                            }
                        }
                        else {
                            // In single mode the size layout itself serves as the page.
                            page = sizeLayout;
                        }

                        if(page != null) {
                            View clicker = ViewUtils.findViewByName(page, (isMulti ? "linMultiNotifClicker" : "linSingleNotifClicker"));
                            View expandLine = ViewUtils.findViewByName(page, (isMulti ? "relMultiNotifExpandLine" : "relSingleNotifExpandLine"));
                            if(clicker != null && expandLine != null && clicker.isShown()) {
                                int clickerGap = ViewUtils.measureGapBetween(clicker, view, true);
                                int expandLineGap = ViewUtils.measureGapBetween(expandLine, view, true);
                                int clickerInSizeGap = ViewUtils.measureGapBetween(clicker, sizeLayout, false);
                                int sizeLayoutGap = ViewUtils.measureGapBetween(sizeLayout, view, false);
                                // All four gaps must be non-negative, since a negative gap stops
                                // the measurement. The first two gaps are subtracted from the view
                                // width to get the width each row may use.
                                if(clickerGap >= 0 && expandLineGap >= 0 && clickerInSizeGap >= 0 && sizeLayoutGap >= 0) {
                                    int clickerHeight = ViewUtils.measureHeight(clicker, view.getWidth() - clickerGap, false);
                                    int expandLineHeight = ViewUtils.measureHeight(expandLine, view.getWidth() - expandLineGap, true);
                                    if(clickerHeight > 0 && expandLineHeight >= 0) {
                                        // A GONE expand line adds no margin.
                                        int expandLineMargin = expandLine.getVisibility() == View.GONE ? 0 : ViewUtils.getMarginSum(expandLine, false);
                                        View dotsIndicator = isMulti ? ViewUtils.findViewByName(sizeLayout, "dotsIndicator") : null;
                                        int dotsHeight;
                                        if(dotsIndicator != null && dotsIndicator.getVisibility() != View.GONE) {
                                            int dotsMargin = 0;
                                            ViewGroup.LayoutParams dotsParams = dotsIndicator.getLayoutParams();
                                            if(dotsParams instanceof ViewGroup.MarginLayoutParams) {
                                                // Negative bottom margins are clamped to 0.
                                                dotsMargin = Math.max(0, ((ViewGroup.MarginLayoutParams)dotsParams).bottomMargin);
                                            }

                                            // The width is at least 2, so the indicator is never
                                            // measured against a zero width.
                                            dotsHeight = ViewUtils.measureHeight(dotsIndicator, Math.max(2, dotsIndicator.getWidth()), false) + dotsMargin;
                                        }
                                        else {
                                            dotsHeight = 0;
                                        }

                                        long total = ((long)clickerHeight) + ((long)clickerInSizeGap) + ((long)expandLineHeight) + ((long)Math.max(expandLineMargin, dotsHeight)) + ((long)sizeLayoutGap);
                                        if(total > 0L && total < 0x7FFFFFFFL) {
                                            measured = (int)total;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            height = measured;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The params are written only when the height is known and actually differs, so repeated
        // pre-draws do not keep requesting layouts.
        if(height > 0 && layoutParams != null && layoutParams.height != height) {
            layoutParams.height = height;
            view.requestLayout();
            // Returns the old toggle and flips it, so at most one frame in a row is dropped.
            // Example: with toggle false a change returns false, cancelling the frame, and sets
            // toggle true; if the next pre-draw changes the height again, it returns true and
            // clears toggle.
            boolean wasToggled = this.toggle;
            this.toggle = !this.toggle;
            return wasToggled;
        }

        this.toggle = false;
        return true;
    }

    @Override  // android.view.View$OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        // Any earlier registration is dropped first, because the observer can differ from one
        // attachment to the next; the new one is added only while it is alive.
        this.detachPreDrawListener();
        this.observer = view.getViewTreeObserver();
        if(this.observer.isAlive()) {
            this.observer.addOnPreDrawListener(this);
        }
    }

    @Override  // android.view.View$OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        this.detachPreDrawListener();
    }

    /**
     * The field is cleared even when the old observer is no longer alive, so a repeated detach
     * does nothing.
     */
    public final void detachPreDrawListener() {
        if(this.observer != null && this.observer.isAlive()) {
            this.observer.removeOnPreDrawListener(this);
        }

        this.observer = null;
    }
}
