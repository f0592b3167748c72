package app.notch;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.telrevia.cook.R;

/**
 * Views of the single-notification panel. rootLayout stays null until the panel's layout is
 * attached; callers check it before looking views up.
 */
public final class NotificationPanelView {
    /** The views of the single-notification page, each looked up once when the page is set up. */
    public static final int[] VIEW_IDS = {R.id.singleNotifMotionLayout, R.id.notifSingleSizeLayout,
            R.id.visibleSingleNotifLayout, R.id.linSingleNotifClicker, R.id.txtSingleNotifAppName,
            R.id.txtDotSingleNotifTop, R.id.txtSingleNotifTimeArrived, R.id.layoutSingleNotifBlock,
            R.id.imgSingleNotifBlock, R.id.lottieSingleNotifBlock, R.id.layoutClearSingleNotif,
            R.id.imgClearSingleNotif, R.id.layoutSingleNotifArrow, R.id.imgSingleNotifArrow,
            R.id.cardLeftBigIconParentSingleNotif, R.id.imgLeftBigIconSingleProfileNotif,
            R.id.txtSingleNotifTitle, R.id.txtSingleNotifText, R.id.cardSingleNotifSmallPicture,
            R.id.imgSingleNotifSmallPicture, R.id.layoutSingleNotifBigPicture, R.id.imgSingleNotifBigPicture,
            R.id.linSingleNotifActionButtons, R.id.singleNotifBtn1, R.id.singleNotifBtn2, R.id.singleNotifBtn3,
            R.id.singleNotifBtn4, R.id.relSingleNotifReplyLayout, R.id.colseSingleReplylayout,
            R.id.imgSingleNotifButtonSendReply, R.id.etSingleNotifReply, R.id.closeSensitiveNotifLayout,
            R.id.btnOpenAppAction, R.id.btnShowAllContentAction, R.id.relSingleNotifExpandLine,
            R.id.layoutSingleNotifClearAll, R.id.txtSingleNotifClearAll, R.id.viewSingleNotifExtra};

    public RelativeLayout rootLayout;
    /** Set up (SingleNotifTask): attached to the big container, its listeners wired, then ready. */
    public boolean attached;
    public boolean wired;
    public boolean ready;

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Notification panel requires Main");
        }
    }

    /**
     * A view of the panel by id; a missing or mistyped view throws IllegalStateException.
     */
    public View findView(int id, Class type) {
        View view = rootLayout.findViewById(id);
        if (!type.isInstance(view)) {
            throw new IllegalStateException(StringFormatter.prefixed(id, "Missing original notification panel view: "));
        }
        return (View) type.cast(view);
    }
}
