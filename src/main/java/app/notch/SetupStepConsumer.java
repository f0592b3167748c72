/*
 * Runs one of three steps that show a notice panel, chained through a MainThreadSubscriber. Any
 * mode other than 0 or 1 takes a Boolean: false calls onError(null), and true subscribes with a
 * mode-0 consumer. Mode 0 fills the texts from the active prompt, resets timing, counters,
 * animations and motion state, then opens a page whose task is a ViewStateTask. Mode 1 wires touch
 * and click listeners, marks the panel hidden and calls onError(null).
 */
package app.notch;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.function.Consumer;

public final class SetupStepConsumer implements Consumer {
    public final int mode;
    public final NoticePanel panel;
    public final MainThreadSubscriber future;

    public SetupStepConsumer(NoticePanel owner, MainThreadSubscriber future, int index) {
        this.mode = index;
        this.panel = owner;
        this.future = future;
    }

    @Override
    public final void accept(Object value) {
        int mode = this.mode;
        NoticePanel panel2 = this.panel;
        MainThreadSubscriber future = this.future;
        switch (mode) {
            case 0:
                Object notice = panel2.host.activeSet;
                PromptContent notification = (PromptContent) notice;
                // Texts are filled only for a non-welcome panel that has an active prompt and a
                // bound title view.
                if (!panel2.welcome && notification != null) {
                    TextView titleText = panel2.titleText;
                    if (titleText != null) {
                        titleText.setText(notification.title);
                        TextView bodyText = panel2.bodyText;
                        String message = notification.message;
                        bodyText.setText(message);
                        panel2.bodyText.setTextColor(-1275068417);
                        // The body is hidden when the message is null or empty.
                        panel2.bodyText.setVisibility(message != null && !message.isEmpty() ? View.VISIBLE : View.GONE);
                        String detail = notification.dismissText;
                        String action = notification.confirmText;
                        // With confirm text, detailText shows the confirm text, extraText shows
                        // the dismiss text and the dismiss button appears. Without it, detailText
                        // shows the dismiss text and the button is hidden.
                        if (action != null) {
                            panel2.detailText.setText(action);
                            panel2.extraText.setText(detail);
                            panel2.dismissButton.setVisibility(View.VISIBLE);
                        } else {
                            panel2.detailText.setText(detail);
                            panel2.dismissButton.setVisibility(View.GONE);
                        }
                    }
                }
                // Everything from here on runs whether or not the texts were filled.
                panel2.startTime = SystemClock.elapsedRealtime();
                panel2.host.host.registry.setCount(panel2.noticeType, 0);
                panel2.motionLayout.setTransitionListener(null);
                // Pending animations are cleared and alpha is restored so the panel starts fully
                // visible from the start state.
                ResourceUtils.cancelLayoutAnimation(panel2.container, null);
                panel2.container.clearAnimation();
                panel2.container.setAlpha(1.0f);
                if (panel2.motionLayout.getCurrentState() != R.id.start) {
                    panel2.motionLayout.jumpToState(R.id.start);
                }
                (panel2.pending = panel2.resource.newPageFor(true, new ResultHandler(future, 0))).runSafely(new ViewStateTask(panel2, 1));
                return;
            case 1:
                if (panel2.welcome) {
                    ((TextView) panel2.findViewOrThrow(R.id.txtWelcomeNotchDesc)).setSelected(true);
                }
                panel2.swipeArea.setOnTouchListener(panel2.host.host.session.touchListener());
                // ClickHandler2 modes 0, 1 and 2 serve the close, action and optional dismiss
                // buttons.
                panel2.closeButton.setOnClickListener(new ClickHandler2(panel2, 0));
                panel2.actionButton.setOnClickListener(new ClickHandler2(panel2, 1));
                if (panel2.dismissButton != null) {
                    panel2.dismissButton.setOnClickListener(new ClickHandler2(panel2, 2));
                }
                panel2.hidden = true;
                future.onError(null);
                return;
            default:
                // value must be a Boolean; a null value throws NullPointerException on unboxing.
                if (!((Boolean) value)) {
                    future.onError(null);
                    return;
                } else {
                    // Continues the chain with a mode-3 request factory and a mode-0 consumer of
                    // this class.
                    future.subscribeActual(new ChainedRequestFactory(panel2, future, 3), new SetupStepConsumer(panel2, future, 0));
                    return;
                }
        }
    }
}
