/*
 * Drives the single-notification card of a notch-style panel. It shows or hides the small and big
 * pictures, fills up to four action buttons (OTP copy, reveal sensitive content, the
 * notification's own actions, or one reply button for messaging apps), opens the inline reply box,
 * copies codes to the clipboard and cancels notifications through the listener service. The same
 * object also serves other screens chosen by kind, and each kind reads the untyped fields as
 * different types, so a method works only for the kind whose constructor or setup gave those
 * fields the types it casts to. Kind 0 needs the panel constructor and kind 2 needs the recording
 * constructor, both on the main thread. close() tears each kind down by cancelling pending work,
 * removing posted callbacks and detaching listeners. Most view lookups return null while the
 * panel's root layout is unset, so the setters then do nothing.
 */
package app.notch;

import androidx.core.content.ContextCompat;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.Objects;
import java.util.Set;

/**
 * Presenter whose fields are shared between several screens; {@code kind} selects which one is live:
 * <ul>
 *   <li>0 — single notification view</li>
 *   <li>1 — bluetooth stay slider settings</li>
 *   <li>2 — recording appearance</li>
 *   <li>any other value — settings dialog with its toggles and rows</li>
 * </ul>
 */
public final class SingleNotifPresenter implements AutoCloseable {
  /**
   * The untyped fields below are cast according to this value. For kind 0, views, extraList and
   * pending are ArrayLists and handler is a Handler. For kind 2, pending is a HashSet of
   * PanelHolder. For kind 1, handler is an Activity. For the default kind, pending is a Dialog and
   * handler is a View array.
   */
  public final int kind;
  public Object controller;
  public Object views;
  public Object handler;
  public Object extraList;
  public Object sharedCache;
  public Object host;
  public Object pending;
  /**
   * Guards repeated close() for kinds 0, 2 and the default kind; kind 1's close ignores it, and
   * refreshBluetoothState writes the stay-always flag into it.
   */
  public boolean closed;
  /**
   * Sets only kind; every other field stays null until assigned, which is why close() for kind 1
   * and the default kind null-checks most fields before use.
   */
  public SingleNotifPresenter(int kind) {
    this.kind = kind;
  }
  /**
   * Matched anywhere inside a label, ignoring case, by isMuteText; an entry that appears twice
   * does not change the result.
   */
  public static final String[] muteKeywords = {"mute", "muted", "mute notifications",
      "\u0aae\u0acd\u0aaf\u0ac2\u0a9f \u0a95\u0ab0\u0acb",
      "\u0aa8\u0acb\u0a9f\u0abf\u0aab\u0abf\u0a95\u0ac7\u0ab6\u0aa8 \u0aae\u0acd\u0aaf\u0ac2\u0a9f",
      "\u092e\u094d\u092f\u0942\u091f",
      "\u092e\u094d\u092f\u0942\u091f \u0915\u093f\u092f\u093e \u0917\u092f\u093e",
      "\u0938\u0942\u091a\u0928\u093e\u090f\u0902 \u092e\u094d\u092f\u0942\u091f",
      "\u0906\u0935\u093e\u091c\u093c \u092c\u0902\u0926 \u0915\u0930\u0928\u093e",
      "\u092e\u094d\u092f\u0942\u091f \u0915\u0930\u093e", "\u092e\u094d\u092f\u0942\u091f",
      "\u0938\u0942\u091a\u0928\u093e \u092e\u094d\u092f\u0942\u091f", "\u0928\u093f:\u0936\u092c\u094d\u0926",
      "\u09ae\u09bf\u0989\u099f",
      "\u09a8\u09cb\u099f\u09bf\u09ab\u09bf\u0995\u09c7\u09b6\u09a8 \u09ae\u09bf\u0989\u099f",
      "\u0a2e\u0a4c\u0a28 \u0a15\u0a30\u0a4b", "\u0b92\u0bb2\u0bbf\u0baf\u0b9f\u0b95\u0bcd\u0b95\u0bc1",
      "\u0bae\u0bbf\u0baf\u0bc2\u0b9f\u0bcd",
      "\u0b85\u0bb1\u0bbf\u0bb5\u0bbf\u0baa\u0bcd\u0baa\u0bc1\u0b95\u0bb3\u0bcd \u0bae\u0bbf\u0baf\u0bc2\u0b9f\u0bcd",
      "\u0c2e\u0c4d\u0c2f\u0c42\u0c1f\u0c4d",
      "\u0c28\u0c4b\u0c1f\u0c3f\u0c2b\u0c3f\u0c15\u0c47\u0c37\u0c28\u0c4d \u0c2e\u0c4d\u0c2f\u0c42\u0c1f\u0c4d",
      "\u0cae\u0ccd\u0caf\u0cc2\u0c9f\u0ccd",
      "\u0c85\u0ca7\u0cbf\u0cb8\u0cc2\u0c9a\u0ca8\u0cc6 \u0cae\u0ccd\u0caf\u0cc2\u0c9f\u0ccd",
      "\u0d2e\u0d4d\u0d2f\u0d42\u0d1f\u0d4d\u0d1f\u0d4d",
      "\u0d05\u0d31\u0d3f\u0d2f\u0d3f\u0d2a\u0d4d\u0d2a\u0d41\u0d15\u0d7e \u0d2e\u0d4d\u0d2f\u0d42\u0d1f\u0d4d\u0d1f\u0d4d",
      "\u062e\u0627\u0645\u0648\u0634",
      "\u0646\u0648\u0679\u06cc\u0641\u06a9\u06cc\u0634\u0646 \u062e\u0627\u0645\u0648\u0634",
      "\u0643\u062a\u0645", "\u0643\u062a\u0645 \u0627\u0644\u0625\u0634\u0639\u0627\u0631\u0627\u062a",
      "\u043e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0437\u0432\u0443\u043a",
      "\u0431\u0435\u0437 \u0437\u0432\u0443\u043a\u0430",
      "\u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u044b \u0443\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u044f",
      "silenciar", "notificaciones silenciadas", "Silencia", "muet", "notifications en sourdine", "muto",
      "notifiche silenziate", "\u9759\u97f3", "\u901a\u77e5\u9759\u97f3", "\u975c\u97f3", "\uc74c\uc18c\uac70",
      "\uc54c\ub9bc \uc74c\uc18c\uac70", "\u30df\u30e5\u30fc\u30c8", "\u901a\u77e5\u3092\u30df\u30e5\u30fc\u30c8",
      "dempen", "meldingen dempen", "silenciar", "notifica\u00e7\u00f5es silenciadas", "stumm",
      "benachrichtigungen stumm", "I-mute", "Silence", "Isklju\u010di", "Bisukan", "Silenzia", "Zima",
      "Apklusin\u0101t", "Senyapkan", "Demp", "Sukut qilish", "Opre\u0219te sunetul", "Uti\u0161aj",
      "Mykist\u00e4", "Inaktivera", "T\u1eaft", "tyst", "tysta aviseringar",
      "\u04ae\u043d\u0441\u0456\u0437 \u0435\u0442\u0443", "\u0412\u0438\u043c\u043a\u043d\u0443\u0442\u0438",
      "\u05d4\u05e9\u05ea\u05e7\u05d4",
      "\u0e1b\u0e34\u0e14\u0e01\u0e32\u0e23\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19",
      "\u0e9b\u0eb4\u0e94\u0eaa\u0ebd\u0e87", "\uc54c\ub9bc \ud574\uc81c", "lydl\u00f8s",
      "sl\u00e5 meddelelser fra", "vaimennettu", "ilmoitukset vaimennettu", "dempet", "varsler dempet",
      "\u03c3\u03af\u03b3\u03b1\u03c3\u03b7",
      "\u03c3\u03af\u03b3\u03b1\u03c3\u03b7 \u03b5\u03b9\u03b4\u03bf\u03c0\u03bf\u03b9\u03ae\u03c3\u03b5\u03c9\u03bd",
      "sessize al", "bildirimler sessiz", "wycisz", "powiadomienia wyciszone", "ztlumit",
      "ztlumen\u00e1 ozn\u00e1men\u00ed", "stlmi\u0165", "stlmen\u00e9 ozn\u00e1menia", "oprit",
      "notific\u0103ri oprite", "\u0437\u0430\u0433\u043b\u0443\u0448\u0430\u0432\u0430\u043d\u0435",
      "\u0437\u0430\u0433\u043b\u0443\u0448\u0435\u043d\u0438 \u0438\u0437\u0432\u0435\u0441\u0442\u0438\u044f",
      "n\u00e9m\u00edt\u00e1s", "\u00e9rtes\u00edt\u00e9sek n\u00e9m\u00edtva",
      "\u0432\u0438\u043c\u043a\u043d\u0435\u043d\u043e \u0437\u0432\u0443\u043a",
      "\u0432\u0438\u043c\u043a\u043d\u0435\u043d\u0456 \u0441\u043f\u043e\u0432\u0456\u0449\u0435\u043d\u043d\u044f",
      "nutildyti", "nutildyti prane\u0161imus", "izsl\u0113gt ska\u0146u", "izsl\u0113gt pazi\u0146ojumus",
      "vaigista", "vaigistatud teavitused"};

