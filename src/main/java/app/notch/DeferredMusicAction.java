/*
 * Deferred music-island operation chosen by an integer kind fixed at construction. dispatch starts
 * asynchronous work through the owner's host (its media controller, timed-task scheduler or music
 * presenter) or through the owner's chain helpers, and returns a Cancelable handle. get
 * synchronously resolves a media bitmap from the owner's notification and current key. Each branch
 * wraps the stored request in a new MusicRequest tagged 0 or 2. Kinds that dispatch has no case
 * for, such as 15, 17 and 20, fall to its default secondary-work branch.
 */
package app.notch;

import com.zentenix.notchscreenview.service.FloatingNotifService;

public final class DeferredMusicAction implements ServiceTaskBase, ValueProvider {
    public final int kind;
    public final MusicIslandController owner;
    public final BindingHost request;

    public DeferredMusicAction(int kind, BindingHost request, MusicIslandController owner) {
        this.kind = kind;
        this.owner = owner;
        this.request = request;
    }

    @Override
    public Cancelable dispatch(ResultCallback12 callback) {
        switch (kind) {
            case 0:
                // Any exception while the work is being created is reported to the callback as
                // FALSE with null data. A ResourceReleaser(0) is then returned, so the caller
                // still receives a handle.
                try {
                    MediaSessionTracker2 media = owner.host.mediaCtl;
                    return media.createPrimaryWork(new MusicRequest(request, 2), new ErrorForwarder(callback, 0));
                } catch (Exception ex) {
                    callback.onResult(Boolean.FALSE, null);
                    return new ResourceReleaser(0);
                }
            case 1: {
                IslandContext host = owner.host;
                // The scheduler's result is cast to Cancelable. Kind 11 is identical except that
                // ModelTask receives true instead of false.
                return (Cancelable) host.scheduleTimedTask(new MusicRequest(request, 0), new ModelTask(host, callback, false));
            }
            case 2: {
                MediaSessionTracker2 media = owner.host.mediaCtl;
                // The RetrieverTask is both the callback passed to MusicPlaybackTask and the
                // handle that is returned. Kind 9 repeats this branch exactly.
                RetrieverTask callback2 = new RetrieverTask(media, callback, new MusicRequest(request, 2));
                callback2.submit(new MusicPlaybackTask(media, callback2, 2));
                return callback2;
            }
            case 3: {
                MusicPresenter owner = this.owner.host.musicOwner;
                MusicPresenter.checkMainThread();
                ProgressTask task = new ProgressTask(owner, true, new MusicRequest(request, 0), callback);
                // The task is registered in pendingTasks before it is executed. If the executor
                // throws a RuntimeException, the task is cancelled, but the CancelAction wrapping
                // it is still returned.
                owner.pendingTasks.add(task);
                try {
                    owner.executor.execute(task.future);
                } catch (RuntimeException ex) {
                    task.cancel();
                }
                return new CancelAction(task, 1);
            }
            case 4:
                return this.owner.host.mediaCtl.createSecondaryWork(new MusicRequest(request, 2), callback);
            case 5: {
                MediaSessionTracker2 scheduler = owner.host.mediaCtl;
                return scheduler.createSecondaryWork(new MusicRequest(request, 2), callback);
            }
            case 6:
                return this.owner.chainCallback(request, callback);
            case 7: {
                MediaSessionTracker2 media = owner.host.mediaCtl;
                return media.createPrimaryWork(new MusicRequest(request, 2), callback);
            }
            case 8:
                return this.owner.chainCallback(request, callback);
            case 9: {
                MediaSessionTracker2 media = owner.host.mediaCtl;
                RetrieverTask callback3 = new RetrieverTask(media, callback, new MusicRequest(request, 2));
                callback3.submit(new MusicPlaybackTask(media, callback3, 2));
                return callback3;
            }
            case 10:
                return this.owner.chainSource(request, callback);
            case 11: {
                IslandContext host = owner.host;
                return (Cancelable) host.scheduleTimedTask(new MusicRequest(request, 0), new ModelTask(host, callback, true));
            }
            case 12:
                return owner.host.mediaCtl.createSecondaryWork(new MusicRequest(request, 2), callback);
            case 13:
                return owner.host.mediaCtl.createPrimaryWork(new MusicRequest(request, 0), callback);
            case 14:
                return this.owner.chainCallback(request, callback);
            // Unlike kinds 1 and 11, the callback reaches the scheduler unwrapped and the result
            // is returned without a cast.
            case 16: {
                IslandContext host = owner.host;
                MusicRequest request2 = new MusicRequest(request, 0);
                return host.scheduleTimedTask(request2, callback);
            }
            case 18:
                return this.owner.chainCallback(request, callback);
            case 19:
                try {
                    MediaSessionTracker2 media = owner.host.mediaCtl;
                    // Same as kind 0, but it requests secondary work and uses an ErrorForwarder
                    // tagged 2.
                    return media.createSecondaryWork(new MusicRequest(request, 2), new ErrorForwarder(callback, 2));
                } catch (Exception ex) {
                    callback.onResult(Boolean.FALSE, null);
                    return new ResourceReleaser(0);
                }
            case 21:
                return this.owner.chainSource(request, callback);
            default:
                return owner.host.mediaCtl.createSecondaryWork(new MusicRequest(request, 2), callback);
        }
    }

    @Override
    public Object get() {
        switch (kind) {
            case 15:
                return owner.state.resolveMediaBitmap(owner.host.service, null,
                        owner.notification, owner.currentKey, owner.host.touchOwner, new MusicRequest(request, 0));
            case 17:
                return owner.state.resolveMediaBitmap(owner.host.service, null,
                        owner.notification, owner.currentKey, owner.host.touchOwner, new MusicRequest(request, 0));
            case 20:
                return owner.state.resolveMediaBitmap(request.source.service, null,
                        owner.notification, owner.currentKey, owner.host.touchOwner, new MusicRequest(request, 0));
            default:
                return owner.state.resolveMediaBitmap(owner.host.service, null,
                        owner.notification, owner.currentKey, owner.host.touchOwner, new MusicRequest(request, 0));
        }
    }
}
