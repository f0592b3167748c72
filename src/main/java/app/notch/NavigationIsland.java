/*
 * Shows the current navigation notification in the notch's small map page and hides it again.
 * onNotificationPosted parses each posted notification and keeps the key and content intent of the
 * one being shown. It then sizes and fills the map icon card and title, and starts updateTask when
 * the map slot is not visible. clearNavigation forgets the key and starts mapTask when the slot is
 * still visible. The two RecordingTask fields, the one-time layout listener and the stored height
 * are the shared state; close cancels them once and must be called on the main thread.
 */
package app.notch;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.telrevia.cook.R;

import java.util.Objects;

public final class NavigationIsland implements AutoCloseable {
   public final IslandContext host;
   public String notificationKey;
   public PendingIntent contentIntent;
   public boolean closed;
   /**
    * NaN until the first positive layout height arrives, which is how onMapLayoutChanged tells the
    * first layout from later resizes.
    */
   public float storedHeight;
   public RecordingTask mapTask;
   public ListenerRegistration subscription;
   public RecordingTask updateTask;
   public boolean layoutListenerAttached;
   public float cornerScale;

   /**
    * The handler is only checked for null here and is not kept.
    */
   public NavigationIsland(IslandContext host, Handler mainHandler) {
      this.storedHeight = Float.NaN;
      this.host = Objects.requireNonNull(host);
      Objects.requireNonNull(mainHandler);
   }

   public static void requireMainThread() {
      if(Looper.myLooper() != Looper.getMainLooper()) {
         throw new IllegalStateException("Navigation island requires Main");
      }
   }

   public final boolean canShow() {
      // False once close has run, or when the host reports its service as not active.
      return !this.closed && this.host.isActiveService(this.host.service);
   }

   public final void clearNavigation() {
      this.notificationKey = null;
      this.contentIntent = null;
      NotchFocusController.runOnMain(new DelayedAction2(4, false));
      if(this.updateTask != null) {
         this.updateTask.cancel();
         this.updateTask = null;
      }

      NotchLayoutType layoutType = NotchLayoutType.MAP;
      // Visibility 0 is the value of View.VISIBLE; a map task starts only while the map slot is
      // still showing and none is already running, so repeated clears do not stack tasks.
      if(this.host.state.smallSlot(layoutType).visibility == 0 && this.mapTask == null) {
         this.mapTask = this.host.startRecording(layoutType, new ConditionCheck(this, 15), null, new CompletionCallback(this, 0));
      }

   }

   @Override
   public final void close() {
      // Throws IllegalStateException off the main thread; the closed flag turns any later call
      // into a no-op.
      requireMainThread();
      if(!this.closed) {
         this.closed = true;
         // The main-thread action is posted only if a navigation was being shown.
         if(this.notificationKey != null) {
            NotchFocusController.runOnMain(new DelayedAction2(4, false));
         }

         if(this.updateTask != null) {
            this.updateTask.cancel();
         }

         if(this.mapTask != null) {
            this.mapTask.cancel();
         }

         this.mapTask = null;
         this.updateTask = null;
         // A failure closing the subscription is logged rather than thrown, and the field is still
         // cleared afterwards.
         if(this.subscription != null) {
            try {
               ResourceUtils.closeExecutorOrCloseable(this.subscription);
            } catch (Exception e) {
               this.host.logActionFailure(e);
            }

            this.subscription = null;
         }
      }

   }

   /**
    * The small map page was laid out (LayoutChangeListener kind 5). Its first height is stored with
    * the icon card's corner as a share of it (cornerScale); when the height changes later, the
    * corner is scaled to the new height, so the card keeps its shape as the page resizes.
    */
   public final void onMapLayoutChanged(View layout) {
      View card = layout.findViewById(R.id.cardLeftSmallIconParentMap);
      float height = (float)layout.getHeight();
      if(this.closed || !(card instanceof CardView) || height <= 0.0F || height == this.storedHeight) {
         return;
      }

      if(Float.isNaN(this.storedHeight)) {
         // Example: a first height of 80 with a radius of 20 stores a scale of 0.25, so a later
         // height of 120 sets the radius to 30.
         this.cornerScale = ((CardView)card).getRadius() / height;
      } else {
         ((CardView)card).setRadius(height * this.cornerScale);
      }

      this.storedHeight = height;
   }

