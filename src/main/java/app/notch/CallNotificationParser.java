/*
 * Reads a posted call notification into the shared NotificationViews held in info and classifies
 * the call as incoming, ongoing or unknown. matches selects notifications from two messenger
 * packages that look like calls. states fills info from the notification's action intents and
 * extras, or, when there are no actions but there is a custom layout, inflates that layout and
 * finds the answer and decline views by resource entry name. collectViews walks an already
 * inflated view tree the same way and also picks up title, text and icon. All these methods write
 * into the same info object, so a later call overwrites fields set by an earlier one.
 */
package app.notch;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.telrevia.cook.R;

public final class CallNotificationParser implements CallHandler {
    /**
     * Shared result object that states and collectViews write into; provider returns this same
     * instance, so callers see later updates.
     */
    public final NotificationViews info;

    /**
     * Every mode, including unlisted ones, gets a fresh empty NotificationViews, and the mode
     * value is not stored.
     */
    public CallNotificationParser(int mode) {
        switch (mode) {
            case 1:
                this.info = new NotificationViews();
                return;
            case 2:
                this.info = new NotificationViews();
                return;
            case 3:
                this.info = new NotificationViews();
                return;
            case 4:
                this.info = new NotificationViews();
                return;
            default:
                this.info = new NotificationViews();
                return;
        }
    }

    @Override
    public boolean accepts(StatusBarNotification statusBarNotification) {
        // Accepts every notification; the package and call checks live in matches.
        return true;
    }

    @Override
    public NotificationViews provider() {
        return this.info;
    }

    @Override
    public int type() {
        return 1;
    }

