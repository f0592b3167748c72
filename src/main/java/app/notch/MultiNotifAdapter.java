/*
 * Binds notification items to rows of the multi-notification list and drives that list's updates.
 * submitAll copies the session's notification windows and hands them to the differ through
 * submitItems; onBindViewHolder then fills each row's text, icons, colours and up to four action
 * buttons, and bindContent sets the picture and arrow for the current expanded state. Every
 * created holder is kept in holders so close can stop arrow animations and detach items. After
 * close, the released flag makes submits, refreshes and guarded tasks do nothing and makes
 * obtainRequest throw. obtainRequest chooses between a delayed page refresh and a full resubmit
 * according to its flags.
 */
package app.notch;

import androidx.core.graphics.ColorUtils;
import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public final class MultiNotifAdapter extends PageAdapter implements AutoCloseable {
    public final NotificationController host;
    /**
     * Every holder this adapter has created; only close clears it, so close reaches recycled rows
     * as well as bound ones.
     */
    public final ArrayList holders = new ArrayList<>();
    /**
     * Text sizes and colours read at construction; binding falls back to the window helper's sizes
     * whenever this is null.
     */
    public ThemeColors style;
    /**
     * Text colour given to every label and button at the start of each bind, taken from the
     * style's primary colour.
     */
    public int accentColor = -1;
    /**
     * Read at each submit and handed to that submit's continuation together with its task.
     */
    public long generation;
    /**
     * Set by close; once true, submits, refreshes and guarded tasks are skipped and obtainRequest
     * throws.
     */
    public boolean released;

    public MultiNotifAdapter(NotificationController controller) {
        super(new PlatformAdapter(25));
        Objects.requireNonNull(controller);
        this.host = controller;
        NotificationSession session = controller.host;
        // Sizes and colours come from the window helper; the silent flag comes from the
        // key_silent_notification preference, false by default.
        this.style = new ThemeColors(
                session.windowHelper.getTitleTextSize(),
                session.windowHelper.getSubTextSize(),
                session.windowHelper.getButtonTextSize(),
                session.windowHelper.getColors(null),
                session.scene.getPrefBoolean("key_silent_notification", false));
        this.accentColor = this.style.primaryColor;
        // With PREVENT, RecyclerView never restores saved layout state for this adapter.
        setStateRestorationPolicy(StateRestorationPolicy.PREVENT);
    }

    /** Trims leading and trailing whitespace, including Unicode space characters. */
    public static String trimText(String text) {
        if (text == null) {
            // Null passes through unchanged instead of throwing.
            return null;
        }
        int end = text.length();
        int start;
        for (start = 0; start < end; start++) {
            char charAt = text.charAt(start);
            // Both checks are needed: a no-break space is a space character but not whitespace, so
            // a string made of a no-break space, then Hi, then an em space trims to Hi.
            if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                break;
            }
        }
        // The loop stops at start, so an all-blank string yields an empty string and never an
        // inverted range.
        for (; end > start; end--) {
            char charAt = text.charAt(end - 1);
            if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                break;
            }
        }
        return text.substring(start, end);
    }

    @Override
    public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row is inflated from the same layout; viewType is not used.
        MultiItemHolder holder = new MultiItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.item_notification_multi_big, parent, false));
        // Tracked so close can later clear this holder's animation and item.
        this.holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position) {
        MultiItemHolder holderInternal = (MultiItemHolder) holder;
        NotificationItem item = (NotificationItem) differ.currentList
                .get(position);
        holderInternal.item = item;
        // All nine labels and buttons are reset to the accent colour and the default typeface, so
        // a recycled row keeps no earlier styling.
        String[] textIds = new String[] { "txtMultiNotifAppName", "txtDotMultiNotifTop",
                "txtMultiNotifTimeArrived", "txtMultiNotifTitle", "txtMultiNotifText", "multiBtn1",
                "multiBtn2", "multiBtn3", "multiBtn4" };
        for (String textId : textIds) {
            TextView textView = (TextView) holderInternal.findChildById(textId);
            textView.setTextColor(this.accentColor);
            this.host.host.windowHelper.getFontFamily();
            textView.setTypeface(Typeface.DEFAULT);
        }

        TextView titleText = (TextView) holderInternal.findChildById("txtMultiNotifTitle");
        // Size unit 0 is pixels; when a style exists, the size comes from the style rather than
        // the window helper.
        titleText.setTextSize(0,
                this.style == null ? this.host.host.windowHelper.getTitleTextSize() : this.style.backgroundColor);
        TextView bodyText = (TextView) holderInternal.findChildById("txtMultiNotifText");
        bodyText.setTextSize(0, this.style == null ? this.host.host.windowHelper.getSubTextSize() : this.style.foregroundColor);

        int actionIndex = 1;
        // All four button labels, multiBtn1 to multiBtn4, are sized the same way.
        while (actionIndex <= 4) {
            TextView actionText = (TextView) holderInternal.findChildById("multiBtn" + actionIndex);
            actionText.setTextSize(0, this.style == null ? this.host.host.windowHelper.getButtonTextSize() : this.style.highlightColor);
            actionIndex++;
        }

        ((TextView) holderInternal.findChildById("txtMultiNotifAppName")).setText(item.appLabel);
        ((TextView) holderInternal.findChildById("txtMultiNotifTitle")).setText(item.title);
        ((TextView) holderInternal.findChildById("txtMultiNotifText"))
                .setText(trimText(item.text));
        // The arrival time is formatted by NotificationPlatform.relativeTime, with the current
        // service as context.
        TextView timeText = (TextView) holderInternal.findChildById("txtMultiNotifTimeArrived");
        NotificationSession session = this.host.host;
        NotificationPlatform notificationPlatform = session.timeFormatter;
        AccessibilityService service = session.currentService();
        notificationPlatform.getClass();
        timeText.setText(NotificationPlatform.relativeTime(service, item.timestamp));
        ((ImageView) holderInternal.findChildById("imgMultiNotifIconApplogo")).setImageDrawable(item.icon);

        NotificationSession session2 = this.host.host;
        Drawable largeIconDrawable;
        // A notification picture is preferred for the profile image; without one, the app icon is
        // shown there as well.
        if (item.picture != null) {
            largeIconDrawable = new BitmapDrawable(
                    session2.currentService().getResources(), item.picture);
        } else {
            largeIconDrawable = item.icon;
        }
        ImageView profileView = (ImageView) holderInternal.findChildById("imgIconMultiNotifUserProfile");
        // Cancels any fade left on a reused holder and restores full opacity and visibility before
        // the new image is set.
        profileView.animate().withEndAction(null).cancel();
        profileView.setAlpha(1.0f);
        profileView.setVisibility(View.VISIBLE);
        profileView.setImageDrawable(largeIconDrawable);

        bindContent(holderInternal, item, false);
        // The clear button and the swipe views are mutually exclusive, chosen by whether
        // swipe-to-remove is on; the reply row always starts hidden.
        holderInternal.setChildVisible("layoutClearMultiNotif", !this.host.isSwipeToRemoveEnabled());
        holderInternal.setChildVisible("swipeToRemoveView", this.host.isSwipeToRemoveEnabled());
        holderInternal.setChildVisible("multiItemMarginView", this.host.isSwipeToRemoveEnabled());
        holderInternal.setChildVisible("linMultiNotifActionButtons", true);
        holderInternal.setChildVisible("relMultiNotifReplyLayout", false);
        ((ImageView) holderInternal.findChildById("imgMultiNotifBlock")).setVisibility(View.VISIBLE);
        holderInternal.findChildById("lottieMultiNotifBlock").setVisibility(View.GONE);
        // Click codes 0 to 4 send the row, clear, clear-all, arrow and block areas to
        // ActionClickListener2; code 5 is used for the reply button below.
        holderInternal.findChildById("linMultiNotifClicker")
                .setOnClickListener(new ActionClickListener2(this, holderInternal, 0));
        holderInternal.findChildById("layoutClearMultiNotif")
                .setOnClickListener(new ActionClickListener2(this, holderInternal, 1));
        holderInternal.findChildById("layoutMultiNotifClearAll")
                .setOnClickListener(new ActionClickListener2(this, holderInternal, 2));
        holderInternal.findChildById("layoutMultiNotifArrow")
                .setOnClickListener(new ActionClickListener2(this, holderInternal, 3));
        holderInternal.findChildById("layoutMultiNotifBlock")
                .setOnClickListener(new ActionClickListener2(this, holderInternal, 4));

        StatusBarNotification sbn = item.notification;
        Notification notification = sbn == null ? null : sbn.getNotification();
        Notification.Action[] actions = notification == null ? null : notification.actions;
        HashSet messagingPackages = NotificationUtils.MESSAGING_PACKAGES;
        ArrayList actionList = new ArrayList<>();
        if (actions != null) {
            for (Notification.Action action : actions) {
                actionList.add(action);
            }
        }
        // Gives, for each button slot, the index of the action shown on it.
        int[] actionOrder = NotificationUtils.buildActionOrder(actionList, 0);
        boolean isMessagingNotification = sbn != null
                && NotificationUtils.isMessagingNotification(sbn.getPackageName(), notification);

        // Each of the four buttons is first cleared and hidden, so a recycled row never shows an
        // earlier item's actions.
        int slot = 0;
        while (slot < 4) {
            TextView actionButton = (TextView) holderInternal.findChildById("multiBtn" + (slot + 1));
            actionButton.setOnClickListener(null);
            actionButton.setVisibility(View.GONE);
            actionButton.setText("");
            // A messaging notification shows only a Reply button in the first slot and ignores its
            // own actions.
            if (isMessagingNotification) {
                if (slot == 0) {
                    actionButton.setText(R.string.reply);
                    actionButton.setVisibility(View.VISIBLE);
                    NotificationUtils.setReplyIcon(actionButton, true);
                    actionButton.setOnClickListener(new ActionClickListener2(this, holderInternal, 5));
                }
            } else if (actions != null && slot < actions.length) {
                int actionIndexMapped = actionOrder[slot];
                Notification.Action action = actions[actionIndexMapped];
                if (action != null) {
                    actionButton.setText(action.title);
                    actionButton.setVisibility(View.VISIBLE);
                    NotificationUtils.setReplyIcon(actionButton, NotificationUtils.hasRemoteInput(action));
                    actionButton.setOnClickListener(
                            new ActionClickListener3(this, holderInternal, action, actionIndexMapped));
                }
            }
            slot++;
        }

        // Style colours override the accent colour set earlier on the body text, the reply field
        // and the buttons.
        if (this.style != null) {
            ((TextView) holderInternal.findChildById("txtMultiNotifText"))
                    .setTextColor(this.style.dimmedColor);
            ((TextView) holderInternal.findChildById("etMultiNotifReply"))
                    .setTextColor(this.style.primaryColor);
            // Button backgrounds take the accent colour at alpha 38 of 255, about 15 percent
            // opacity.
            for (int i = 1; i <= 4; i++) {
                ((TextView) holderInternal.findChildById("multiBtn" + i))
                        .setTextColor(this.style.accentColor);
                ((TextView) holderInternal.findChildById("multiBtn" + i))
                        .setCompoundDrawableTintList(ColorStateList.valueOf(this.style.accentColor));
                ((TextView) holderInternal.findChildById("multiBtn" + i))
                        .setBackgroundTintList(
                                ColorStateList.valueOf(
                                        ColorUtils.setAlphaComponent(this.style.accentColor, 38)));
            }
            ((ImageView) holderInternal.findChildById("imgMultiNotifBlock"))
                    .setImageResource(
                            this.style.dark ? R.drawable.ic_notification_silent
                                    : R.drawable.ic_notification_on);
            ((ImageView) holderInternal.findChildById("imgMultiNotifBlock"))
                    .setImageTintList(
                            this.style.dark ? null
                                    : ColorStateList.valueOf(this.style.primaryColor));
        }

        TextView bodyTextView = (TextView) holderInternal.findChildById("txtMultiNotifText");
        TextView titleTextView = (TextView) holderInternal.findChildById("txtMultiNotifTitle");
        boolean hasLargeIcon = item.largeIcon != null;
        NotificationSession session3 = this.host.host;
        // Measures title and body for the session's expanded state and whether the item has a
        // large icon.
        TextMeasure layoutInfo = session3.pageLayer.binder.measureText(session3.currentService(),
                session3.notifState.expanded, bodyTextView, titleTextView, hasLargeIcon);
        holderInternal.setChildVisible("layoutMultiNotifArrow", false);
        session3.currentService().getResources().getDimensionPixelSize(layoutInfo.dimenRes);
        View root = session3.multiPage.rootLayout;
        // A relayout is requested only when the page root is a notification layout; otherwise
        // binding ends here.
        if (!ViewUtils.isNotifLayout(root)) {
            return;
        }
        ViewUtils.trackNotifLayout(root);
        root.requestLayout();
    }

    @Override
    public void onViewRecycled(ViewHolderBase holder) {
        // Recycling cancels the row's pending requests and detaches its reply listeners through
        // unbindItem.
        unbindItem((MultiItemHolder) holder);
    }

    @Override
    public void close() {
        this.released = true;
        // Stops arrow rotations and detaches items on every tracked holder, whether it is bound or
        // recycled.
        for (int position = 0; position < this.holders.size(); position++) {
            MultiItemHolder holder = (MultiItemHolder) this.holders.get(position);
            ((ImageView) holder.findChildById("imgMultiNotifArrow")).clearAnimation();
            holder.item = null;
        }
        this.holders.clear();
    }

    public void submitAll(Runnable task) {
        ArrayList items = new ArrayList<>();
        // A null windows list submits an empty list.
        ArrayList source = this.host.host.host.notificationWindows;
        if (source != null) {
            for (Object object : source) {
                NotificationItem item = (NotificationItem) object;
                // A null entry throws before anything is submitted.
                Objects.requireNonNull(item);
                // The differ receives the results of item.copy(), not the source entries.
                items.add(item.copy());
            }
        }
        submitItems(items, task);
    }

    public void submitItems(ArrayList items, Runnable task) {
        // When the adapter is released or unbound, the list is dropped and task never runs, so a
        // caller waiting on it gets no callback.
        if (!this.released && this.host.host.isBound()) {
            long generation = this.generation;
            CallErrorUpdate continuation = new CallErrorUpdate(
                    this, generation, task, 4);
            differ.submitList(items, continuation);
        }
    }

    public Cancelable obtainRequest(boolean active, boolean reduced,
            boolean secured, ResultCallback12 result) {
        if (!this.released) {
            NotificationController controller = this.host;
            if (controller.host.isBound()) {
                // Only two flag combinations are accepted: not active, reduced and not secured
                // schedules a page refresh; active and not reduced resubmits everything, whatever
                // secured is.
                if (!active && reduced && !secured) {
                    MultiNotifPage page = controller.host.multiPage;
                    MultiNotifPage.checkMainThread();
                    // Throws when the page cannot show or lacks its pager or adapter.
                    if (!page.canShow() || page.pager == null || page.adapter == null) {
                        throw new IllegalStateException("Multi adapter unavailable");
                    }
                    RefreshContinuation request = new RefreshContinuation(page, result);
                    // The page tracks the request, and its first step is scheduled with a delay of
                    // 400.
                    page.cancellables.add(request);
                    request.scheduleRefresh(new MultiNotifStepRunnable(request, 0), 400L);
                    return request;
                }
                // For example, active false with reduced false, or active true with reduced true,
                // reaches this throw.
                if (!active || reduced) {
                    throw new IllegalStateException("UNBOUND active a5$a.v0 flags: first=" + active + ", second=" + reduced);
                }
                // Shared between the submit callback and the returned handle.
                boolean[] cancelled = {false};
                Cancelable[] pending = {null};
                submitAll(new ObtainStep(this, cancelled, pending, result, 7));
                // Returned right after submitAll, sharing the cancelled flag and the pending slot
                // with the ObtainStep callback.
                return new CancelAction2(cancelled, 1, pending);
            }
        }
        // Reached when the adapter is released or unbound, whatever flags were passed.
        throw new IllegalStateException("Multi adapter released");
    }

    public void unbindItem(MultiItemHolder holder) {
        ScopedResources holderScope = this.host.host.transitionHolder;
        // The thread check runs before any view or request is touched.
        ScopedResources.requireMultiPictureThread();
        ((ImageView) holder.findChildById("imgMultiNotifArrow")).clearAnimation();
        // Iterates over a copy, so the loop is unaffected if cancel changes the request list; only
        // requests for this holder's item are cancelled.
        for (Object object : new ArrayList<>((ArrayList) holderScope.target)) {
            PagedContinuation request = (PagedContinuation) object;
            if (ScopedResources.isSameNotification(holder.item, request.request)) {
                request.cancel();
            }
        }
        // The item is cleared only after matching, because the match depends on it.
        holder.item = null;
        ((TextView) holder.findChildById("etMultiNotifReply"))
                .setOnTouchListener(null);
        holder.findChildById("imgMultiNotifButtonSendReply").setOnClickListener(null);
    }

    public void bindContent(MultiItemHolder holder, NotificationItem item, boolean expanded) {
        // The session's expanded state picks the arrow icon and whether the big picture shows; the
        // expanded argument only decides whether to animate and re-measure.
        boolean expandedView = this.host.host.notifState.expanded;
        ((ImageView) holder.findChildById("imgMultiNotifSmallPicture"))
                .setImageBitmap(item.largeIcon);
        ((ImageView) holder.findChildById("imgMultiNotifBigPicture"))
                .setImageBitmap(item.largeIcon);
        // The small picture shows whenever a large icon exists, while the big one also needs the
        // expanded state; replyable items get 2 body lines instead of 3.
        holder.setChildVisible("cardMultiNotifSmallPicture", item.largeIcon != null);
        holder.setChildVisible("layoutMultiNotifBigPicture", expandedView && item.largeIcon != null);
        ((TextView) holder.findChildById("txtMultiNotifText"))
                .setMaxLines(SingleNotifPresenter.isReplyable(item) ? 2 : 3);
        ImageView arrow = (ImageView) holder.findChildById("imgMultiNotifArrow");
        // Clearing first drops any fill-after rotation left by an earlier bind.
        arrow.clearAnimation();
        arrow.setImageResource(expandedView
                ? R.drawable.ic_uparrow
                : R.drawable.ic_downarrow);
        if (expanded) {
            float fromDegrees = 180.0f;
            float toDegrees = 0.0f;
            int pivotXType = 1;
            // Rotates from 180 to 0 degrees around the arrow's centre over 300 ms; type 1 measures
            // the pivot relative to the view itself, and fillAfter keeps the final angle.
            Animation animation = new RotateAnimation(fromDegrees, toDegrees, pivotXType, 0.5f,
                    pivotXType,
                    0.5f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            arrow.startAnimation(animation);
        }
        if (expanded) {
            TextView bodyText = (TextView) holder.findChildById("txtMultiNotifText");
            TextView titleText = (TextView) holder.findChildById("txtMultiNotifTitle");
            NotificationSession session = this.host.host;
            TextMeasure layoutInfo = session.pageLayer.binder.measureText(session.currentService(),
                    session.notifState.expanded, bodyText, titleText, item.largeIcon != null);
            this.host.host.currentService().getResources().getDimensionPixelSize(layoutInfo.dimenRes);
            View root = this.host.host.multiPage.rootLayout;
            holder.getAdapterPosition();
            if (ViewUtils.isNotifLayout(root)) {
                ViewUtils.trackNotifLayout(root);
                root.requestLayout();
            }
        }
    }

    public void refreshItem(int adapterPosition) {
        // Out-of-range positions such as -1 or getItemCount() are ignored rather than passed to
        // notifyItemChanged.
        if (this.released || !this.host.host.isBound() || adapterPosition < 0
                || adapterPosition >= getItemCount()) {
            return;
        }
        notifyItemChanged(adapterPosition);
    }

    public void runIfAttached(MultiItemHolder holder, Runnable task) {
        // A position of -1 is RecyclerView's NO_POSITION, meaning the holder has no adapter
        // position.
        if (this.released || !this.host.host.isBound() || holder.item == null || holder.getAdapterPosition() == -1) {
            return;
        }
        try {
            task.run();
        } catch (Exception exception) {
            this.host.onError(exception);
        }
    }

}