  /**
   * Stores engine as controller, recordingRoot as sharedCache, firstView as host and secondView as
   * views, each after a null check. The root's id must be one of the two recording layouts,
   * otherwise the constructor throws before extraList receives the engine's preferences.
   */
  public SingleNotifPresenter(PresentationEngine engine, View recordingRoot, View firstView, View secondView) {
    kind = 2;
    handler = new Handler(Looper.getMainLooper());
    pending = new HashSet<>();
    requireMainThreadForRecording();
    Objects.requireNonNull(engine);
    controller = engine;
    Objects.requireNonNull(recordingRoot);
    sharedCache = recordingRoot;
    Objects.requireNonNull(firstView);
    host = firstView;
    Objects.requireNonNull(secondView);
    views = secondView;
    if (recordingRoot.getId() != R.id.layoutScreenRecording && recordingRoot.getId() != R.id.layoutVoiceRecord) {
      throw new IllegalArgumentException("Actual source Recording root required");
    }
    extraList = engine.config.preferences;
  }

  /**
   * Kind 0 starts with three empty lists that close() later drains. The presenter's host must
   * already hold a notifState, otherwise requireNonNull throws with the given message.
   */
  public SingleNotifPresenter(NotificationPanelView panel, NotchPresenter2 presenter) {
    kind = 0;
    handler = new Handler(Looper.getMainLooper());
    views = new ArrayList<>();
    extraList = new ArrayList<>();
    pending = new ArrayList<>();
    requireMainThread();
    host = panel;
    controller = presenter;
    DataSourceHolder cache = presenter.host.notifState;
    Objects.requireNonNull(cache, "actual shared jb/na/nb/ob caches");
    sharedCache = cache;
  }

