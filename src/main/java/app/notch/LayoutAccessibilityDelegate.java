/*
 * Accessibility delegate with two behaviours chosen by mode. Mode 0 wraps a DrawerLayout: it
 * consumes window-state events, reports the layout's class name, copies node data from a fresh
 * node and keeps the layout unfocusable. Mode 1 wraps a RecyclerAccessibilityDelegate: each call
 * looks up a per-view AccessibilityDelegateWrapper in a WeakHashMap and forwards to it, falling
 * back to the original delegate or the superclass. The target and helper fields change type with
 * mode, so every method casts them according to mode.
 */
package app.notch;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class LayoutAccessibilityDelegate extends AccessibilityDelegateWrapper {
    /**
     * 0 for the drawer form, 1 for the recycler form; the constructors set no other value, so each
     * switch's default branch handles the other form.
     */
    public final int mode;
    /**
     * A DrawerLayout in mode 0, or in mode 1 a WeakHashMap from View to wrapper whose weak keys
     * let entries vanish once a view is no longer referenced.
     */
    public final Object target;
    /**
     * A scratch Rect reused for screen bounds in mode 0, or the RecyclerAccessibilityDelegate in
     * mode 1.
     */
    public final Object helper;

    public LayoutAccessibilityDelegate(DrawerLayout drawerLayout) {
        this.mode = 0;
        this.target = drawerLayout;
        this.helper = new Rect();
    }

    public LayoutAccessibilityDelegate(RecyclerAccessibilityDelegate recyclerAccessibilityDelegate) {
        super();
        this.mode = 1;
        this.target = new WeakHashMap();
        this.helper = recyclerAccessibilityDelegate;
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        View.AccessibilityDelegate accessibilityDelegate = originalDelegate;
        Object obj = this.target;
        switch (this.mode) {
            case 0:
                // 32 is the window-state-changed event type; it is reported as handled by
                // returning true, without reaching the original delegate's dispatch.
                if (accessibilityEvent.getEventType() == 32) {
                    accessibilityEvent.getText();
                    DrawerLayout drawerLayout = (DrawerLayout) obj;
                    View f = drawerLayout.f();
                    if (f != null) {
                        int hCL = drawerLayout.h(f);
                        drawerLayout.getClass();
                        WeakHashMap weakHashMap = ViewTagCache.tags;
                        Gravity.getAbsoluteGravity(hCL, drawerLayout.getLayoutDirection());
                    }
                    return true;
                }
                return accessibilityDelegate.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
            default:
                // A per-view wrapper wins; views without one use the original delegate.
                AccessibilityDelegateWrapper accessibilityDelegateWrapper = (AccessibilityDelegateWrapper) ((WeakHashMap) obj).get(view);
                return accessibilityDelegateWrapper != null ? accessibilityDelegateWrapper.dispatchPopulateAccessibilityEvent(view, accessibilityEvent) : accessibilityDelegate.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
        }
    }

    @Override
    public NotifController getAccessibilityNodeProvider(View view) {
        switch (this.mode) {
            case 1:
                AccessibilityDelegateWrapper accessibilityDelegateWrapper = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                // Only mode 1 can redirect the node provider; mode 0 always uses the superclass.
                return accessibilityDelegateWrapper != null ? accessibilityDelegateWrapper.getAccessibilityNodeProvider(view) : super.getAccessibilityNodeProvider(view);
            default:
                return super.getAccessibilityNodeProvider(view);
        }
    }

    @Override
    public final void onPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mode) {
            case 0:
                super.onPopulateAccessibilityEvent(view, accessibilityEvent);
                // The class name is overwritten after the superclass populates the event, so the
                // event reports the drawer's class.
                accessibilityEvent.setClassName(DrawerLayout.class.getName());
                return;
            default:
                AccessibilityDelegateWrapper accessibilityDelegateWrapper = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                if (accessibilityDelegateWrapper != null) {
                    accessibilityDelegateWrapper.onPopulateAccessibilityEvent(view, accessibilityEvent);
                    return;
                } else {
                    super.onPopulateAccessibilityEvent(view, accessibilityEvent);
                    return;
                }
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, NodeInfoCompat nodeInfoCompat) {
        View.AccessibilityDelegate accessibilityDelegate = originalDelegate;
        Object obj = this.helper;
        switch (this.mode) {
            case 0:
                // When DrawerLayout.K is true, the original delegate fills the real node directly
                // and the copying branch is skipped.
                if (DrawerLayout.K) {
                    accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat.info);
                } else {
                    // The original delegate fills a copy, and selected properties are then copied
                    // onto the real node, so anything not copied below is left out.
                    AccessibilityNodeInfo obtain = AccessibilityNodeInfo.obtain(nodeInfoCompat.info);
                    accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, obtain);
                    // -1 marks the node as describing the view itself rather than a virtual child.
                    nodeInfoCompat.virtualDescendantId = -1;
                    AccessibilityNodeInfo accessibilityNodeInfo = nodeInfoCompat.info;
                    accessibilityNodeInfo.setSource(view);
                    WeakHashMap weakHashMap = ViewTagCache.tags;
                    ViewParent parentForAccessibility = view.getParentForAccessibility();
                    if (parentForAccessibility instanceof View) {
                        accessibilityNodeInfo.setParent((View) parentForAccessibility);
                    }
                    Rect rect = (Rect) obj;
                    // The shared Rect only carries the bounds from the copy to the real node
                    // within this call.
                    obtain.getBoundsInScreen(rect);
                    accessibilityNodeInfo.setBoundsInScreen(rect);
                    accessibilityNodeInfo.setVisibleToUser(obtain.isVisibleToUser());
                    accessibilityNodeInfo.setPackageName(obtain.getPackageName());
                    nodeInfoCompat.setClassName(obtain.getClassName());
                    accessibilityNodeInfo.setContentDescription(obtain.getContentDescription());
                    accessibilityNodeInfo.setEnabled(obtain.isEnabled());
                    accessibilityNodeInfo.setFocused(obtain.isFocused());
                    accessibilityNodeInfo.setAccessibilityFocused(obtain.isAccessibilityFocused());
                    accessibilityNodeInfo.setSelected(obtain.isSelected());
                    nodeInfoCompat.addAction(obtain.getActions());
                    // Requires the view to be a ViewGroup; any other view makes this cast throw
                    // ClassCastException.
                    ViewGroup viewGroup = (ViewGroup) view;
                    int childCount = viewGroup.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childAt = viewGroup.getChildAt(i);
                        // Only children that pass DrawerLayout.i are exposed as accessibility
                        // children.
                        if (DrawerLayout.i(childAt)) {
                            accessibilityNodeInfo.addChild(childAt);
                        }
                    }
                }
                // Applied in both branches: the layout never appears focusable and loses the focus
                // and clear-focus actions.
                nodeInfoCompat.setClassName(DrawerLayout.class.getName());
                AccessibilityNodeInfo accessibilityNodeInfo2 = nodeInfoCompat.info;
                accessibilityNodeInfo2.setFocusable(false);
                accessibilityNodeInfo2.setFocused(false);
                accessibilityNodeInfo2.removeAction((AccessibilityNodeInfo.AccessibilityAction) ScrollAction.focusAction.action);
                accessibilityNodeInfo2.removeAction((AccessibilityNodeInfo.AccessibilityAction) ScrollAction.clearFocusAction.action);
                return;
            default:
                RecyclerAccessibilityDelegate recyclerAccessibilityDelegate = (RecyclerAccessibilityDelegate) obj;
                // Layout-manager node info is added only when recyclerView.P() is false and a
                // layout manager exists; otherwise only the original delegate fills the node.
                if (!recyclerAccessibilityDelegate.recyclerView.P() && recyclerAccessibilityDelegate.recyclerView.getLayoutManager() != null) {
                    recyclerAccessibilityDelegate.recyclerView.getLayoutManager().h0(view, nodeInfoCompat);
                    AccessibilityDelegateWrapper accessibilityDelegateWrapper = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                    if (accessibilityDelegateWrapper != null) {
                        // When present, the wrapper replaces the original delegate's node setup.
                        accessibilityDelegateWrapper.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat);
                        return;
                    } else {
                        accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat.info);
                        return;
                    }
                } else {
                    accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat.info);
                    return;
                }
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mode) {
            case 1:
                AccessibilityDelegateWrapper accessibilityDelegateWrapper = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                if (accessibilityDelegateWrapper != null) {
                    accessibilityDelegateWrapper.onInitializeAccessibilityEvent(view, accessibilityEvent);
                    return;
                } else {
                    super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                    return;
                }
            default:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                return;
        }
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mode) {
            case 0:
                // Child events are passed on only when K is true or the child passes i; otherwise
                // they are dropped by returning false.
                return DrawerLayout.K || DrawerLayout.i(view) ? originalDelegate.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent) : false;
            default:
                // Looks up the wrapper by the parent group, not by the child that raised the
                // event.
                AccessibilityDelegateWrapper accessibilityDelegateWrapper = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(viewGroup);
                return accessibilityDelegateWrapper != null ? accessibilityDelegateWrapper.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent) : originalDelegate.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
        }
    }

    @Override
    public boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        switch (this.mode) {
            case 1:
                RecyclerAccessibilityDelegate recyclerAccessibilityDelegate = (RecyclerAccessibilityDelegate) this.helper;
                // Actions go to the wrapper or superclass under the same gate as node info;
                // otherwise the superclass handles them directly.
                if (!recyclerAccessibilityDelegate.recyclerView.P() && recyclerAccessibilityDelegate.recyclerView.getLayoutManager() != null) {
                    AccessibilityDelegateWrapper accessibilityDelegateWrapper = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                    // If neither the wrapper nor the superclass handles the action, the result is
                    // false.
                    if (accessibilityDelegateWrapper != null ? accessibilityDelegateWrapper.performAccessibilityAction(view, i, bundle) : super.performAccessibilityAction(view, i, bundle)) {
                        return true;
                    }
                    LayoutState layoutState = recyclerAccessibilityDelegate.recyclerView.getLayoutManager().e.f;
                    return false;
                }
                return super.performAccessibilityAction(view, i, bundle);
            default:
                return super.performAccessibilityAction(view, i, bundle);
        }
    }

    @Override
    public void sendAccessibilityEvent(View view, int i) {
        switch (this.mode) {
            case 1:
                AccessibilityDelegateWrapper accessibilityDelegateWrapper = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                if (accessibilityDelegateWrapper != null) {
                    accessibilityDelegateWrapper.sendAccessibilityEvent(view, i);
                    return;
                } else {
                    super.sendAccessibilityEvent(view, i);
                    return;
                }
            default:
                super.sendAccessibilityEvent(view, i);
                return;
        }
    }

    @Override
    public void sendAccessibilityEventUnchecked(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mode) {
            case 1:
                AccessibilityDelegateWrapper accessibilityDelegateWrapper = (AccessibilityDelegateWrapper) ((WeakHashMap) this.target).get(view);
                if (accessibilityDelegateWrapper != null) {
                    accessibilityDelegateWrapper.sendAccessibilityEventUnchecked(view, accessibilityEvent);
                    return;
                } else {
                    super.sendAccessibilityEventUnchecked(view, accessibilityEvent);
                    return;
                }
            default:
                super.sendAccessibilityEventUnchecked(view, accessibilityEvent);
                return;
        }
    }
}
