/*
 * Accessibility delegate for a RecyclerView that forwards actions, node info and events to the
 * view's layout manager. Each path is skipped when recyclerView.P() returns true or no layout
 * manager is set.
 */
package app.notch;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerAccessibilityDelegate extends AccessibilityDelegateWrapper {
   public final RecyclerView recyclerView;
   public final LayoutAccessibilityDelegate itemDelegate;

   public RecyclerAccessibilityDelegate(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
      this.itemDelegate = new LayoutAccessibilityDelegate(this);
   }

   @Override
   public final boolean performAccessibilityAction(View view, int action, Bundle arguments) {
      // Base handling wins, and the layout manager is asked only when super returns false.
      if (super.performAccessibilityAction(view, action, arguments)) {
         return true;
      } else {
         RecyclerView recyclerView = this.recyclerView;
         if (!recyclerView.P() && recyclerView.getLayoutManager() != null) {
            androidx.recyclerview.widget.a layoutManager = recyclerView.getLayoutManager();
            // Arguments are taken from the layout manager's own e field rather than from the
            // stored recyclerView.
            RecyclerView owner = layoutManager.e;
            return layoutManager.u0(owner.f, owner.k0, action, arguments);
         } else {
            return false;
         }
      }
   }

   @Override
   public void onInitializeAccessibilityNodeInfo(View view, NodeInfoCompat node) {
      // Node info is filled by defaultDelegate on the raw node.info first, then the layout manager
      // adds to the wrapped node.
      defaultDelegate.onInitializeAccessibilityNodeInfo(view, node.info);
      RecyclerView recyclerView = this.recyclerView;
      if (!recyclerView.P() && recyclerView.getLayoutManager() != null) {
         androidx.recyclerview.widget.a layoutManager = recyclerView.getLayoutManager();
         RecyclerView owner = layoutManager.e;
         layoutManager.g0(owner.f, owner.k0, node);
      }

   }

   @Override
   public final void onPopulateAccessibilityEvent(View view, AccessibilityEvent event) {
      super.onPopulateAccessibilityEvent(view, event);
      // P() is checked on the stored view, but the layout manager comes from the view that was
      // passed in.
      if (view instanceof RecyclerView && !this.recyclerView.P()) {
         RecyclerView source = (RecyclerView)view;
         if (source.getLayoutManager() != null) {
            source.getLayoutManager().f0(event);
         }
      }

   }
}
