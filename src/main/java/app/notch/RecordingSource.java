/*
 * Lets one TaskFactory type stand in for several recording waits. createTask builds a fresh
 * ConditionCheck on each call and passes the caller's dispatcher straight through. It returns the
 * Cancelable from host or viewBinder, so the caller stops the wait through that. Kinds 0 and 3, 1
 * and 4, and 2 and 5 call the same methods. They differ only in whether source is null-checked
 * first.
 */
package app.notch;

/**
 * Builds voice-recording waits. Every kind checks source through a ConditionCheck with code 27 and
 * returns the host's or viewBinder's Cancelable. Kinds 0 and 3 show the small VOICE_RECORDING page
 * while the check holds. Kinds 1 and 4 also attach an AccessibilityServiceTask listener. Kinds 2
 * and 5 wait through viewBinder.runWhen, and any other kind uses runOnceWhen.
 */
public final class RecordingSource implements TaskFactory {
    public final int kind;
    public final RecordingOwner owner;
    public final RecordingTask source;

    /**
     * kind is fixed at construction; any value outside 0 to 5 falls to the default branch.
     */
    public RecordingSource(RecordingOwner owner, RecordingTask source, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.source = source;
    }

    @Override
    public final Cancelable createTask(ResultDispatcher dispatcher) {
        switch (this.kind) {
            case 0 -> {
                final RecordingOwner owner = this.owner;
                // getClass serves only as a null check: a null owner throws NullPointerException
                // before any host call in every kind.
                owner.getClass();
                NotchLayoutType containingTitle = NotchLayoutType.VOICE_RECORDING;
                RecordingTask source = this.source;
                return owner.host.showRecording(containingTitle, new ConditionCheck(source, 27), dispatcher);
            }
            case 1 -> {
                final RecordingOwner owner = this.owner;
                owner.getClass();
                NotchLayoutType containingTitle = NotchLayoutType.VOICE_RECORDING;
                RecordingTask source = this.source;
                // In kinds 1, 2, 4 and 5 a null source fails here, while kinds 0, 3 and the
                // default pass it unchecked into ConditionCheck.
                source.getClass();
                ConditionCheck predicate = new ConditionCheck(source, 27);
                // The listener is built on the owner, with kind 0 in each branch that records.
                AccessibilityServiceTask recordingListener = new AccessibilityServiceTask(owner, 0);
                return owner.host.startRecording(containingTitle, predicate, recordingListener, dispatcher);
            }
            case 2 -> {
                final RecordingOwner owner = this.owner;
                owner.getClass();
                RecordingTask source = this.source;
                source.getClass();
                ConditionCheck predicate = new ConditionCheck(source, 27);
                var completionRunnable = owner.viewBinder;
                // Waits through viewBinder.scheduleWhen; no layout type is involved in this kind.
                return completionRunnable.scheduleWhen(predicate, dispatcher);
            }
            case 3 -> {
                NotchLayoutType containingTitle = NotchLayoutType.VOICE_RECORDING;
                final RecordingOwner owner = this.owner;
                owner.getClass();
                RecordingTask source = this.source;
                // Same call as kind 0, with only the order of the local reads differing.
                return owner.host.showRecording(containingTitle, new ConditionCheck(source, 27), dispatcher);
            }
            case 4 -> {
                NotchLayoutType voiceLayoutType = NotchLayoutType.VOICE_RECORDING;
                final RecordingOwner recordingPanel = this.owner;
                recordingPanel.getClass();
                RecordingTask recordingTask = this.source;
                recordingTask.getClass();
                var recordingPredicate3 = new ConditionCheck(recordingTask, 27);
                var recordingAccessibilityTask2 = new AccessibilityServiceTask(recordingPanel, 0);
                return recordingPanel.host.startRecording(voiceLayoutType, recordingPredicate3, recordingAccessibilityTask2, dispatcher);
            }
            case 5 -> {
                final RecordingOwner owner = this.owner;
                owner.getClass();
                RecordingTask source = this.source;
                source.getClass();
                ConditionCheck predicate = new ConditionCheck(source, 27);
                var completionRunnable = owner.viewBinder;
                return completionRunnable.scheduleWhen(predicate, dispatcher);
            }
            default -> {
                final RecordingOwner owner = this.owner;
                owner.getClass();
                RecordingTask source = this.source;
                ConditionCheck predicate = new ConditionCheck(source, 27);
                // Every unlisted kind, negatives included, waits through waitUntil.
                return owner.viewBinder.waitUntil(predicate, dispatcher);
            }
        }
    }
}
