/*
 * Runs one of three notification-panel lookups chosen by `kind`. Kind 0 starts a multi-picture
 * load for the notification at `index` in `ids`. Kind 1 wraps a kind-2 lookup and hands it to the
 * target's `loadCurrentOrEmpty`. Kind 2 starts a color/appearance task for that notification. Both
 * starting kinds bump the target's `loopGen` before starting work. They keep the returned
 * cancelable only if the target is still uncancelled and that generation is still current;
 * otherwise they cancel the work at once.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Color;

import java.util.ArrayList;

public final class ColorLookupTask implements Runnable {
   public final int kind;
   public final ScopedResources owner;
   public final ArrayList ids;
   public final int index;
   public final HandlerTask target;

   /**
    * This constructor always fixes `kind` at 2, so `run` takes the default branch that loads a
    * notification's color.
    */
   public ColorLookupTask(ScopedResources owner, ArrayList ids, int index, HandlerTask target) {
      this.kind = 2;
      this.owner = owner;
      this.ids = ids;
      this.index = index;
      this.target = target;
   }

   public ColorLookupTask(ScopedResources owner, HandlerTask target, ArrayList ids, int index, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.target = target;
      this.ids = ids;
      this.index = index;
   }

   @Override
   public final void run() {
      // Any kind other than 0 or 1 falls through to the color lookup in the default branch.
      switch(this.kind) {
         case 0:
            ScopedResources owner = this.owner;
            MultiNotifPage panel = ((NotchFeatureHelper)owner.source).getNotificationPanel();
            MultiNotifAdapter adapter;
            // A missing panel and a panel without an adapter are treated alike: both end in
            // `finishFailure(null)`.
            if (panel == null) {
               adapter = null;
            } else {
               adapter = panel.adapter;
            }

            HandlerTask pictureTarget = this.target;
            if (adapter == null) {
               pictureTarget.finishFailure(null);
            } else {
               StepRunnable3 step = new StepRunnable3(pictureTarget, 0);
               // The generation is bumped before the dispatcher is built, so the dispatcher
               // carries the number this request owns.
               pictureTarget.loopGen++;
               long pictureGeneration = pictureTarget.loopGen;
               ResultDispatcher dispatcher = new ResultDispatcher(pictureTarget, pictureGeneration, step, 7);
               String notificationKey = ScopedResources.getNotificationKeyAt(this.ids, this.index);
               PagedContinuation continuation = adapter.host.host.transitionHolder.startMultiPicture(notificationKey, dispatcher);
               // If the target was cancelled, or another request bumped `loopGen` while
               // `startMultiPicture` ran, the new continuation is cancelled instead of stored.
               if (!pictureTarget.cancelled && pictureGeneration == pictureTarget.loopGen) {
                  pictureTarget.loopCancelable = continuation;
               } else {
                  continuation.cancel();
               }
            }
            break;
         case 1:
            ScopedResources resources = this.owner;
            // The copy is built with the four-argument constructor, so `loadCurrentOrEmpty`
            // receives a task that runs the default branch.
            ColorLookupTask lookup = new ColorLookupTask(resources, this.ids, this.index, this.target);
            this.target.loadCurrentOrEmpty(lookup);
            break;
         default:
            // The key can be null. It stops the lookup only when auto coloring is off.
            String key = ScopedResources.getNotificationKeyAt(this.ids, this.index);
            NotchFeatureHelper helper = (NotchFeatureHelper)this.owner.source;
            NotificationSession session = helper.controller;
            AccessibilityService service = session.currentService();
            // without auto coloring, only apps with a stored custom color are loaded
            if (!NotificationSession.isAutoColorEnabled(session, service)) {
               if (key == null) {
                  this.target.finishFailure(null);
                  return;
               }

               service = session.currentService();
               Integer customColor = null;
               String colorValue;
               if (service != null) {
                  boolean enabled = SettingsHelper.isActive(service);
                  // The color is read only while `SettingsHelper.isActive` holds. The preference
                  // key is the fixed prefix joined with the notification key.
                  if (enabled && (colorValue = CookLauncherUtils.getTimePreferences(service).getString("notch_custom_app_color_".concat(key), null)) != null) {
                     // `Color.parseColor` throws `IllegalArgumentException` for a string it cannot
                     // parse, and that exception leaves `run` uncaught.
                     customColor = Color.parseColor(colorValue);
                  }
               }

               if (customColor == null) {
                  this.target.finishFailure(null);
                  return;
               }
            }

            HandlerTask colorTarget = this.target;
            StepRunnable3 colorStep = new StepRunnable3(colorTarget, 1);
            colorTarget.loopGen++;
            long colorGeneration = colorTarget.loopGen;
            ResultDispatcher colorDispatcher = new ResultDispatcher(colorTarget, colorGeneration, colorStep, 7);
            NotificationAppearanceTask holder = session.windowHelper.startTaskFor(key, true, colorDispatcher);
            // This uses the same generation check as kind 0. An outdated or cancelled target makes
            // the appearance task cancel at once.
            if (!colorTarget.cancelled && colorGeneration == colorTarget.loopGen) {
               colorTarget.loopCancelable = holder;
            } else {
               holder.cancel();
            }
      }
   }
}