  /**
   * Called by measureText so that a closed presenter cannot allocate or measure cached views.
   */
  public void checkNotClosed() {
    if (closed) throw new IllegalStateException("Single notification presenter is closed");
  }

  /**
   * Array position is the slot index used by showButtons and showNotification, so its length of
   * four caps how many action buttons can appear.
   */
  public static final int[] buttonIds = {
      R.id.singleNotifBtn1,
      R.id.singleNotifBtn2,
      R.id.singleNotifBtn3,
      R.id.singleNotifBtn4
  };
  /**
   * The large icon feeds both pictures. Cached visibility values in the DataSourceHolder skip
   * redundant setVisibility calls, so they stay correct only while nothing else changes these
   * views. Example: with an icon and canShowBigPic false, the small card shows and the big layout
   * is hidden if the cache says it is visible.
   */
  public void bindPicture(NotificationItem firstNotification, boolean canShowBigPic) {
    Bitmap largeIcon = firstNotification.largeIcon;
    DataSourceHolder cache = (DataSourceHolder) sharedCache;
    if (largeIcon != null) {
      if (cache.pictureVisibility != View.VISIBLE) {
        setVisibilityById(R.id.cardSingleNotifSmallPicture, View.VISIBLE);
        cache.pictureVisibility = View.VISIBLE;
      }
      ImageView imgSmallPic = (ImageView) findViewById(R.id.imgSingleNotifSmallPicture);
      if (imgSmallPic != null)
        imgSmallPic.setImageBitmap(largeIcon);
      if (canShowBigPic) {
        if (cache.bigPictureVisibility != View.VISIBLE) {
          setVisibilityById(R.id.layoutSingleNotifBigPicture, View.VISIBLE);
          cache.bigPictureVisibility = View.VISIBLE;
        }
        ImageView imgBigPic = (ImageView) findViewById(R.id.imgSingleNotifBigPicture);
        if (imgBigPic != null)
          imgBigPic.setImageBitmap(largeIcon);
      }
    } else {
      // With no icon, the small card is hidden only when the cache says it is currently visible.
      boolean smallPictureViewVisibility = cache.pictureVisibility == View.VISIBLE;
      if (smallPictureViewVisibility) {
        setVisibilityById(R.id.cardSingleNotifSmallPicture, View.GONE);
        cache.pictureVisibility = View.GONE;
      }
    }
    boolean bigPictureViewVisibility = cache.bigPictureVisibility == View.VISIBLE;
    // The big picture hides if either the icon is missing or big pictures are not allowed,
    // covering both branches above in one place.
    if ((!canShowBigPic || largeIcon == null) && bigPictureViewVisibility) {
      setVisibilityById(R.id.layoutSingleNotifBigPicture, View.GONE);
      cache.bigPictureVisibility = View.GONE;
    }
  }
  /**
   * Chooses between a list of action buttons and a single reply button, then binds each visible
   * slot to a NotificationActionClickListener. Any exception, including a missing localized
   * string, ends in every button being hidden.
   */
  public void showNotification(AccessibilityService event, NotificationItem firstNotification) {
    try {
      String otpText = firstNotification.text;
      StatusBarNotification sbn = firstNotification.notification;
      if (sbn == null) {
        showButtons(-1);
        return;
      }
      Notification notification = sbn.getNotification();
      Notification.Action[] actions = notification == null ? null : notification.actions;
      int actionCount = actions == null ? 0 : actions.length;
      java.util.ArrayList<Notification.Action> list = new java.util.ArrayList<>();
      // String.valueOf turns a null text into "null", which holds no digits, so a null text never
      // counts as an OTP.
      boolean isOtpNotification = hasLongDigitRun(String.valueOf(otpText));
      // Non-breaking spaces become plain spaces after trimming, so extractOtpCode's split treats
      // them as separators.
      String trimmedOtp = otpText == null ? null : trimText(otpText).replace('\u00A0', ' ');
      boolean isSensitive = isSensitive(firstNotification);
      // Messaging notifications without an OTP or sensitive content take the single reply branch;
      // everything else uses the button list.
      if (isOtpNotification || isSensitive || !NotificationUtils.isMessagingNotification(sbn.getPackageName(), notification)) {
        // Button count: sensitive gives 1, an OTP with no actions gives 1, an OTP with n actions
        // gives n+1, and otherwise n. Example: an OTP with 2 actions yields 3 buttons, copy plus
        // both actions; a plain notification with 0 actions yields 0, so showButtons(-1) hides all
        // slots.
        if (!isSensitive && (!isOtpNotification || actionCount != 0)) {
          if (isOtpNotification) {
            actionCount += 1;
          }
        } else {
          actionCount = 1;
        }
        // The OTP check comes first, so a sensitive OTP gets the copy entry in the list, but its
        // count is 1 and only that entry is shown.
        if (isOtpNotification) {
          list.add(new Notification.Action(0, getLocalizedString(event, "copy"), null));
          addActions(list, actions, 3);
        } else if (isSensitive) {
          list.add(new Notification.Action(0, getLocalizedString(event, "show_sensitive_content"), null));
          addActions(list, actions, 1);
        } else {
          addActions(list, actions, 4);
        }
        // The count is capped at the four slots; limit - 1 is the last visible slot index passed
        // to showButtons.
        int limit = Math.min(actionCount, 4);
        showButtons(limit - 1);
        // The second argument is 1 when a synthetic copy or show entry occupies position 0. Slots
        // beyond the returned order fall back to their own index.
        int[] displayOrder = NotificationUtils.buildActionOrder(
            list,
            (isOtpNotification || isSensitive) ? 1 : 0
        );
        for (int i = 0; i < limit; i++) {
          int actionIndex = i < displayOrder.length ? displayOrder[i] : i;
          // An index past the end of the list yields null, and that slot is hidden below.
          Notification.Action action = actionIndex < list.size() ? list.get(actionIndex) : null;
          TextView btn = findTextView(buttonIds[i]);
          if (action == null || btn == null || action.title == null || action.title.length() == 0) {
            if (btn != null) btn.setVisibility(View.GONE);
            continue;
          }
          CharSequence label;
          // Only the synthetic entry at list index 0 in OTP mode gets the copy label with the
          // extracted code in quotes.
          if (isOtpNotification && actionIndex == 0) {
            String otp = extractOtpCode(trimmedOtp == null ? "" : trimmedOtp);
            label = getLocalizedString(event, "copy") + " \"" + otp + '"';
          } else {
            label = action.title;
          }
          btn.setText(label);
          NotificationUtils.setReplyIcon(btn, NotificationUtils.hasRemoteInput(action));
          // The listener receives the trimmed text, the item, the list index and the sensitive
          // flag, so it can tell synthetic entries from real actions.
          btn.setOnClickListener(new NotificationActionClickListener(
              this, event, btn, action, trimmedOtp, firstNotification, actionIndex, isSensitive
          ));
        }
      } else {
        // Only slot 0 stays visible; its click goes to ClickDispatcher5 with code 16.
        showButtons(0);
        TextView btnMain = findTextView(buttonIds[0]);
        if (btnMain != null) {
          btnMain.setText(getLocalizedString(event, "reply"));
          NotificationUtils.setReplyIcon(btnMain, true);
          btnMain.setOnClickListener(new ClickDispatcher5(this, 16));
        }
      }
    } catch (Exception e) {
      showButtons(-1);
    }
  }

