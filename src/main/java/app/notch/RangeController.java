/*
 * One adjustment session: setProgress moves value toward limit and pushes each change to the
 * owner, isStillValid checks the owner and the condition, and finish passes a reason to onDismiss
 * only once. context, shown and mode are passed to applyLayoutSize unchanged.
 */
package app.notch;

import android.content.Context;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * 参数调节会话：在起点与限值之间夹取进度并应用到宿主，失效时以原因字符串通知结束。
 */
public final class RangeController {
    public final NotchResizer owner;
    public final BooleanSupplier condition;
    public final Consumer onDismiss;

    public Context context;
    public boolean shown;
    public int mode;
    public int value;
    public int limit;
    public SizeAnimator pendingCheck;

    public boolean finished;

    public RangeController(NotchResizer owner, BooleanSupplier condition, Consumer onDismiss) {
        this.owner = owner;
        this.condition = condition;
        this.onDismiss = onDismiss;
    }

    /**
     * 会话未结束、宿主未关闭且 condition 成立时返回 true；
     * 否则取消仍挂在视图上的 pendingCheck，并以 "invalidated" 结束，返回 false。
     */
    public final boolean isStillValid() {
        if (finished) {
            return false;
        }
        if (owner.closed || !condition.getAsBoolean()) {
            if (pendingCheck != null) {
                SizeAnimator cur = SizeAnimator.findFor(owner.viewTree.realIcon);
                if (cur == pendingCheck) {
                    pendingCheck.cancel(true);
                }
            }
            finish("invalidated");
            return false;
        }
        return true;
    }

    /** 幂等通知下游结束。 */
    public final void finish(String reason) {
        if (finished) {
            return;
        }
        finished = true;
        // finished is set before the callback runs, so a finish called again from inside onDismiss
        // returns at once.
        onDismiss.accept(reason);
    }

    /**
     * 把 target 夹在 value 与 limit 之间；结果有变化时记下并交给 applyLayoutSize。
     */
    public final void setProgress(int target) {
        int clamped;
        if (value < limit) {
            // The current value is also a bound, so progress only moves toward limit. Example with
            // value 10 and limit 50: a target of 70 gives 50, and a target of 5 gives 10, so
            // nothing is applied.
            clamped = Math.min(limit, Math.max(value, target));
        } else {
            // Mirror case when value starts above limit: with value 50 and limit 10, a target of 5
            // gives 10.
            clamped = Math.max(limit, Math.min(value, target));
        }
        if (clamped == value) {
            return;
        }
        value = clamped;
        owner.applyLayoutSize(context, shown, mode, clamped);
    }


}
