/*
 * Packs one of several deferred UI actions into a Runnable, chosen by kind and carried out when
 * run is called. Two untyped arguments and an int travel with it, and run casts them to whatever
 * its kind expects: a TextView and typeface, a bottom sheet behavior, an activity result registry,
 * an island view that has drawn its first rendered frame, or the support activity receiving a
 * product list. A wrong pairing of kind and argument types is only caught inside run, as a
 * ClassCastException.
 */
package app.notch;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultRegistry;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import cook.feature.payment.ui.CookSupportActivity;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionRunnable5 implements Runnable {
   /**
    * Selects the branch in run: 0 to 4 have their own cases, and any other value falls through to
    * the product-price update.
    */
   public final int kind;
   public final Object arg1;
   public final Object arg2;
   /**
    * Its meaning depends on kind: typeface style, sheet state, request code, island generation, or
    * offer duration in days.
    */
   public final int intValue;

   /**
    * The two general constructors differ only in parameter order, which is what lets Java tell
    * them apart; both store first into arg1 and second into arg2.
    */
   public ActionRunnable5(Object second, int value, Object first, int kind) {
      this.kind = kind;
      this.arg2 = second;
      this.intValue = value;
      this.arg1 = first;
   }

   public ActionRunnable5(Object second, Object first, int value, int kind) {
      this.kind = kind;
      this.arg2 = second;
      this.arg1 = first;
      this.intValue = value;
   }
   
   /**
    * Shortcut for kind 0, which applies the typeface with the given style to textView.
    */
   public ActionRunnable5(TextView textView, Typeface typeface, int style) {
      this.kind = 0;
      this.arg1 = textView;
      this.arg2 = typeface;
      this.intValue = style;
   }

   @Override
   public final void run() {
      int value = this.intValue;
      Object first = this.arg1;
      Object second = this.arg2;
      BottomSheetBehavior behavior;
      CookSupportActivity activity;
      TextView textView;
      NotchDrawer[] entries;
      switch (this.kind) {
         case 0:
             textView = (TextView)first;
             textView.setTypeface((Typeface)second, value);
             break;
         case 1:
            behavior = (BottomSheetBehavior)second;
            behavior.setState(value);
            break;
         case 2 :
            // intValue is the request code. The registry hands the value to the callback
            // registered under its key, or keeps it until one registers.
            ((ActivityResultRegistry) second).dispatchResult(value, ((ValueHolder) first).value);
            break;
         case 3:
            // Reports a failed IntentSender launch: the exception rides as an extra on an intent
            // with the intent-sender request action, and dispatchResult delivers it with result
            // code 0, which is Activity.RESULT_CANCELED.
            Intent intent = new Intent()
                               .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                               .putExtra(
                               "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                          (IntentSender.SendIntentException) first);

            ((ActivityResultRegistry) second).dispatchResult(value, 0, intent);
            break;
         case 4 :
                SiriIslandView island = (SiriIslandView) ((DeferredTask4) second).target;
               // Stale callbacks are dropped: the work runs only while the island is not exiting
               // and intValue still equals its current generation, so a frame reported for
               // generation 3 when the island is at 4 does nothing.
               if (!island.exiting && value == island.generation) {
                    Log.d("CookSiriAI", "liquid renderer first frame drawn");
                    DispatchTask3 firstFrameTask = (DispatchTask3)first;
                  if (firstFrameTask != null) {
                     firstFrameTask.run();
                  }

                  // The frost window is optional; when present it animates from entryRect to
                  // islandRect over the same 420 ms as the morpher.
                  BlurPanelAnimator frostWindow = island.frostWindow;
                  if (frostWindow != null) {
                     frostWindow.animateBetween(island.entryRect, island.islandRect, 420L, false, true);
                  }

                  island.morpher.start(420L);
                  if (island.directIsland) {
                     // Direct islands request a pixel copy of the GL surface, passing the
                     // surface's generation after incrementing it.
                     MultiTaskRunnable pixelCopyTask = new MultiTaskRunnable(this, 9);
                      LiquidSurfaceView glView = island.glView; 
                      glView.requestPixelCopy(pixelCopyTask, ++glView.generation, 0);
                  } else {
                     long delay;
                     // Otherwise restoreTask is posted, after 48 ms for an entry morph or 112 ms
                     // when there is none.
                     if (island.entryMorph) {
                        delay = 48L;
                     } else {
                        delay = 112L;
                     }

                        island.postDelayed(island.restoreTask, delay);
                     
                  }
               }
            break;
         default:
            // Any other kind updates the support activity's product buttons from the JSONArray in
            // arg1; once the activity is finishing or destroyed nothing runs, not even the
            // duration save.
            activity = (CookSupportActivity) ((MultiTaskRunnable) second).target;
            entries = CookSupportActivity.treats;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
               entries = CookSupportActivity.treats;

               // Walks the first seven entries of treats and matches each to a product by a linear
               // search on productId; the first match wins, and an entry with no match keeps its
               // current views.
               for(int index = 0; index < 7; ++index) {
                  NotchDrawer entry = entries[index];
                  String productId = (String)entry.arcPath;
                  JSONObject product = null;

                  for(int position = 0; position < ((JSONArray)first).length(); ++position) {
                     JSONObject candidate = ((JSONArray)first).optJSONObject(position);
                     if (candidate != null && productId.equals(candidate.optString("productId", ""))) {
                        product = candidate;
                        break;
                     }
                  }

                  if (product != null) {
                     if (product.has("amountCents")) {
                        int amountCents = product.optInt("amountCents", -1);
                        // A missing amount (optInt default -1) or a negative one is skipped; 1999
                        // cents formats as ¥19.99 and 5 cents as ¥0.05.
                        if (amountCents >= 0) {
                           String price =
                              String.format(
                                 Locale.US, "¥%d.%02d", amountCents / 100, Math.abs(amountCents % 100));
                           View priceView = activity.findViewByName((String)entry.drawPath);
                           if (priceView instanceof TextView) {
                              ((TextView)priceView).setText(price);
                           }

                           product.optString("productName", "");
                           // Marks the entry ready and stores its gift summary label, which is
                           // empty when the product has none.
                           entry.currentState = product.optString("giftSummaryLabel", "");
                           entry.boundsReady = true;
                           View buttonView = activity.findViewByName((String)entry.host);
                           if (buttonView != null) {
                              // Joins adapter label, price and optional summary; for example
                              // adapter "Coffee", 1999 cents and summary "Gift" give "Coffee
                              // ¥19.99 Gift".
                              StringBuilder description =
                                 (new StringBuilder()).append((String)entry.adapter).append(" ");
                              Locale locale = Locale.US;
                              String summary;
                              if (!((String)entry.currentState).isEmpty()) {
                                 summary = " " + (String)entry.currentState;
                              } else {
                                 summary = "";
                              }

                              buttonView.setContentDescription(
                                 description.append(
                                         String.format(
                                            locale,
                                            "¥%d.%02d",
                                            amountCents / 100,
                                            Math.abs(amountCents % 100)))
                                    .append(summary)
                                    .toString());
                              // The activity itself handles the click, and the button becomes
                              // clickable and focusable only once a valid price has been found.
                              buttonView.setOnClickListener(activity);
                              buttonView.setClickable(true);
                              buttonView.setFocusable(true);
                           }

                           // Each priced product's full JSON is stored under enhanced_product_
                           // plus its id, in the same preferences file that the duration goes to.
                           activity.getApplicationContext()
                              .getSharedPreferences("cook_online_membership", 0)
                              .edit()
                              .putString(
                                 "enhanced_product_".concat((String)entry.arcPath),
                                 product.toString())
                              .apply();
                        }
                     }
                  }
               }

               // intValue is saved as the offer duration whether or not any product matched.
               activity.getApplicationContext()
                  .getSharedPreferences("cook_online_membership", 0)
                  .edit()
                  .putInt("enhanced_membership_offer_duration_days", value)
                  .apply();
            }
            break;
      }

   }
}