  /**
   * lastN is the highest slot index to show: -1 hides all four, 0 shows only the first. Visibility
   * is written only when it differs.
   */
  public void showButtons(int lastN) {
    for (int i = 0; i < buttonIds.length; i++) {
      View v = findViewById(buttonIds[i]);
      if (v != null && i <= lastN) {
        if (v.getVisibility() != View.VISIBLE) v.setVisibility(View.VISIBLE);
      } else if (v != null && v.getVisibility() == View.VISIBLE) {
        v.setVisibility(View.GONE);
      }
    }
  }
  public View findViewById(int id) {
    return findViewById(id, View.class);
  }
  /**
   * Checks run in order: sensitive, any notification action, a run of four digits, then a
   * messaging notification. The first match returns true, and a null item throws.
   */
  public static boolean isReplyable(NotificationItem rs) {
    Objects.requireNonNull(rs);
    if (isSensitive(rs)) return true;
    StatusBarNotification sbn = rs.notification;
    if (sbn != null) {
      Notification n = sbn.getNotification();
      if (n != null && n.actions != null && n.actions.length > 0) return true;
      if (hasLongDigitRun(String.valueOf(rs.text))) return true;
      if (NotificationUtils.isMessagingNotification(sbn.getPackageName(), n)) return true;
    }
    return false;
  }

