/*
 * Deferred step that opens WeChat for login on an activity held by a weak reference. It acts only
 * if three things hold: the owner's startTime still equals ActivityStack.verifyCounter, the
 * resolved activity is alive, and the login check on the two ids passes. If openWechat returns
 * false, failMessage is shown on the activity with a fixed title.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public final class WeChatLoginRunnable implements Runnable {
    public final DelayedTask5 owner;
    public final WeakReference activityRef;
    public final String idA;
    public final String idB;
    public final String fallbackKey;
    public final String failMessage;

    public WeChatLoginRunnable(DelayedTask5 delayedTask5, WeakReference weakReference, String idA, String idB, String fallbackKey, String failMessage) {
        this.owner = delayedTask5;
        this.activityRef = weakReference;
        this.idA = idA;
        this.idB = idB;
        this.fallbackKey = fallbackKey;
        this.failMessage = failMessage;
    }

    @Override
    public final void run() {
        Activity resolvedActivity = ActivityStack.resolveActivity(this.activityRef);

        DelayedTask5 dt = this.owner;

        // If the counter has moved since the owner recorded startTime, or the activity is gone,
        // this run does nothing.
        if (dt.startTime == ActivityStack.verifyCounter.get() &&
                Membership.isActivityAlive(resolvedActivity) &&
                ActivityStack.isWechatLoginValid((Context) dt.host, this.idA, this.idB)) {
            ActivityStack.checkWechatLoginStatus(resolvedActivity);
            if (!ActivityStack.openWechat(resolvedActivity, this.fallbackKey)) {
                ContextHelper.showMessage(resolvedActivity, this.failMessage, "微信登录");
            }
        }
    }
}
