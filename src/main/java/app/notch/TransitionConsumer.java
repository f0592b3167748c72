/*
 * Each step of the transition is a RecordingTask subscription: a SourceFactory paired with the
 * consumer or ResultConsumer for the following step, all built from the same scene, task, target
 * type and action. The input is cast to Void, which has no instances, so only null is accepted.
 */
package app.notch;

import java.util.function.Consumer;

/**
 * 过渡流程上的 Consumer，按 mode 依次订阅下一步；
 * mode=2 时语音录制类型会先执行 action。
 */

public final class TransitionConsumer implements Consumer {
    public final int mode;
    public final NativeScene owner;
    public final RecordingTask next;
    public final NotchLayoutType type;
    public final Runnable action;

    public TransitionConsumer(NativeScene owner, RecordingTask next, NotchLayoutType targetType, Runnable downstream, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.next = next;
        this.type = targetType;
        this.action = downstream;
    }

    /**
     * Always mode 2; the task comes last, so this signature differs from the five-argument
     * constructor.
     */
    public TransitionConsumer(NativeScene owner, NotchLayoutType targetType, Runnable downstream, RecordingTask source) {
        this.mode = 2;
        this.owner = owner;
        this.type = targetType;
        this.action = downstream;
        this.next = source;
    }

    @Override
    public final void accept(Object o) {
        // Steps chain in a fixed order. Mode 0 subscribes a mode 1 consumer, mode 1 subscribes a
        // mode 2 consumer, and mode 2 ends with a ResultConsumer. Each step passes on the
        // same owner, task, type and action.
        int mode = this.mode;
        Void v = (Void) o;
        switch (mode) {
            case 0: {
                NativeScene owner = this.owner;
                owner.getClass();
                RecordingTask next = this.next;
                // Mode 0 pairs SourceFactory code 1 with the next step, while mode 1 below uses
                // code 4.
                SourceFactory src = new SourceFactory(owner, next, 1);
                NotchLayoutType type = this.type;
                Runnable action = this.action;
                next.subscribe(src, new TransitionConsumer(owner, next, type, action, 1));
                break;
            }
            case 1: {
                NativeScene owner = this.owner;
                owner.getClass();
                RecordingTask next = this.next;
                SourceFactory src2 = new SourceFactory(owner, next, 4);
                NotchLayoutType targetType = this.type;
                Runnable action = this.action;
                next.subscribe(src2, new TransitionConsumer(owner, targetType, action, next));
                break;
            }
            default: {
                NativeScene owner2 = this.owner;
                owner2.getClass();
                NotchLayoutType voiceType = NotchLayoutType.VOICE_RECORDING;
                NotchLayoutType targetType = this.type;
                RecordingTask src3 = this.next;
                // Only the voice recording type runs action, and it does so before the last
                // subscription. Other types use SourceFactory 7 and ResultConsumer 4 and never run
                // action.
                if (targetType == voiceType) {
                    this.action.run();
                    src3.subscribe(new SourceFactory(owner2, src3, 6), new ResultConsumer(src3, 3));
                } else {
                    src3.subscribe(new SourceFactory(owner2, src3, 7), new ResultConsumer(src3, 4));
                }
                break;
            }
        }
    }
}