  /**
   * Can return true only on API 35 and later, and only when the text is null or empty while the
   * StatusBarNotification carries a non-empty tag.
   */
  public static boolean isSensitive(NotificationItem rs) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      if (rs.text == null || rs.text.isEmpty()) {
        String tag = rs.notification == null ? null : rs.notification.getTag();
        if (tag != null && !tag.isEmpty()) return true;
      }
    }
    return false;
  }

  /**
   * Appends the first maxCount actions in their original order; a null array adds nothing.
   */
  public static void addActions(java.util.ArrayList<Notification.Action> list, Notification.Action[] actions, int maxCount) {
    if (actions != null) {
      list.addAll(java.util.Arrays.asList(actions).subList(0, Math.min(actions.length, maxCount)));
    }
  }

  /**
   * Counts consecutive digits and resets on any other character. Example: "A12 3456" reaches 4
   * inside 3456 and returns true, while "12-34-56" never exceeds 2. A null argument throws.
   */
  public static boolean hasLongDigitRun(String text) {
    int count = 0;
    for (int i = 0; i < text.length(); i++) {
      if (Character.isDigit(text.charAt(i))) count++;
      else count = 0;
      if (count >= 4) return true;
    }
    return false;
  }

  /**
   * Splits on space, newline and tab, and counts digits anywhere in a token, so punctuation stays
   * attached. Example: "Your code is 482913." returns "482913.". Returns the first token with at
   * least four digits, or null. Any token holding a run found by hasLongDigitRun qualifies here.
   */
  public static String extractOtpCode(String trimmedOtp) {
    String[] parts = trimmedOtp.split("[ \\n\\t]", -1);
    for (String part : parts) {
      int digits = 0;
      for (int i = 0; i < part.length(); i++) {
        if (Character.isDigit(part.charAt(i))) digits++;
      }
      if (digits >= 4) return part;
    }
    return null;
  }

  /**
   * Cancels the popup timeout first, swaps the button row for the reply layout, clears the field
   * and updates window flags before focusing. The one-element array goes to the DispatchTask7
   * wrapper before it is filled, so the wrapper gets the slot that ends up holding itself. The
   * wrapper is kept in pending so close() can remove it if it has not yet run after 200 ms.
   */
  public void showReplyBox(AccessibilityService event, Notification.Action replyAction, NotificationItem firstNotification) {
    cancelTimer();
    setVisibilityById(R.id.linSingleNotifActionButtons, View.GONE);
    setVisibilityById(R.id.relSingleNotifReplyLayout, View.VISIBLE);
    setTextById(R.id.etSingleNotifReply, "");
    ((NotchPresenter2) controller).updateWindowFlags();
    ImageView imgSingleNotifButtonSendReply = (ImageView) findViewById(R.id.imgSingleNotifButtonSendReply);
    if (imgSingleNotifButtonSendReply != null)
      imgSingleNotifButtonSendReply.setColorFilter(ContextCompat.getColor(event, getResourceId(event, "color", "text_lite")));
    ReplyFocusTask focusTask = new ReplyFocusTask(this, event, 0);
    Runnable[] task = new Runnable[1];
    DispatchTask7 delayed = (DispatchTask7) (task[0] = new DispatchTask7(this, task, focusTask, 22));
    ((ArrayList<Runnable>) pending).add(delayed);
    ((Handler) handler).postDelayed(task[0], 200L);
    setClickById(R.id.imgSingleNotifButtonSendReply, new ClickDispatcher(this, event, replyAction, firstNotification, 2));
  }
  public void setImageById(Drawable drawable, int id) {
    ImageView view = (ImageView) findViewById(id);
    if (view != null) {
      view.setImageDrawable(drawable);
    }
  }
  /**
   * Any failure, such as no InputMethodManager or a missing reply field, is swallowed, leaving the
   * keyboard closed.
   */
  public void focusReplyInput(AccessibilityService event) {
    try {
      ((NotchPresenter2) controller).updateWindowFlags();
      Object systemService = event.getSystemService(Context.INPUT_METHOD_SERVICE);
      InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(systemService, "actual InputMethodManager");
      EditText editText = (EditText) findViewById(R.id.etSingleNotifReply);
      imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    } catch (Exception ignored) {
    }
  }

  /**
   * Works on a copy so the presenter's own list is not mutated. It acts only when the item was
   * present by equals, pushing the shorter list to the windows before cancelling.
   */
  public void removeNotification(NotificationItem firstNotification, boolean canCommentError) {
    NotchPresenter2 host = (NotchPresenter2) controller;
    try {
      List<NotificationItem> items = host.getItems();
      List<NotificationItem> list = items == null ? null : new ArrayList<>(items);
      if (list != null && list.remove(firstNotification)) {
        host.host.host.setNotificationWindows((ArrayList) list);
        // With true, a cancel failure prints a stack trace; with false, it falls to the outer
        // catch and is ignored silently.
        if (canCommentError) {
          try {
            cancelNotification(firstNotification);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          cancelNotification(firstNotification);
        }
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Cancels by key only when the listener service instance exists and reports itself connected;
   * otherwise nothing happens.
   */
  public void cancelNotification(NotificationItem firstNotification) {
    StatusBarNotification sbn = firstNotification.notification;
    if (sbn != null && sbn.getKey() != null) {
      String key = firstNotification.notification.getKey();
      NotificationListenerService listener = FloatingNotifService.instance;
      if (listener != null && FloatingNotifService.state.connected) {
        listener.cancelNotification(key);
      }
    }
  }

  /**
   * code must be non-null, because String.concat throws on null; a missing clipboard service
   * throws through requireNonNull.
   */
  public void copyOtp(String code) {
    NotchPresenter2 presenter = (NotchPresenter2) controller;
    Context context = presenter.host.getContext();
    ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(
        context == null ? null : context.getSystemService(Context.CLIPBOARD_SERVICE),
        "actual ClipboardManager"
    );
    clipboard.setPrimaryClip(ClipData.newPlainText("OTP", code));
    Toast.makeText(presenter.host.getContext(), "OTP copied: ".concat(code), Toast.LENGTH_SHORT).show();
  }
  /**
   * The timer owner must be bound and the call made on the main thread. It removes the pending
   * popup timeout so the card does not close while a reply is being typed.
   */
  public void cancelTimer() {
    DataSourceHolder cache = (DataSourceHolder) sharedCache;
    NotificationPresenter timer = cache.timerOwner;
    Objects.requireNonNull(timer, "Notification timer owner has not been bound");
    NotificationPresenter.checkMainThread();
    ShowSuccessTask popupTimeout = timer.popupTimeout;
    NotificationPresenter timerOwner = cache.timerOwner;
    Objects.requireNonNull(timerOwner, "Notification timer owner has not been bound");
    NotificationPresenter.checkMainThread();
    Handler popupHandler = timerOwner.popupHandler;
    if (popupTimeout != null && popupHandler != null)
      popupHandler.removeCallbacks(popupTimeout);
  }
  /**
   * Kind 1 only: handler is the Activity and sharedCache the label. Zero or negative seconds show
   * the off text.
   */
  public void setBluetoothStayText(int sec) {
    String text;
    Context context = ((Activity) handler);
    if (sec <= 0) {
      text = context.getString(R.string.bluetooth_stay_off);
    } else {
      text = context.getString(R.string.bluetooth_stay_seconds, sec);
    }
    ((TextView) sharedCache).setText(text);
  }

  /**
   * On API 34 and later, the send opts in to background activity starts and isSystemSender is
   * ignored. There, a cancelled intent may launch the creator package's launch intent, but only
   * when allowBackgroundStart is true and a context exists. Older versions send with the context
   * when isSystemSender is true. All other exceptions are swallowed.
   */
  public static void sendPendingIntent(AccessibilityService context, PendingIntent pendingIntent, boolean allowBackgroundStart, boolean isSystemSender) {
    if (pendingIntent != null) {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
          ActivityOptions activityOptions = ActivityOptions.makeBasic();
          activityOptions.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
          try {
            pendingIntent.send(activityOptions.toBundle());
          } catch (PendingIntent.CanceledException ignored) {
            // The original target is gone: fall back to launching the creator app
            if (!allowBackgroundStart) return;
            if (context == null) return;
            String creatorPackage = pendingIntent.getCreatorPackage();
            Intent fallback = creatorPackage == null ? null : context.getPackageManager().getLaunchIntentForPackage(creatorPackage);
            if (fallback != null) context.startActivity(fallback);
          }
        } else if (isSystemSender) {
          pendingIntent.send(context, 0, null);
        } else {
          pendingIntent.send();
        }
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Also strips characters that Character.isSpaceChar accepts but isWhitespace does not, such as
   * the non-breaking space, which String.trim would keep.
   */
  public static String trimText(String text) {
    int start = 0, end = text.length();
    while (start < end) {
      char c = text.charAt(start);
      if (Character.isWhitespace(c) || Character.isSpaceChar(c)) start++;
      else break;
    }
    while (end > start) {
      char c = text.charAt(end - 1);
      if (Character.isWhitespace(c) || Character.isSpaceChar(c)) end--;
      else break;
    }
    return text.substring(start, end);
  }

  /**
   * An empty needle matches any non-null haystack at index 0, and a needle longer than the
   * haystack never enters the loop.
   */
  public static boolean containsIgnoreCase(String haystack, String needle) {
    if (haystack == null || needle == null) return false;
    for (int i = 0; i <= haystack.length() - needle.length(); i++) {
      if (haystack.regionMatches(true, i, needle, 0, needle.length())) return true;
    }
    return false;
  }

  /**
   * "call" and "call back" must match the whole label, ignoring case. Keywords match anywhere in
   * the label, so "Mute all" matches "mute". label must not be null.
   */
  public static boolean isMuteText(String label) {
    if (label.equalsIgnoreCase("call back") || label.equalsIgnoreCase("call")) return true;
    for (String keyword : muteKeywords) if (containsIgnoreCase(label, keyword)) return true;
    return false;
  }

  /**
   * Looks the resource up by name at run time; a result of 0 means it does not exist and becomes a
   * NotFoundException.
   */
  public static int getResourceId(AccessibilityService service, String type, String name) {
    int id = service.getResources().getIdentifier(name, type, service.getPackageName());
    if (id == 0) throw new Resources.NotFoundException("Missing original " + type + "/" + name);
    return id;
  }

  public void setVisibilityById(int id, int visibility) {
    View view = findViewById(id);
    if (view != null) {
      view.setVisibility(visibility);
    }
  }

  /**
   * Unlike getResourceId, returns 0 rather than throwing when the id name is unknown.
   */
  public static int getIdByName(Activity activity, String baseName) {
    return activity.getResources().getIdentifier(baseName, "id", activity.getPackageName());
  }
  public void setTextById(int id, String text) {
    TextView view = findTextView(id);
    if (view != null) {
      view.setText(text);
    }
  }
  /**
   * A found view that is not a TextView throws ClassCastException.
   */
  public TextView findTextView(int id) {
    View view = findViewById(id);
    if (view == null) return null;
    return (TextView) view;
  }

  /**
   * A missing string throws with the name in the message; in showNotification this leads to all
   * buttons being hidden.
   */
  public String getLocalizedString(Context context, String name) {
    String value = NotificationPlatform.getLocalizedStringByName(context, name);
    return Objects.requireNonNull(value, "actual q.h: ".concat(name));
  }
  /**
   * Reuses two offscreen TextViews cached in the DataSourceHolder, created once per cache. The
   * primary one copies the left view's style; the secondary copies the right view's style on one
   * line. Both are measured against the width left on screen, and the result carries only a dimen
   * resource id looked up by name.
   */
  public TextMeasure measureText(Context context, boolean is14Plus, TextView tv_l, TextView tv_r, boolean isProMaxScreen) {
    requireMainThread();
    checkNotClosed();
    Objects.requireNonNull(context, "context");
    DataSourceHolder cache = (DataSourceHolder) sharedCache;
    TextView regularTextView = cache.primaryTextView;
    if (regularTextView == null) {
      regularTextView = createTextView(context);
      cache.primaryTextView = regularTextView;
    }
    TextView specialTextView = cache.secondaryTextView;
    if (specialTextView == null) {
      specialTextView = createTextView(context);
      specialTextView.setMaxLines(1);
      cache.secondaryTextView = specialTextView;
    }
    if (tv_l != null) {
      copyTextStyle(regularTextView, tv_l);
      // Twelve lines are allowed only when is14Plus is true and the screen is not the pro max one;
      // otherwise six.
      int maxLines = is14Plus && !isProMaxScreen ? 12 : 6;
      if (regularTextView.getMaxLines() != maxLines) regularTextView.setMaxLines(maxLines);
    }
    if (tv_r != null) {
      copyTextStyle(specialTextView, tv_r);
    }
    float scale = context.getResources().getDimension(R.dimen._1sdp);
    NotchPresenter2 presenter = (NotchPresenter2) controller;
    Float statusBarHeightDp = presenter.getThreshold();
    float density = statusBarHeightDp == null ? presenter.getScale() : statusBarHeightDp;
    NotchInfo profile = presenter.getState();
    // One sdp in pixels is multiplied by the threshold, or by the presenter scale when the
    // threshold is null, but only when the notch is both wide and folded.
    if (profile.isWide && profile.isFolded) {
      scale *= density;
    }
    // Example: an index of 1000 with scale 3 gives 1000 - 285 = 715; on the pro max screen 46 × 3
    // = 138 is then removed, leaving 577. Only the first subtraction is clamped at 0.
    int availableWidth = Math.max((int) (presenter.getIndex() - 95f * scale), 0);
    if (isProMaxScreen) {
      float buttonSpace = 46f * scale;
      if (Float.isNaN(buttonSpace)) {
        throw new IllegalArgumentException("Cannot round NaN value.");
      }
      availableWidth -= Math.round(buttonSpace);
    }
    // The width is exact while the height is unspecified, so each view grows to the height its
    // text needs.
    int widthSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    regularTextView.measure(widthSpec, heightSpec);
    specialTextView.measure(widthSpec, heightSpec);
    int dimenResId = presenter.host.scene.flashOwner.scaleRounded(180);
    // The name is built by joinParts from the rounded value and the "_" and "sdp" parts;
    // getIdentifier yields 0 if no such dimen exists.
    int measuredHeightRes = context.getResources().getIdentifier(StringFormatter.joinParts(dimenResId, "_", "sdp"), "dimen", context.getPackageName());
    regularTextView.getLineCount();
    return new TextMeasure(
        measuredHeightRes
    );
  }
  /**
   * Built on the application context, so a cached view holds no reference to a passed Activity.
   */
  public static TextView createTextView(Context context) {
    TextView tv = new TextView(context.getApplicationContext());
    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    tv.setIncludeFontPadding(true);
    tv.setLineSpacing(0f, 1f);
    return tv;
  }
  /**
   * Each property is written only when it differs; a null source text becomes "", and the size is
   * copied in pixels to avoid a second scaling.
   */
  public static void copyTextStyle(TextView destination, TextView source) {
    CharSequence text = source.getText() == null ? "" : source.getText();
    if (!Objects.equals(destination.getText(), text)) destination.setText(text);
    if (!Objects.equals(destination.getTypeface(), source.getTypeface())) {
      destination.setTypeface(source.getTypeface());
    }
    if (destination.getTextSize() != source.getTextSize()) {
      destination.setTextSize(TypedValue.COMPLEX_UNIT_PX, source.getTextSize());
    }
  }

  /**
   * Kind 0 only: host must be the NotificationPanelView. A missing root layout returns null, so
   * every caller treats the view as absent.
   */
  private View findViewById(int id, Class<View> type) {
    NotificationPanelView panel = (NotificationPanelView) host;
    RelativeLayout rootLayout = panel.rootLayout;
    if (rootLayout == null) return null;
    return panel.findView(id, type);
  }

  /**
   * Does nothing when the view is not found.
   */
  public void clickButton(int id) {
    View button = findViewById(id);
    if (button == null) return;
    button.performClick();
  }

  /**
   * Kind 1 only. Seconds default to 0 if reading preferences fails, and the slider is set without
   * notifying listeners. The stay-always flag, held in closed, dims the slider and label to 0.4.
   * The second switch icon shows the lock-screen preference.
   */
  public void refreshBluetoothState() {
    Activity c = (Activity) handler;
    int sec = 0;
    try {
      SharedPreferences timePrefs = CompatHelper.getTimePrefs(c);
      sec = AvatarCache.getBluetoothStaySeconds(timePrefs);
    } catch (Exception ignored) {
    }
    ((LiquidSliderView) controller).setValueSilently(sec);
    setBluetoothStayText(sec);
    Activity c2 = (Activity) handler;
    boolean stayAlwaysEnabled = false;
    try {
      SharedPreferences timePrefs = CompatHelper.getTimePrefs(c2);
      if (timePrefs != null) {
        stayAlwaysEnabled = timePrefs.getBoolean("key_bluetooth_stay_always", false);
      }
    } catch (Exception ignored) {
    }
    // Short-circuits, so the supplier in pending is asked only when the preference is true.
    stayAlwaysEnabled = stayAlwaysEnabled && ((BooleanSupplier) pending).getAsBoolean();
    closed = stayAlwaysEnabled;
    ((ImageView) host).setImageResource(stayAlwaysEnabled ? R.drawable.switch_on_new : R.drawable.switch_off_new);
    ((LiquidSliderView) controller).setAlpha(closed ? 0.4f : 1.0f);
    ((TextView) sharedCache).setAlpha(closed ? 0.4f : 1.0f);
    Activity c3 = (Activity) handler;
    boolean luminosityEnabled = false;
    try {
      SharedPreferences timePrefs = CompatHelper.getTimePrefs(c3);
      if (timePrefs != null) luminosityEnabled = timePrefs.getBoolean("key_bluetooth_in_lock_screen", false);
    } catch (Exception ignored) {
    }
    ((ImageView) views).setImageResource(luminosityEnabled ? R.drawable.switch_on_new : R.drawable.switch_off_new);
  }

  /**
   * Passing null detaches the listener; close() uses this for every button it owns.
   */
  public void setClickById(int id, View.OnClickListener listener) {
    View view = findViewById(id);
    if (view != null) {
      view.setOnClickListener(listener);
    }
  }

  /**
   * Returns null for a null or empty list instead of throwing.
   */
  public static NotificationItem lastItem(List<NotificationItem> list) {
    return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
  }

  /**
   * Throws unless called on the main looper's thread, which the panel constructor and close()
   * need.
   */
  public static void requireMainThread() {
    if (Looper.myLooper() != Looper.getMainLooper())
      throw new IllegalStateException("Native notification requires Main");
  }
  public static void requireMainThreadForRecording() {
    if (Looper.myLooper() != Looper.getMainLooper())
      throw new IllegalStateException("Recording appearance requires Main");
  }

  @Override
  public void close() {
    // Each case releases what its kind owns; kind 1 is the only case with no closed guard.
    switch (kind) {
      case 0: {
        requireMainThread();
        if (closed) break;
        closed = true;
        // Iterates a copy so that cancel callbacks which touch the list cannot disturb the loop.
        List<PendingPresentation> pendingViews = new ArrayList<>((ArrayList<PendingPresentation>) views);
        int nPending = pendingViews.size();
        for (int i = 0; i < nPending; i++) pendingViews.get(i).cancel();
        List<Cancelable> current = new ArrayList<>((ArrayList<Cancelable>) extraList);
        int nCurrent = current.size();
        for (int i = 0; i < nCurrent; i++) current.get(i).cancel();
        ((ArrayList<Cancelable>) extraList).clear();
        ArrayList<Runnable> pendingActions = (ArrayList<Runnable>) pending;
        int nPendingActions = pendingActions.size();
        // Removes every runnable posted through handler, such as the delayed reply-focus wrapper
        // from showReplyBox, so none runs after close.
        for (int i = 0; i < nPendingActions; i++) ((Handler) handler).removeCallbacks(pendingActions.get(i));
        pendingActions.clear();
        // Detaches the four action slots, four more controls and the reply field's touch listener,
        // so the views keep no reference back to this presenter.
        for (int id : buttonIds) setClickById(id, null);
        int[] extraControlIds = {R.id.closeSensitiveNotifLayout, R.id.btnOpenAppAction, R.id.btnShowAllContentAction, R.id.imgSingleNotifButtonSendReply};
        for (int id : extraControlIds) setClickById(id, null);
        EditText et = (EditText) findViewById(R.id.etSingleNotifReply);
        if (et != null) et.setOnTouchListener(null);
        break;
      }
      // Every field is nulled at the end, so a second call finds them all null and changes
      // nothing.
      case 1: {
        LiquidSliderView slider = (LiquidSliderView) controller;
        if (slider != null) {
          slider.setOnValueChangeListener(null);
          ((LiquidSliderView) controller).setOnValueCommitListener(null);
          ((LiquidSliderView) controller).setOnTouchListener(null);
        }
        ImageView btnMinus = (ImageView) host;
        if (btnMinus != null) btnMinus.setOnClickListener(null);
        ImageView btnAdd = (ImageView) views;
        if (btnAdd != null) btnAdd.setOnClickListener(null);
        controller = null;
        sharedCache = null;
        host = null;
        views = null;
        handler = null;
        extraList = null;
        pending = null;
        break;
      }
      case 2: {
        requireMainThreadForRecording();
        if (closed) break;
        closed = true;
        RuntimeException failure = null;
        // All PanelHolders are tried. The first RuntimeException is rethrown afterwards with later
        // ones attached as suppressed, and because closed is already true, a retry does nothing.
        Set<PanelHolder> keys = new HashSet<>((HashSet<PanelHolder>) pending);
        for (PanelHolder k : keys) {
          try {
            k.cancel();
          } catch (RuntimeException e) {
            if (failure == null) failure = e;
            else failure.addSuppressed(e);
          }
        }
        if (failure != null) throw failure;
        break;
      }
      default: {
        if (closed) break;
        closed = true;

        // Resources go in order: the dialog is dismissed first, then the poller, toggles and core
        // are closed, then click listeners are removed. Each field is nulled right after it is
        // released.
        Dialog dialog = (Dialog) pending;
        if (dialog != null) dialog.dismiss();
        pending = null;

        WeatherUpdater poller = (WeatherUpdater) views;
        if (poller != null) poller.close();
        views = null;

        WeatherSwitches toggles = (WeatherSwitches) host;
        if (toggles != null) toggles.close();
        host = null;

        WeatherSettingsController core = (WeatherSettingsController) sharedCache;
        if (core != null) core.close();
        sharedCache = null;

        View settingsButton = (View) controller;
        if (settingsButton != null) settingsButton.setOnClickListener(null);
        controller = null;

        View[] timeRows = (View[]) handler;
        for (View row : timeRows) if (row != null) row.setOnClickListener(null);
        handler = null;
        break;
      }
    }
  }
}
