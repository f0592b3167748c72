/*
 * Consumers chained through a RecordingTask for a recording page; each step either ends the task
 * with fail(null) or subscribes the next step. Mode 1 gates the chain on a Boolean check and hands
 * control to a mode 2 consumer. Mode 2 starts the expanded page transition, and mode 3 lays out
 * the panel before the final subscription.
 */
package app.notch;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.telrevia.cook.R;

import java.util.function.Consumer;

/**
 * 录制流程中的各步回调，按 mode 分派：
 * 0 重置触摸监听后结束；1 按结果决定继续或结束；2 记录开始时间并启动过渡；3 按录屏/录音模式切换布局。
 */
public final class ScreenRecordConsumer implements Consumer {
    public final int mode;
    public final RecordingPage owner;
    public final RecordingTask next;

    public ScreenRecordConsumer(RecordingPage r, RecordingTask downstream, int mode) {
        this.mode = mode;
        this.owner = r;
        this.next = downstream;
    }

    @Override
    public final void accept(Object o) {
        switch (mode) {
            case 0:
                Void v = (Void) o;
                RecordingPage r = this.owner;
                r.touchOverlay.setOnTouchListener(r.host.touchController);
                // fail(null) ends the chain once the touch listener is back on the overlay.
                this.next.fail(null);
                break;
            case 1:
                Boolean checked = (Boolean) o;
                r = this.owner;
                r.getClass();
                RecordingTask task = this.next;
                if (!checked) {
                    task.fail(null);
                } else {
                    task.subscribe(new ActionFactory(r, task, 1), new ScreenRecordConsumer(r, task, 2));
                }
                break;
            case 2:
                Void ignored = (Void) o;
                r = this.owner;
                r.getClass();
                r.startId = SystemClock.elapsedRealtime();
                r.host.state.setExpandedVisibility(r.stateHolder.stateType, 0);
                (r.currentTask = r.transitionHandle.newPageFor(true, new TaskCallback2(r, this.next, 1))).runSafely(new AnimStepRunnable(r, 1));
                break;
            default:
                r = this.owner;
                task = this.next;
                Void ignored2 = (Void) o;
                RecordingPanel panel = r.stateHolder;
                RecordingPanel screenMode = RecordingPanel.SCREEN;
                // The panel is laid out only when the window owner allows the current mode, screen
                // or voice; otherwise the task fails.
                if (r.host.windowOwner.isModeAllowed(panel == screenMode)) {
                    StopButtonFinder g = r.gestureSource;
                    // When a is true, the remote frame is shown and the big one hidden, and the
                    // reverse when false; a needs a pending refresh that is not currently
                    // updating.
                    boolean a = g.pendingRefresh && !g.updating;
                    r.setVisibilityById(r.stateHolder == screenMode ? R.id.frameScreenRecordingRemote : R.id.frameVoiceRecordRemote, a);
                    r.setVisibilityById(r.stateHolder == screenMode ? R.id.relBigScreenRecording : R.id.relBigVoiceRecord, !a);
                    ViewGroup.LayoutParams lp = r.rootLayout.getLayoutParams();
                    // Example: a true value gives the _120sdp height on the screen panel and
                    // _110sdp on the voice panel; a false value gives _70sdp for both.
                    int resId = a ? (r.stateHolder == screenMode ? R.dimen._120sdp : R.dimen._110sdp) : R.dimen._70sdp;
                    lp.height = r.host.context.getResources().getDimensionPixelSize(resId);
                    r.rootLayout.setLayoutParams(lp);
                    task.subscribe(new ActionFactory(r, task, 3), new ResultConsumer(task, 3));
                } else {
                    task.fail(null);
                }
                break;
        }
    }
}
