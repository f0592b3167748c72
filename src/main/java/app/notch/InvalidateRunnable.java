/*
 * Clears an inverted FocusHighlightView's animating flag and redraws it when no overlay animator
 * is running, optionally deferring that check by one animation frame.
 */
package app.notch;

/**
 * 用 kind 区分两种 invalidate 动作：0 在没有动画时收起状态并重绘，其它值把 0 号动作投递到下一动画帧。
 */
public final class InvalidateRunnable implements Runnable {

    public final int kind;
    public final FocusHighlightView view;

    public InvalidateRunnable(FocusHighlightView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // 没有动画在跑且处于 inverted 状态时，结束 animating 并重绘。
                if (NotchOverlayManager.animator == null && view.inverted && view.animating) {
                    view.animating = false;
                    view.invalidate();
                }
                break;
            default:
                // 在下一动画帧执行 0 号动作。
                FocusHighlightView local = view;
                // A fresh kind 0 runnable is made for each post.
                local.postOnAnimation(new InvalidateRunnable(local, 0));
                break;
        }
    }
}
