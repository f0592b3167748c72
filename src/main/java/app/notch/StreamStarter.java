/*
 * Starts one kind of island work for a pending request and returns a Cancelable for it when
 * createTask2 is called. kind picks the subsystem reached through owner.owner: media work, notice
 * prompts, clocks, recording, downloads, music sources, or a wait on the accessibility flag. Every
 * numbered branch wraps the request in ConditionCheck(request, 2) and passes the ResultDispatcher
 * on, so the started work reports through component. Branches that finish at once call
 * component.onResult themselves and return ResourceReleaser(0) as the Cancelable.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class StreamStarter implements TaskFactory2 {
    /**
     * Values 0 through 12 have their own branch; any other value takes the default accessibility
     * branch.
     */
    public final int kind;
    public final PendingTaskSet owner;
    public final MainThreadSubscriber request;

    public StreamStarter(PendingTaskSet targetInstance, MainThreadSubscriber targetId, int requestCode) {
        this.kind = requestCode;
        owner = targetInstance;
        request = targetId;
    }

    @Override
    public final Cancelable createTask2(ResultDispatcher component) {
        Cancelable productive;
        switch (kind) {
            case 0:
                productive = owner.owner.mediaCtl.createPrimaryWork(new ConditionCheck(request, 2), component);
                break;
            case 1:
                MusicController controller = owner.owner.screenOwner;
                ConditionCheck task = new ConditionCheck(request, 2);
                // The membership prompt is built and stored in activeSet before the expiry panel
                // schedules the task.
                controller.activeSet = MembershipPromptController.buildMembershipPrompt(controller.host.context);
                productive = ((NoticePanel) controller.expirySlot).scheduleUnconditional(task, component);
                break;
            case 2:
                // getClass() only checks for null; it throws NullPointerException if owner is
                // null.
                owner.getClass();
                NotchLayoutType notchLayoutType = NotchLayoutType.ALARM;
                ConditionCheck onForeground = new ConditionCheck(request, 2);
                // Kinds 2, 4 and 5 differ only in the layout type given to startClock: alarm,
                // stopwatch or timer.
                productive = owner.owner.startClock(notchLayoutType, onForeground, component);
                break;
            case 3:
                owner.getClass();
                ConditionCheck sequencer = new ConditionCheck(request, 2);
                IslandContext recorder = owner.owner;
                recorder.getClass();
                productive = (Cancelable) recorder.submit(sequencer, new ValueSupplier2((NativeScene) recorder, component, 10));
                break;
            case 4:
                owner.getClass();
                NotchLayoutType notchLayoutType2 = NotchLayoutType.STOPWATCH;
                ConditionCheck onForeground2 = new ConditionCheck(request, 2);
                productive = owner.owner.startClock(notchLayoutType2, onForeground2, component);
                break;
            case 5:
                owner.getClass();
                NotchLayoutType notchLayoutType3 = NotchLayoutType.TIMER;
                ConditionCheck onForeground3 = new ConditionCheck(request, 2);
                productive = owner.owner.startClock(notchLayoutType3, onForeground3, component);
                break;
            case 6:
                RecordingBindings vendor = owner.owner.childSource;
                NotchLayoutType notchLayoutType4 = NotchLayoutType.SCREEN_RECORDING;
                ConditionCheck screen = new ConditionCheck(request, 2);
                vendor.getClass();
                // The main-thread requirement is checked before any recording starts; kind 7
                // repeats this path with the voice layout.
                RecordingBindings.requireMain();
                // Code 12 wraps the condition for the recording host, and slotBindings gets an
                // AccessibilityServiceTask as the second callback.
                ConditionCheck3 callback = new ConditionCheck3(vendor, 12,
                        screen);
                RecordingOwner message = vendor.slotBindings;
                message.getClass();
                Cancelable clock = vendor.host.startRecording(notchLayoutType4,
                        callback, new AccessibilityServiceTask(message, 0),
                        component);
                productive = clock;
                break;
            case 7:
                RecordingBindings handler = owner.owner.childSource;
                NotchLayoutType notchLayoutType5 = NotchLayoutType.VOICE_RECORDING;
                ConditionCheck observer = new ConditionCheck(request, 2);
                handler.getClass();
                RecordingBindings.requireMain();
                ConditionCheck3 onStartInternal = new ConditionCheck3(handler, 12,
                        observer);
                RecordingOwner onStartExternal = handler.slotBindings;
                onStartExternal.getClass();
                Cancelable onStartCallback = handler.host.startRecording(notchLayoutType5,
                        onStartInternal, new AccessibilityServiceTask(onStartExternal, 0),
                        component);
                productive = onStartCallback;
                break;
            case 8:
                DownloadIslandController thread = owner.owner.actionOwner;
                ConditionCheck worker = new ConditionCheck(request, 2);
                thread.getClass();
                DownloadIslandController.ensureMainThread();
                productive = thread.runTask(worker, component, false);
                break;
            case 9:
                MusicController instance = owner.owner.screenOwner;
                ConditionCheck decorated = new ConditionCheck(request, 2);
                // The same one-element array of the welcome panel's ticket goes to both
                // GuardedCondition and TaskRunner, so both refer to the same key.
                long[] lockKeys = {((NoticePanel) instance.welcomeSlot).ticket};
                MainThreadSubscriber inner = instance.createTask(new GuardedCondition(
                        instance, decorated, lockKeys, 0
                ), component);
                // The task is created first so the TaskRunner can refer to it, and the task itself
                // is returned as the Cancelable.
                inner.runSafely(
                        new TaskRunner(instance, inner, lockKeys, 28));
                productive = inner;
                break;
            case 10:
                owner.getClass();
                ConditionCheck onFound = new ConditionCheck(request, 2);
                MusicIslandController service = owner.owner.musicSession;
                service.getClass();
                MusicIslandController.ensureMainThread();
                // The result reaches component through a ResultForwarder; the host is started and
                // then posted an ActionTask4, and the host is returned as the Cancelable.
                BindingHost hook = new BindingHost(
                        service, null, onFound, new ResultForwarder(component, 1), true
                );
                hook.start();
                hook.post(new ActionTask4(11, hook, service));
                productive = hook;
                break;
            case 11:
                productive = owner.owner.mediaCtl.createSecondaryWork(new ConditionCheck(request, 2), component);
                break;
            case 12:
                MusicScene manager = owner.owner.musicScene;
                ConditionCheck predicate = new ConditionCheck(request, 2);
                manager.getClass();
                MusicScene.checkMainThread();
                // If either the music scene or the request is inactive, the dispatcher gets a
                // CancellationException at once and nothing starts.
                if (manager.isActive() && request.isActive()) {
                    IslandContext callback2 = manager.scene;
                    // Without the accessibility flag, the work counts as done: a null result with
                    // a null error.
                    if (callback2.hasAccessibilityFlag()) {
                        // An unbound source throws to createTask2's caller instead of reaching
                        // component.
                        if (manager.source == null) {
                            throw new InvalidStateException("Actual Music source appearance UNBOUND");
                        }
                        MainThreadSubscriber sizeBudget = new MainThreadSubscriber(
                                (NativeScene) callback2, manager.handler,
                                new ConditionCheck3(manager, 3, predicate),
                                component);
                        DeferredAction2 boundHandler = new DeferredAction2(manager, 25,
                                sizeBudget);
                        // The TaskRunner receives both the deferred action and the subscriber it
                        // runs on.
                        sizeBudget.runSafely(
                                new TaskRunner(manager, boundHandler, sizeBudget, 18));
                        productive = sizeBudget;
                    } else {
                        component.onResult(null, null);
                        productive = new ResourceReleaser(0);
                    }
                } else {
                    component.onResult(
                            null,
                            new CancellationException("Music terminal frame retired"));
                    productive = new ResourceReleaser(0);
                }
                break;
            default:
                // If the flag is already set, the dispatcher gets TRUE at once; otherwise a
                // ServiceTimeoutTask is scheduled and returned as the Cancelable.
                if (owner.owner.hasAccessibilityFlag()) {
                    component.onResult(Boolean.TRUE, null);
                    productive = new ResourceReleaser(0);
                } else {
                    ServiceTimeoutTask pending = new ServiceTimeoutTask(
                            owner, request, component);
                    pending.scheduleTimeout();
                    productive = pending;
                }
                break;
        }
        return productive;
    }
}
