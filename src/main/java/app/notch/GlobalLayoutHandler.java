/*
 * Reacts to each global layout pass for one of five target kinds. Kind 0 opens a spinner's popup.
 * Kinds 1, 2 and the default show popups again over a visible anchor, or dismiss them. Kind 3
 * decides on which screen edges a navigation view draws its inset foregrounds. Each case casts
 * target to its own type, so a mismatched pair throws ClassCastException.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zentenix.notchscreenview.customthemeviews.MyThemeNavigationView;

import java.util.ArrayList;

// Global layout callback shared by several views; kind selects the target type.
public final class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Values 0 to 3 pick a case. Any other value runs the default case, which expects a
     * LayoutTracker.
     */
    public final int kind;
    public final Object target;

    public GlobalLayoutHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.kind) {
            case 0: {
                AppCompatSpinner spinner = (AppCompatSpinner) this.target;
                // The popup is shown at most once here. The listener then removes itself, so this
                // kind fires only once. performClick shows the popup only when it is not showing.
                spinner.performClick();
                ViewTreeObserver vto = spinner.getViewTreeObserver();
                if (vto != null) {
                    vto.removeOnGlobalLayoutListener(this);
                    return;
                } else {
                    return;
                }
            }
            case 1: {
                DropdownPopup popup = (DropdownPopup) this.target;
                View anchor = popup.ownerView;
                // getGlobalVisibleRect also writes the anchor's visible area into
                // popup.visibleRect before the popup is resized and shown. A detached or fully
                // clipped anchor dismisses the popup instead.
                if (anchor.isAttachedToWindow() && anchor.getGlobalVisibleRect(popup.visibleRect)) {
                    popup.updateContentWidth();
                    popup.show();
                } else {
                    popup.dismiss();
                }
                return;
            }
            case 2: {
                LayoutListenerHolder holder = (LayoutListenerHolder) this.target;
                if (holder.isShowing()) {
                    ArrayList<TripleHolder> entries = holder.showingMenus;
                    // Only the first entry's modal flag is checked. When it is modal, or there are
                    // no entries, nothing is shown again.
                    if (entries.size() > 0 && !entries.get(0).source.modal) {
                        View anchor = holder.shownAnchorView;
                        if (anchor != null && anchor.isShown()) {
                            int size = entries.size();
                            int index = 0;
                            // The size is read once, and show is called on each entry from first
                            // to last.
                            while (index < size) {
                                TripleHolder entry = entries.get(index);
                                index++;
                                entry.source.show();
                            }
                        } else {
                            holder.dismiss();
                        }
                        return;
                    } else {
                        return;
                    }
                }
                return;
            }
            case 3: {
                MyThemeNavigationView navView = (MyThemeNavigationView) this.target;
                int[] loc = new int[2];
                navView.getLocationOnScreen(loc);
                // A y of 0 means the view's top is at the screen top.
                boolean inTopPosition = loc[1] == 0;
                // The library keeps its menu presenter private, so the same update goes through the
                // view's public parts: the header count, the menu list (its first child) and the
                // top system inset (the presenter's default top padding).
                if (navView.behindStatusBar != inTopPosition) {
                    navView.behindStatusBar = inTopPosition;
                    int topPad;
                    // With headers present, or when not behind the status bar, the top padding is
                    // reset to 0.
                    if (navView.getHeaderCount() <= 0 && navView.behindStatusBar) {
                        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(navView);
                        topPad = insets == null ? 0 : insets.getSystemWindowInsetTop();
                    } else {
                        topPad = 0;
                    }
                    View menuView = navView.getChildAt(0);
                    // Only the top padding changes: left and right are set to 0 and the bottom
                    // keeps its value.
                    menuView.setPadding(0, topPad, 0, menuView.getPaddingBottom());
                }
                navView.setDrawTopInsetForeground(inTopPosition && navView.isTopInsetScrimEnabled());
                // The left edge counts when x is 0, or when x equals minus the width, so the view
                // lies just off the left side.
                boolean inLeftPosition = loc[0] == 0 || navView.getWidth() + loc[0] == 0;
                navView.setDrawLeftInsetForeground(inLeftPosition);
                Context context = navView.getContext();
                Activity activity;
                // Walk the context wrappers up to the hosting activity, if any.
                while (true) {
                    if (!(context instanceof ContextWrapper)) {
                        activity = null;
                        break;
                    }
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (activity != null) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    int displayLevel = DisplayHelper.level;
                    WindowManager windowManager = (WindowManager) activity.getSystemService("window");
                    Rect bounds;
                    // From API 30 the bounds come from the current window metrics. Older versions
                    // use the display's real size as a rectangle anchored at 0, 0.
                    if (sdkInt >= 30) {
                        bounds = windowManager.getCurrentWindowMetrics().getBounds();
                    } else {
                        Display display = windowManager.getDefaultDisplay();
                        Point point = new Point();
                        display.getRealSize(point);
                        bounds = new Rect();
                        bounds.right = point.x;
                        bounds.bottom = point.y;
                    }
                    // Example: bounds height 2400, view height 2000 and y 400 put the view's
                    // bottom on the screen's bottom edge.
                    boolean inBottomPosition = bounds.height() - navView.getHeight() == loc[1];
                    // A fully transparent navigation bar color turns the bottom foreground off.
                    boolean isEnabled = Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
                    navView.setDrawBottomInsetForeground(inBottomPosition && isEnabled && navView.isBottomInsetScrimEnabled());
                    // The right edge counts when x equals the screen width, just off the right
                    // side, or when the view's right edge meets it.
                    boolean inRightPosition = (bounds.width() == loc[0] || bounds.width() - navView.getWidth() == loc[0]) ? true : false;
                    navView.setDrawRightInsetForeground(inRightPosition);
                }
                return;
            }
            default: {
                LayoutTracker tracker = (LayoutTracker) this.target;
                if (tracker.isShowing()) {
                    DropdownPopup popup = tracker.popup;
                    // Modal popups are left alone. Otherwise the popup is shown again over a shown
                    // anchor, or dismissed when the anchor is gone or hidden.
                    if (!popup.modal) {
                        View anchor = tracker.shownAnchorView;
                        if (anchor != null && anchor.isShown()) {
                            popup.show();
                        } else {
                            tracker.dismiss();
                        }
                        return;
                    } else {
                        return;
                    }
                }
                return;
            }
        }
    }
}