    /**
     * Returns the view's resource entry name, or "no_id" when the lookup throws, for example for a
     * view with no id or an id that is not in the resources.
     */
    public static String getViewName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception unused) {
            return "no_id";
        }
    }

    /**
     * Depth-first walk that visits children before the view itself, so when several views share an
     * entry name the last one visited wins. Only views named answer_btn or decline_btn are stored;
     * other fields of notificationViews are left untouched.
     */
    public static void collectButtons(View view, NotificationViews notificationViews) {
        String str;
        if (view != null) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    collectButtons(viewGroup.getChildAt(i), notificationViews);
                }
            }
            // Same lookup and "no_id" fallback as getViewName, done inline.
            try {
                str = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception unused) {
                str = "no_id";
            }
            if ("answer_btn".equals(str)) {
                notificationViews.answerButton = view;
            } else if ("decline_btn".equals(str)) {
                notificationViews.declineButton = view;
            }
        }
    }

    // Trims leading and trailing whitespace, including Unicode space characters.
    public static String trimText(CharSequence sequence) {
        if (sequence == null) {
            return null;
        }
        String str = sequence.toString();
        int end = str.length();
        int start;
        for (start = 0; start < end; start++) {
            char c = str.charAt(start);
            // isWhitespace alone misses no-break spaces, so isSpaceChar is checked too.
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                break;
            }
        }
        for (; end > start; end--) {
            char c = str.charAt(end - 1);
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                break;
            }
        }
        return str.substring(start, end);
    }

    @Override
    public VoipState[] states(Context context, StatusBarNotification statusBarNotification) {
        // Fills info from the notification and returns a one-element array holding the classified
        // state.
        VoipState voipState;
        Notification notification = statusBarNotification.getNotification();
        Notification.Action[] actionArr = notification.actions;
        // Without actions, the buttons are looked up in the notification's custom layout.
        if (actionArr == null && (notification.contentView != null || notification.bigContentView != null)) {
            // The big layout is preferred, and the condition above ensures at least one of the two
            // layouts is non-null.
            RemoteViews remoteViews = notification.bigContentView;
            if (remoteViews == null) {
                remoteViews = notification.contentView;
            }
            // apply inflates the RemoteViews against a throwaway FrameLayout parent, so the real
            // view tree can be searched for the buttons.
            collectButtons(remoteViews.apply(context, new FrameLayout(context)), this.info);
        } else {
            Bitmap loadNotificationBitmap = CallLabels.loadNotificationBitmap(context, statusBarNotification);
            int actionCount = actionArr == null ? 0 : actionArr.length;
            // With two or more actions, the first two action intents become primary and secondary;
            // with exactly one, only primary is set. With none, both keep whatever an earlier call
            // stored.
            if (actionCount >= 2) {
                Notification.Action action = actionArr[0];
                this.info.primaryIntent = action == null ? null : action.actionIntent;
                Notification.Action action2 = actionArr[1];
                this.info.secondaryIntent = action2 == null ? null : action2.actionIntent;
            }
            if (actionCount == 1) {
                Notification.Action action3 = actionArr[0];
                this.info.primaryIntent = action3 == null ? null : action3.actionIntent;
            }
            this.info.largeIcon = loadNotificationBitmap;
            // For one messenger package the two extras are swapped: its android.text becomes title
            // and its android.title becomes text.
            boolean swapped = "org.telegram.messenger".equals(statusBarNotification.getPackageName());
            this.info.title = CallLabels.getBundleText(notification.extras, swapped ? "android.text" : "android.title");
            this.info.contentIntent = notification.contentIntent;
            this.info.text = CallLabels.getBundleText(notification.extras, !swapped ? "android.text" : "android.title");
            // The app icon is only a fallback, so an icon already stored, for example by
            // collectViews, is kept.
            if (this.info.icon == null) {
                this.info.icon = CallLabels.getAppIcon(context, statusBarNotification.getPackageName());
            }
        }
        // Classification rereads the actions whichever branch ran above.
        Notification.Action[] actionArr2 = statusBarNotification.getNotification().actions;
        int actionCount = actionArr2 == null ? 0 : actionArr2.length;
        // Exactly two actions whose second title CallLabels.isAllowedApp accepts means an incoming
        // call. A null action or title reaches that check as the string "null".
        if (actionCount == 2) {
            Notification.Action secondAction = actionArr2[1];
            if (CallLabels.isAllowedApp(String.valueOf(secondAction == null ? (CharSequence) null : secondAction.title))) {
                voipState = VoipState.INCOMING;
                return new VoipState[]{voipState};
            }
        }
        // A single action whose title matches the end or hang-up words means an ongoing call.
        // Every other case gives UNKNOWN, including zero or three actions and two actions that
        // fail the check above.
        if (actionCount == 1) {
            Notification.Action onlyAction = actionArr2[0];
            String title = String.valueOf(onlyAction == null ? (CharSequence) null : onlyAction.title);
            voipState = (CallLabels.matchesEndWords(title) || CallLabels.matchesHangUpWords(title)) ? VoipState.ONGOING : VoipState.UNKNOWN;
        } else {
            voipState = VoipState.UNKNOWN;
        }
        return new VoipState[]{voipState};
    }

    @Override
    public boolean matches(StatusBarNotification statusBarNotification) {
        String packageName = statusBarNotification.getPackageName();
        if ("org.telegram.messenger".equals(packageName) || "org.thunderdog.challegram".equals(packageName)) {
            Notification notification = statusBarNotification.getNotification();
            String channelId = notification.getChannelId();
            if ((channelId != null && CallLabels.containsIgnoreCase(channelId, "call")) || "call".equals(notification.category) || notification.priority >= 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recursive walk that fills title, text, icon and both buttons in info. A TextView named name
     * gives title and one named title gives text, both trimmed by trimText; an ImageView named
     * icon gives the drawable. The button checks run on every view, groups included, after its
     * children, so the last match in traversal wins.
     */
    public void collectViews(View view) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    collectViews(viewGroup.getChildAt(i));
                }
            } else if (view instanceof TextView) {
                String viewName = getViewName(view);
                if ("name".equals(viewName)) {
                    this.info.title = trimText(((TextView) view).getText());
                }
                if ("title".equals(viewName)) {
                    this.info.text = trimText(((TextView) view).getText());
                }
            } else if ((view instanceof ImageView) && "icon".equals(getViewName(view))) {
                this.info.icon = ((ImageView) view).getDrawable();
            }
            String viewName = getViewName(view);
            // A view counts as the answer button by entry name or by the R.id.btn_Close id; the
            // decline check below likewise also accepts R.id.header1.
            if ("answer_btn".equals(viewName) || view.getId() == R.id.btn_Close) {
                this.info.answerButton = view;
            }
            if ("decline_btn".equals(viewName) || view.getId() == R.id.header1) {
                this.info.declineButton = view;
            }
        }
    }
}
