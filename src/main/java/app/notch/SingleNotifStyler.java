/*
 * Applies loaded appearance settings to a single-notification view. Mode 0 hands a NotchColor to
 * applyColors and keeps the cancel handle only while the load is still in progress. Any other mode
 * applies an int array of text sizes, resets typefaces, then calls the callback's fail with null.
 */
package app.notch;

import android.graphics.Typeface;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.function.Consumer;

public final class SingleNotifStyler implements Consumer {
   public final int mode;
   public final NotificationAppearance holder;
   public final NotificationAppearanceTask callback;

   public SingleNotifStyler(NotificationAppearance holder, NotificationAppearanceTask callback, int mode) {
      this.mode = mode;
      this.holder = holder;
      this.callback = callback;
   }

   @Override
   public final void accept(Object result) {
      switch (mode) {
         case 0: {
            NotificationAppearance notchSettings = holder;
            NotificationAppearanceTask notchHolder = callback;
            NotchColor color = (NotchColor) result;
            // The callback sets done[0]. If the load finishes synchronously inside load(), the
            // handle is not kept.
            boolean[] done = {false};
            TaskCompletionCallback flagCallback = new TaskCompletionCallback(done, 14, notchHolder);
            Cancelable load = notchSettings.applyColors(color, flagCallback);
            // Skipped when done[0] is already set or the task has been cancelled, so this path
            // stores only a load that is still running.
            if (!done[0] && !notchHolder.cancelled) {
               notchHolder.pendingCancel = load;
            }
            break;
         }
         default: {
            // Index 0 is the body text size, 1 the title and 2 the action buttons, all in pixels,
            // since unit 0 is TypedValue.COMPLEX_UNIT_PX. The array needs at least three entries.
            int[] sizes = (int[]) result;
            NotificationAppearance notchSettings = holder;
            TextView title = (TextView) notchSettings.findView(R.id.txtSingleNotifTitle, TextView.class);
            TextView text = (TextView) notchSettings.findView(R.id.txtSingleNotifText, TextView.class);
            if (title != null) {
               title.setTextSize(0, sizes[1]);
               title.setTypeface(Typeface.DEFAULT);
            }

            if (text != null) {
               text.setTextSize(0, sizes[0]);
               text.setTypeface(Typeface.DEFAULT);
            }

            int[] buttonIds = NotificationAppearance.BUTTON_IDS;

            // Walks the first four entries of BUTTON_IDS, so that array must hold at least four.
            // Views that are not found are skipped.
            for (int i = 0; i < 4; i++) {
               TextView button = (TextView) notchSettings.findView(buttonIds[i], TextView.class);
               if (button != null) {
                  button.setTextSize(0, sizes[2]);
                  button.setTypeface(Typeface.DEFAULT);
               }
            }

            // These labels get only the default typeface and keep their current size.
            int[] typefaceIds = {R.id.txtSingleNotifAppName, R.id.txtSingleNotifTimeArrived, R.id.txtDotSingleNotifTop,
                  R.id.txtSingleNotifClearAll};

            for (int typefaceId : typefaceIds) {
               TextView textView = (TextView) notchSettings.findView(typefaceId, TextView.class);
               if (textView != null) {
                  textView.setTypeface(Typeface.DEFAULT);
               }
            }

            callback.fail(null);
         }
      }
   }
}
