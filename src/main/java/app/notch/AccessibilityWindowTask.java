/*
 * Runnable whose mode picks one of three jobs for the accessibility service: mode 0 passes the
 * service to IslandSuppressor.suppressForCamera, mode 1 passes it to refreshAfterHandoff and only
 * logs an IllegalStateException, and any other mode recomputes the foreground package. That
 * recompute copies the service's windows into WindowEntry values, then sorts the application
 * windows that are not in picture-in-picture mode and looks each one up in the windowPackages
 * cache. A cached package updates the NativeWindowOwner and the controllers reached from it. An
 * uncached window is instead handed to a SwitchTask on the service's executor.
 */
package app.notch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.Log;
import android.view.accessibility.AccessibilityWindowInfo;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class AccessibilityWindowTask implements Runnable {
   public final int mode;
   public final MyAccesibilityService service;

   public AccessibilityWindowTask(MyAccesibilityService service, int mode) {
      this.mode = mode;
      this.service = service;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            IslandSuppressor.suppressForCamera(this.service);
            return;
         case 1: {
            MyAccesibilityService service = this.service;

            try {
               IslandSuppressor.refreshAfterHandoff(service);
            } catch (IllegalStateException e) {
               Log.w("CookSiriAI", "island restore after edge cover skipped", e);
            }

            return;
         }
         default: {
            MyAccesibilityService service = this.service;
            // Cleared first so the flag is reset on every path through this branch, including the
            // early returns below.
            service.refreshScheduled = false;
            NativeWindowOwner owner = service.nativeWindows;
            if (MyAccesibilityService.activeInstance() != service || owner == null) {
               return;
            }

            List<AccessibilityWindowInfo> windows;
            try {
               windows = service.getWindows();
               if (windows == null) {
                  return;
               }
            } catch (RuntimeException e) {
               return;
            }

            int size = windows.size();
            // Only id, type, layer, active flag and picture-in-picture state are copied; the
            // filtering and sorting below work on these values, while the live list is kept for
            // the id lookup at the end.
            ArrayList entries = new ArrayList(size);
            for (AccessibilityWindowInfo info : windows) {
               int id = info.getId();
               int type = info.getType();
               boolean active = info.isActive();
               int layer = info.getLayer();
               boolean pictureInPicture = info.isInPictureInPictureMode();
               entries.add(new WindowEntry(id, type, layer, active, pictureInPicture));
            }

            // application windows that are not in picture-in-picture mode
            ArrayList candidates = new ArrayList();
            for (Object item : entries) {
               WindowEntry entry = (WindowEntry) item;
               if (entry.windowType == 1 && !entry.pictureInPicture) {
                  candidates.add(entry);
               }
            }

            // The first candidate in KeyComparator(0) order that yields a result wins, so this
            // ordering decides which window counts as foreground.
            Collections.sort(candidates, new KeyComparator(0));
            FlagSet result = null;
            for (Object item : candidates) {
               WindowEntry entry = (WindowEntry) item;
               // The cached value decides the outcome: null means unresolved and keeps the window
               // id, an empty string ends the search with neither id nor name, and any other name
               // is taken unless it is system UI or the framework package, in which case the loop
               // moves on.
               String packageName = (String) ((LruMap) service.windowPackages.target).get(entry.windowId);
               if (packageName == null) {
                  // package of this window is not known yet, resolve it by id
                  result = new FlagSet(entry.windowId, null);
                  break;
               }

               if (packageName.equals("")) {
                  result = new FlagSet(-1, null);
                  break;
               }

               if (!"com.android.systemui".equals(packageName) && !"android".equals(packageName)) {
                  result = new FlagSet(-1, packageName);
                  break;
               }
            }

            // Reached when no candidate decided, e.g. an empty list or only system packages; id -1
            // with a null name makes both branches below do nothing.
            if (result == null) {
               result = new FlagSet(-1, null);
            }

            String foregroundPackage = result.name;
            if (foregroundPackage != null) {
               // Work happens only when the package differs from owner.packageKey and the owner is
               // not released; the same package reported again returns without touching any
               // controller.
               if (!owner.released && !foregroundPackage.equals(owner.packageKey)) {
                  owner.packageKey = foregroundPackage;
                  IslandContext island = owner.featureController;
                  island.lastForegroundPkg = foregroundPackage;
                  ChargingController charging = island.chargingOwner;
                  if (charging != null) {
                     ChargingController.checkMainThread();
                     if (charging.started && !charging.released) {
                        charging.update();
                        NativeCallSession callSession = ((IslandContext) charging.context).callOwner;
                        if (callSession != null) {
                           NativeCallSession.ensureMainThread();
                           callSession.onForegroundChanged();
                        }
                     }
                  }

                  CallOverlayController theme = island.contentOwner;
                  if (theme != null) {
                     theme.refreshCurrent();
                  }

                  MembershipPromptController prompt = owner.featureController.calendarOwner;
                  // Any package change cancels the prompt's pending task; a fresh one is posted
                  // only when the new package is the home launcher, so it runs 1.5 seconds later
                  // unless another package change arrives first.
                  if (prompt != null && !prompt.closed) {
                     DelayedRunnable pending = prompt.pendingTask;
                     Handler handler = prompt.handler;
                     if (pending != null) {
                        handler.removeCallbacks(pending);
                     }

                     prompt.pendingTask = null;
                     String homePackage = prompt.lastKey;
                     // The launcher package is resolved once and cached in lastKey; a failed
                     // resolution caches the empty string, which foregroundPackage can never equal
                     // because an empty cache entry above yields a null name, so no task is posted
                     // then.
                     if (homePackage == null) {
                        try {
                           ResolveInfo homeInfo = prompt.island.service.getPackageManager()
                                 .resolveActivity(new Intent("android.intent.action.MAIN")
                                 .addCategory("android.intent.category.HOME"), 65536);
                           ActivityInfo activityInfo;
                           String launcherPackage;
                           if (homeInfo != null && (activityInfo = homeInfo.activityInfo) != null) {
                              launcherPackage = activityInfo.packageName;
                           } else {
                              launcherPackage = "";
                           }

                           prompt.lastKey = launcherPackage;
                        } catch (RuntimeException e) {
                           prompt.lastKey = "";
                        }

                        homePackage = prompt.lastKey;
                     }

                     if (foregroundPackage.equals(homePackage)) {
                        prompt.pendingTask = new DelayedRunnable(prompt, 13);
                        handler.postDelayed(prompt.pendingTask, 1500L);
                     }
                  }

                  // Orientation is refreshed only while the small scroller is attached; landscape
                  // display needs both isNotchShownInLandscape and the
                  // key_show_fixed_notch_in_landscape preference, which counts as true when unset.
                  if (owner.views.smallScroller.isAttachedToWindow()) {
                     MyAccesibilityService ownerService = owner.service;
                     NotchSettings settings = owner.preferences;
                     boolean showInLandscape;
                     if (settings.isNotchShownInLandscape() && ((SharedPreferences) settings.secondary).getBoolean("key_show_fixed_notch_in_landscape", true)) {
                        showInLandscape = true;
                     } else {
                        showInLandscape = false;
                     }

                     NotchOrientation.onScreenChanged(ownerService, showInLandscape);
                     return;
                  }
               }

               return;
            }

            // With a null name, a non-negative id marks an application window whose package is not
            // cached yet; its live AccessibilityWindowInfo is found by id in the same list the
            // entries came from.
            int windowId = result.flags;
            if (windowId >= 0) {
               Iterator<AccessibilityWindowInfo> iterator = windows.iterator();

               AccessibilityWindowInfo info;
               do {
                  if (!iterator.hasNext()) {
                     return;
                  }

                  info = iterator.next();
               } while (info.getId() != windowId);

               int id = info.getId();
               // Skips the window handed off most recently, so repeated refreshes while its
               // package is still unresolved submit one SwitchTask rather than one per run.
               if (service.lastWindowId == id) {
                  return;
               }

               service.lastWindowId = id;
               SwitchTask task = new SwitchTask(service, info, id, 14);
               MyAccesibilityService.executor.execute(task);
            }

            return;
         }
      }
   }
}
