/*
 * Static helpers for notification UI. They size and tint a reply button icon to its text, detect
 * actions that take inline reply input, detect listed messaging apps whose notification has a tap
 * intent but no actions, and reorder action indices so a reply action lands in a chosen slot.
 */
package app.notch;

import androidx.appcompat.content.res.AppCompatResources;
import android.app.Notification;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 通知相关的小工具集合：回复按钮图标处理、Action 判定、消息类应用识别、动作排序。
 */
public abstract class NotificationUtils {

    public static final HashSet<String> MESSAGING_PACKAGES = new HashSet<>(Arrays.asList(
        "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.tim", "com.tencent.wework",
        "com.alibaba.android.rimet", "com.ss.android.lark"
    ));

    public static void setReplyIcon(TextView replyBtn, boolean show) {
        if (!show) {
            replyBtn.setCompoundDrawablesRelative(null, null, null, null);
            return;
        }
        Drawable replyIcon = AppCompatResources.getDrawable(replyBtn.getContext(), R.drawable.ic_reply_button);
        // If the icon cannot be loaded, any existing drawables are left as they are.
        if (replyIcon == null) {
            return;
        }
        // The icon is a square the size of the text in pixels; a 42.6 px text size gives 43, and
        // padding round(12.9) = 13.
        int textSize = Math.round(replyBtn.getTextSize());
        // mutate keeps the tint from reaching other drawables that share the same constant state.
        Drawable tinted = replyIcon.mutate();
        tinted.setBounds(0, 0, textSize, textSize);
        replyBtn.setCompoundDrawablesRelative(tinted, null, null, null);
        replyBtn.setCompoundDrawablePadding(Math.round(((float) textSize) * 0.3f));
        replyBtn.setCompoundDrawableTintList(ColorStateList.valueOf(replyBtn.getCurrentTextColor()));
    }

    public static boolean hasRemoteInput(Notification.Action action) {
        return action != null && action.getRemoteInputs() != null && action.getRemoteInputs().length > 0;
    }

    public static boolean isMessagingNotification(String pkg, Notification n) {
        if (pkg == null || !MESSAGING_PACKAGES.contains(pkg)) {
            return false;
        }
        if (n == null || n.contentIntent == null) {
            return false;
        }
        Notification.Action[] actions = n.actions;
        // Null or empty actions count as messaging, and any action rules it out.
        return actions == null || actions.length == 0;
    }

    /**
     * 把 slotIndex 及之后第一个带 RemoteInput（回复）的 Action 排到第 slotIndex 位，
     * 其余顺序保持相对不变。返回按新顺序访问各槽位的索引数组。
     */
    public static int[] buildActionOrder(ArrayList<Notification.Action> actions, int slotIndex) {
        int count = actions.size();
        int[] order = new int[count];
        for (int i = 0; i < count; i++) {
            order[i] = i;
        }
        int replyIndex = -1;
        for (int i = Math.max(0, slotIndex); i < count; i++) {
            if (hasRemoteInput(actions.get(i))) {
                replyIndex = i;
                break;
            }
        }
        // Nothing moves unless a reply action lies strictly after slotIndex. For actions A, B, R
        // with slotIndex 0, the copy shifts entries 0 and 1 right and the result is 2, 0, 1.
        if (replyIndex > slotIndex) {
            System.arraycopy(order, slotIndex, order, slotIndex + 1, replyIndex - slotIndex);
            order[slotIndex] = replyIndex;
        }
        return order;
    }
}
