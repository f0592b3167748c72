package app.notch;

import android.view.ViewGroup;

/**
 * Mutable holder for a panel's enabled and visible flags, its size and its container and content
 * views.
 */
public final class PanelState {
   public boolean enabled;
   public boolean visible;
   public int width;
   public int height;
   public ViewGroup container;
   public ViewGroup contentView;
}
