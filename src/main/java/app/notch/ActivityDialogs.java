/*
 * Tracks the active activity through a weak reference and builds a plan confirmation dialog
 * entirely in code. The dialog is a black rounded card with an icon, title, message, an optional
 * thanks line, a close icon and a confirm button, with an optional confetti animation on top.
 * showPlanDialogOnce gates that dialog on a pending payment ticket and a per-scope shown marker in
 * shared preferences, consuming the ticket under PaymentCoordinator's lock before showing.
 * Resource ids are resolved by name at run time, and missing drawables or animations are skipped.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.ref.WeakReference;

public abstract class ActivityDialogs {

  /**
   * Weak, so recording an activity does not keep it reachable after it is destroyed. Volatile, so
   * a reference replaced on one thread is seen on others. It is always replaced with a new
   * reference, never mutated.
   */
  public static volatile WeakReference<Activity> activityRef = new WeakReference<>(null);

  public static boolean isActivityAlive(Activity activity) {
    return activity != null && !activity.isFinishing() && !activity.isDestroyed();
  }

  /**
   * Prefers the recorded activity, then the fallback. Returns null when neither is non-null, not
   * finishing and not destroyed, so callers must handle null.
   */
  public static Activity resolveActivity(Activity fallback) {
    Activity active = activityRef != null ? activityRef.get() : null;
    if (isActivityAlive(active)) return active;
    if (isActivityAlive(fallback)) return fallback;
    return null;
  }

  public static void setActiveActivity(Activity activity) {
    // A finishing or destroyed activity is ignored, and the previously recorded one stays in
    // place.
    if (isActivityAlive(activity)) activityRef = new WeakReference<Activity>(activity);
  }

  public static void showPlanDialog(
      final Activity activity, String title, String message, boolean premiumIcon) {
    if (activity.isFinishing()) return;
    final Dialog dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Sizes are written in dp and multiplied by density. At density 2.0, the 22 dp horizontal
    // padding becomes 44 px and the 28 dp corner radius becomes 56 px.
    float density = activity.getResources().getDisplayMetrics().density;
    int horizontal = Math.round(22 * density);
    int vertical = Math.round(20 * density);
    int corner = Math.round(28 * density);

    FrameLayout root = new FrameLayout(activity);

    LinearLayout content = new LinearLayout(activity);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setPadding(horizontal, vertical, horizontal, vertical);
    GradientDrawable cardBg = new GradientDrawable();
    cardBg.setColor(Color.BLACK);
    cardBg.setCornerRadius(corner);
    content.setBackground(cardBg);

    ImageView crown = new ImageView(activity);
    // The premium variant uses a 70x56 dp icon tinted gold; the other uses a 62x62 dp untinted
    // icon. An id of 0 means the drawable was not found, so no image or tint is set.
    String iconName = premiumIcon ? "ic_premium_feature" : "ic_congrate";
    int crownId =
        activity.getResources().getIdentifier(iconName, "drawable", activity.getPackageName());
    if (crownId != 0) crown.setImageResource(crownId);
    if (premiumIcon && crownId != 0) crown.setColorFilter(Color.rgb(245, 196, 107));
    crown.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    LinearLayout.LayoutParams crownLp =
        new LinearLayout.LayoutParams(
            Math.round((premiumIcon ? 70 : 62) * density),
            Math.round((premiumIcon ? 56 : 62) * density));
    crownLp.gravity = Gravity.CENTER_HORIZONTAL;
    crownLp.bottomMargin = Math.round(12 * density);
    content.addView(crown, crownLp);

    TextView titleText = new TextView(activity);
    titleText.setText(title);
    titleText.setTextSize(22);
    titleText.setTypeface(Typeface.DEFAULT_BOLD);
    titleText.setTextColor(Color.WHITE);
    titleText.setGravity(Gravity.CENTER);
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the text spans the card width and takes its own
    // height.
    content.addView(titleText, new LinearLayout.LayoutParams(-1, -2));

    TextView descText = new TextView(activity);
    descText.setText(message);
    descText.setTextSize(14);
    descText.setTextColor(Color.rgb(176, 176, 181));
    descText.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(-1, -2);
    descLp.topMargin = Math.round(10 * density);
    content.addView(descText, descLp);

    if (premiumIcon) {
      TextView subText = new TextView(activity);
      subText.setText("感谢您的支持");
      subText.setTextSize(15);
      subText.setTypeface(Typeface.DEFAULT_BOLD);
      subText.setTextColor(Color.rgb(245, 196, 107));
      subText.setGravity(Gravity.CENTER);
      LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(-1, -2);
      subLp.topMargin = Math.round(14 * density);
      content.addView(subText, subLp);
    }

    Button okBtn = new Button(activity);
    okBtn.setText("太好了");
    okBtn.setTextColor(Color.BLACK);
    okBtn.setTextSize(15);
    okBtn.setTypeface(Typeface.DEFAULT_BOLD);
    GradientDrawable btnBg = new GradientDrawable();
    btnBg.setColor(Color.WHITE);
    btnBg.setCornerRadius(Math.round(23 * density));
    okBtn.setBackground(btnBg);
    LinearLayout.LayoutParams okLp = new LinearLayout.LayoutParams(-1, Math.round(46 * density));
    okLp.topMargin = Math.round(18 * density);
    content.addView(okBtn, okLp);

    // The confetti view is built only when the raw resource exists. Otherwise confetti stays null,
    // and both later confetti steps are skipped.
    int confettiRes =
        activity
            .getResources()
            .getIdentifier("confetti_plan_activated", "raw", activity.getPackageName());
    final LottieAnimationView confetti;
    if (confettiRes != 0) {
      confetti = new LottieAnimationView(activity);
      confetti.setAnimation(confettiRes);
      confetti.setClickable(false);
      confetti.setFocusable(false);
    } else {
      confetti = null;
    }

    // The card is centered in the full-window root with 36 dp side margins, so a border remains
    // around it even though the window is laid out full screen.
    FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(-1, -2);
    contentLp.leftMargin = contentLp.rightMargin = Math.round(36 * density);
    contentLp.gravity = Gravity.CENTER;

    // stack layers the card and the close icon, placing the icon at the card's top-end corner with
    // an 8 dp inset.
    FrameLayout stack = new FrameLayout(activity);
    stack.addView(content, new FrameLayout.LayoutParams(-1, -2));
    ImageView close = new ImageView(activity);
    int closeRes = activity.getResources().getIdentifier("close_ic", "drawable", activity.getPackageName());
    if (closeRes != 0) close.setImageResource(closeRes);
    close.setColorFilter(Color.argb(230, 255, 255, 255));
    int closePad = Math.round(9 * density);
    close.setPadding(closePad, closePad, closePad, closePad);
    FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(
        Math.round(34 * density), Math.round(34 * density), Gravity.TOP | Gravity.END);
    closeLp.topMargin = closeLp.rightMargin = Math.round(8 * density);
    stack.addView(close, closeLp);
    close.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    root.addView(stack, contentLp);
    if (confetti != null) {
      // Added after the card so it is drawn on top. It was set neither clickable nor focusable, so
      // it does not take the taps meant for the buttons.
      root.addView(confetti, new FrameLayout.LayoutParams(-1, -1));
    }

    dialog.setContentView(root);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    okBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });
    // The dialog is registered with ActivityResources against the activity before it is shown.
    ActivityResources.addDialog(activity, dialog);
    dialog.show();

    // Window settings are applied after show(). The transparent background lets the card's rounded
    // corners show, and the full-screen layout with 0.6 dim darkens everything behind it.
    Window window = dialog.getWindow();
    if (window != null) {
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      window.setDimAmount(0.6f);
      window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
    // Playback restarts from progress 0 every time the dialog opens.
    if (confetti != null) {
      confetti.setProgress(0f);
      confetti.setVisibility(View.VISIBLE);
      confetti.playAnimation();
    }
  }

  /** Shows the plan dialog only for the pending ticket and only once per scope and marker. */
  public static void showPlanDialogOnce(
      Activity activity,
      String ticket,
      String markerScope,
      String markerKey,
      String title,
      String message,
      boolean premium) {
    // Returns without touching preferences for a dead activity or a null or empty marker key.
    if (!isActivityAlive(activity) || markerKey == null || markerKey.isEmpty()) return;
    Context appContext = activity.getApplicationContext();
    SharedPreferences prefs =
        appContext.getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE);
    // For example, scope "plan" and key "gold" give the preference key "plan:gold".
    String shownKey = markerScope + ":" + markerKey;
    boolean shouldShow;
    // The pending-ticket check and its removal happen under PaymentCoordinator's lock, so they cannot
    // interleave with other code holding that lock.
    synchronized (PaymentCoordinator.lock) {
      // Only the ticket currently stored as pending may proceed. Any other ticket returns without
      // changing preferences.
      if (!ticket.equals(prefs.getString("pending_ticket", ""))) return;
      shouldShow = !prefs.getBoolean(shownKey, false);
      SharedPreferences.Editor editor = prefs.edit();
      if (shouldShow) editor.putBoolean(shownKey, true);
      // Setting the shown marker and removing the pending keys go into one commit. If the commit
      // fails, nothing is shown.
      if (!PaymentCoordinator.removePendingKeys(editor).commit()) return;
    }
    // The dialog is shown outside the lock, and only if the marker was unset before this call. A
    // later call with the same scope and key still consumes its ticket but shows nothing.
    if (shouldShow) showPlanDialog(activity, title, message, premium);
  }
}
