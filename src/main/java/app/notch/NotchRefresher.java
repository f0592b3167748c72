/*
 * Recomputes outline colors for the notch. Kind 0 tints the collapsed island view. Any other kind
 * tints every registered view inside the expanded container. Each color comes from
 * `OutlineUtils.shouldOutline` together with the controller's outline switches. A zero color means
 * no outline. The expanded pass first registers, once per child, each known background view as an
 * `OverlayHolder` in `owner.islands`. It then walks the full list, remembering whether each view
 * was shown so the next pass knows when to animate.
 */
package app.notch;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.telrevia.cook.R;

import java.util.ArrayList;

public final class NotchRefresher implements Runnable {
   public final int kind;
   public final NotchController2 owner;

   public NotchRefresher(NotchController2 owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch(this.kind) {
         case 0: {
            NotchController2 owner = this.owner;
            View islandView = owner.backLayout;
            // Nothing is tinted until the collapsed layout exists.
            if (islandView != null) {
               IslandType currentFunction = owner.host.smallScroller.getCurrentDynamicFunction();
               boolean supported = NotchController2.isOutlineSupported();
               boolean masterEnabled = owner.outlineEnabled;
               boolean islandEnabled = owner.notchBorderEnabled;
               boolean hasBackground;
               if (currentFunction != IslandType.Blank) {
                  Drawable background = islandView.getBackground();
                  // a fully transparent color background, or Duo with style 1, counts as no background
                  hasBackground = (!(background instanceof ColorDrawable) || ((ColorDrawable)background).getColor() >>> 24 != 0)
                     && (currentFunction != IslandType.Duo || CompatHelper.getStatusPrefs(owner.themedContext).getInt("style", 0) != 1);
               } else {
                  // The Blank function never counts as having a background.
                  hasBackground = false;
               }

               // The fifth argument is always false for the island. With no outline the color is
               // 0, which removes the tint.
               int color = OutlineUtils.shouldOutline(supported, masterEnabled, islandEnabled, hasBackground, false)
                  ? OutlineUtils.toColor(owner.colorFor(currentFunction))
                  : 0;
               // The island tint always passes `true` for animation, unlike the expanded views
               // below.
               owner.islandTint.setColor(color, true);
            }
            break;
         }
         default: {
            NotchController2 owner = this.owner;
            // The child count is read on every iteration, so children added meanwhile are also
            // scanned.
            for(int index = 0; index < owner.host.expandedContainer.getChildCount(); index++) {
               View child = owner.host.expandedContainer.getChildAt(index);
               // each expanded child is scanned for outline targets only once
               if (owner.visitedChildren.add(child)) {
                  // Each entry pairs a view id with the value passed to IslandType.fromId.
                  // Ids not found inside a child are skipped.
                  int[][] viewFunctions = {{R.id.bgAlarmNotch, 10}, {R.id.bgStopWatchNotch, 16}, {R.id.bgTimerNotch, 15},
                     {R.id.bgFlashLight, 14}, {R.id.bgScreenRecording, 13}, {R.id.bgVoiceRecord, 12},
                     {R.id.bgMusicNotch, 7}, {R.id.bgDownloadUploadNotch, 11}, {R.id.bgChargingNotch, 3},
                     {R.id.bgWeatherLayout, 2}, {R.id.bgExpandedNotch, 1}, {R.id.notifSizeLayout, 6},
                     {R.id.notifSingleSizeLayout, 6}, {R.id.bgIncomingSystemCallNotch, 21},
                     {R.id.bgIncomingOtherCallLayout, 20}, {R.id.bgOngoingSystemCallLayout, 19},
                     {R.id.bgOngoingOtherCallLayout, 18}, {R.id.bgBluetoothNotch, 0},
                     {R.id.bgFaceUnlock, 0}, {R.id.bgSilentLayout, 0}, {R.id.bgWelcomeLayout, 0},
                     {R.id.bgExpryLayout, 0}, {R.id.bgAnalogStandbyNotch, 0},
                     {R.id.bgDigitalStandbyNotch, 0}};

                  // The bound 24 equals the number of entries in the table above. The table and
                  // this count must change together.
                  for(int entryIndex = 0; entryIndex < 24; entryIndex++) {
                     int[] entry = viewFunctions[entryIndex];
                     View view = child.findViewById(entry[0]);
                     if (view != null) {
                        // Each holder is built with `false` as its last argument. Holders stay in
                        // `islands` for later passes.
                        owner.islands.add(new OverlayHolder(owner, view, IslandType.fromCode(entry[1]), false));
                     }
                  }
               }
            }

            // Lite mode is the only input for dimming. It applies just to non-interactive holders,
            // in the fifth argument below.
            boolean dimmed = PerfUtils.isLiteMode(owner.themedContext);
            ArrayList targets = owner.islands;
            int size = targets.size();
            for(int index = 0; index < size; index++) {
               OverlayHolder target = (OverlayHolder)targets.get(index);
               boolean shown = target.view.isShown();
               int color;
               if (shown) {
                  boolean supported = NotchController2.isOutlineSupported();
                  NotchController2 targetOwner = target.host;
                  boolean masterEnabled = targetOwner.outlineEnabled;
                  boolean island = target.interactive;
                  // Interactive holders follow `notchBorderEnabled`, and others follow
                  // `bigNotchBorderEnabled`. The background argument is always true here.
                  if (OutlineUtils.shouldOutline(supported, masterEnabled, island ? targetOwner.notchBorderEnabled : targetOwner.bigNotchBorderEnabled, true, dimmed && !island)) {
                     color = OutlineUtils.toColor(targetOwner.colorFor(target.touchState));
                  } else {
                     color = 0;
                  }
               } else {
                  // Hidden views get 0, so their outline is cleared.
                  color = 0;
               }

               // animate only when the view was already visible last time
               boolean animate = target.attached && shown;
               target.animator.setColor(color, animate);
               // The stored flag feeds the next pass. A view first shown gets its color without
               // animation (false, true → no animation). If it is still shown the next time (true,
               // true), the change animates.
               target.attached = shown;
            }
            break;
         }
      }
   }
}