   public final void onNotificationPosted(StatusBarNotification notification) {
      if(notification != null) {
         // A notification that does not parse as navigation only matters if it has the key of the
         // one being shown; in that case the island is cleared.
         NavigationInfo navigation = NavigationNotifParser.parseNavigation(notification);
         if(navigation == null) {
            if(notification.getKey().equals(this.notificationKey)) {
               this.clearNavigation();
            }
         } else {
            Context service = this.host.service;
            boolean enabled = true;
            // With no service the feature counts as enabled, and a RuntimeException while reading
            // the preference is treated the same way.
            if(service != null) {
               boolean stored;
               try {
                  stored = service.getSharedPreferences("time_pref_key", 0).getBoolean("key_navigation_island_enable", true);
               } catch (RuntimeException ex) {
                  stored = true;
               }

               enabled = stored;
            }

            // When disabled, a shown navigation is cleared; with nothing shown, the notification
            // is ignored.
            if(!enabled) {
               if(this.notificationKey != null) {
                  this.clearNavigation();
                  return;
               }
            } else {
               this.notificationKey = notification.getKey();
               this.contentIntent = notification.getNotification().contentIntent;
               IslandContext host = this.host;
               View relLeft = host.views.realSmallLayout.findViewById(R.id.relLeftSmallIconParentMap);
               View cardLeftSmallIconParentMap = host.views.realSmallLayout.findViewById(R.id.cardLeftSmallIconParentMap);
               if(relLeft != null && cardLeftSmallIconParentMap instanceof CardView) {
                  Resources resources = host.service.getResources();
                  SharedPreferences preferences = (SharedPreferences)host.prefs.primary;
                  // The default size is 34 dp in pixels, e.g. 102 at density 3; a stored
                  // notchHeight of zero or less skips the resizing.
                  int size = preferences.getInt("notchHeight", Math.round(resources.getDisplayMetrics().density * 34.0F));
                  if(size > 0) {
                     ViewGroup.LayoutParams relParams = relLeft.getLayoutParams();
                     ViewGroup.LayoutParams cardParams = cardLeftSmallIconParentMap.getLayoutParams();
                     if(relParams instanceof ViewGroup.MarginLayoutParams && cardParams instanceof ViewGroup.MarginLayoutParams) {
                        int margin = resources.getDimensionPixelSize(R.dimen._3sdp);
                        // Params are rewritten only when the size changed. The card radius becomes
                        // half its inner width, making it round: size 102 with a margin of 8 gives
                        // (102 − 16) / 2 = 43.
                        if(relParams.width != size || relParams.height != size) {
                           relParams.width = size;
                           relParams.height = size;
                           ((ViewGroup.MarginLayoutParams)cardParams).setMargins(margin, margin, margin, margin);
                           relLeft.setLayoutParams(relParams);
                           cardLeftSmallIconParentMap.setLayoutParams(cardParams);
                           ((CardView)cardLeftSmallIconParentMap).setRadius((size - margin * 2.0F) / 2.0F);
                        }
                     }
                  }
               }

               // The flag keeps the layout listener from being added again on each later
               // navigation update.
               if(!this.layoutListenerAttached) {
                  View smallMapLayout = host.views.realSmallLayout.findViewById(R.id.reSmallMapLayout);
                  if(smallMapLayout != null) {
                     this.layoutListenerAttached = true;
                     smallMapLayout.addOnLayoutChangeListener(new LayoutChangeListener(this, 5));
                  }
               }

               ImageView imgLeftSmallIcon = (ImageView)host.views.realSmallLayout.findViewById(R.id.imgLeftSmallIconMap);
               TextView titleView = (TextView)host.views.realSmallLayout.findViewById(R.id.txtMapTittle);
               if(imgLeftSmallIcon != null) {
                  Drawable drawable;
                  Context context = host.service;
                  String iconKey = context != null ? navigation.iconKey : null;
                  // A picture in the notification's extras bundle under the parsed icon key is
                  // tried first. Icon and Bitmap values are accepted; any other value, or a
                  // RuntimeException, leaves drawable null.
                  if(context != null && iconKey != null) {
                     try {
                        BaseBundle bundle = notification.getNotification().extras.getBundle("miui.focus.pics");
                        Object picture;
                        if(bundle == null) {
                           picture = null;
                        } else {
                           picture = bundle.get(iconKey);
                        }

                        if(picture instanceof Icon) {
                           drawable = ((Icon)picture).loadDrawable(context);
                        } else if(picture instanceof Bitmap) {
                           drawable = new BitmapDrawable(context.getResources(), (Bitmap)picture);
                        } else {
                           drawable = null;
                        }
                     } catch (RuntimeException ex) {
                        drawable = null;
                     }
                  } else {
                     drawable = null;
                  }

                  // Only the small-icon fallback is tinted; -1 is the ARGB int for opaque white,
                  // while a picture from the extras keeps its own colours.
                  if(drawable == null) {
                     Icon smallIcon = notification.getNotification().getSmallIcon();
                     if(smallIcon == null) {
                        drawable = null;
                     } else {
                        drawable = smallIcon.loadDrawable(host.service);
                     }

                     if(drawable != null) {
                        drawable.setTint(-1);
                     }
                  }

                  imgLeftSmallIcon.setImageDrawable(drawable);
                  // 3 dp of padding in pixels, e.g. 6 at density 2.
                  int padding = Math.round(imgLeftSmallIcon.getResources().getDisplayMetrics().density * 3.0F);
                  imgLeftSmallIcon.setPadding(padding, padding, padding, padding);
               }

               if(titleView != null) {
                  String title = navigation.title;
                  // An empty title falls back to a fixed text; otherwise the suffix is appended
                  // directly, with no separator.
                  if(!title.isEmpty()) {
                     StringBuilder builder = new StringBuilder();
                     builder.append(title);
                     builder.append(navigation.titleSuffix);
                     title = builder.toString();
                  } else {
                     title = "导航中";
                  }

                  titleView.setText(title);
                  String detail = navigation.detail;
                  String description;
                  // The content description is the label alone, or the label, a space and the
                  // detail when a detail is present.
                  if(detail.isEmpty()) {
                     description = navigation.label;
                  } else {
                     StringBuilder builder = new StringBuilder();
                     builder.append(navigation.label);
                     builder.append(" ");
                     builder.append(detail);
                     description = builder.toString();
                  }

                  titleView.setContentDescription(description);
               }

               // The update task starts only while the map slot is not visible and none is
               // running. Any running map task is cancelled first, so the two do not run side by
               // side.
               if(this.host.state.smallSlot(NotchLayoutType.MAP).visibility != 0 && this.updateTask == null) {
                  if(this.mapTask != null) {
                     this.mapTask.cancel();
                     this.mapTask = null;
                  }

                  ConditionCheck condition = new ConditionCheck(this, 15);
                  CompletionCallback callback = new CompletionCallback(this, 1);
                  RecordingTask task = new RecordingTask((NativeScene) host, host.mainHandler, condition, callback);
                  // The task is stored only after runSafely is given its first step, so updateTask
                  // stays null if that call throws.
                  task.runSafely(new OfferCheckTask(host, task, 2));
                  this.updateTask = task;
               }
            }
         }
      }

   }
}
