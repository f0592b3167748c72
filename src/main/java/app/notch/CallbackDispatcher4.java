/*
 * Routes several callback interfaces through one object: the kind number fixed at construction
 * decides which branch each method takes. Every branch reaches into the shared IslandContext owner
 * for the controller, preferences or executor it needs. Task-style calls return a Cancelable,
 * acquire returns a preference value, and page changes only cause side effects. The music,
 * small-weather and kind-10 session paths need their owner controller bound and throw
 * InvalidStateException otherwise.
 */
package app.notch;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.NonNull;

import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.concurrent.CancellationException;

public final class CallbackDispatcher4 implements
        TaskFactory2,
        Producer,
        SessionFactory,
        TaskFactory,
        PageChangeListener,
        MusicBinder {

    /**
     * Selects the branch in acquire, createTask, createTask2 and startSession; kinds not listed in
     * a switch fall to its default path.
     */
    public final int kind;

    @NonNull
    public final IslandContext owner;

    public CallbackDispatcher4(@NonNull IslandContext islandContext, int i) {
        this.kind = i;
        this.owner = islandContext;
    }

    /**
     * Delegates to the bound music scene; with none bound it throws instead of returning a handle.
     */
    @Override
    public Cancelable bindMusic(@NonNull ResultCallback12 callback) {
        MusicScene musicScene = this.owner.musicScene;
        if (musicScene != null) {
            return musicScene.startRequest(callback);
        }
        throw new InvalidStateException("Actual d1.z0 Music owner UNBOUND");
    }

    /**
     * Reads the primary preferences: kinds 4 to 7 give the notch color, text color, style and
     * big-border flag, and any other kind gives the expanded border color string. For example,
     * kind 6 returns the stored keyNotchStyle as an Integer, or 1 when the key was never written.
     */
    @Override
    public Object acquire() {
        switch (this.kind) {
            case 4:
                return ((SharedPreferences) this.owner.prefs.primary).getString("NotchColor", "#000000");
            case 5:
                return ((SharedPreferences) this.owner.prefs.primary).getString("NotchTextColor", "#FFFFFF");
            case 6:
                return Integer.valueOf(((SharedPreferences) this.owner.prefs.primary).getInt("keyNotchStyle", 1));
            case 7:
                return Boolean.valueOf(((SharedPreferences) this.owner.prefs.primary).getBoolean("isBigNotchBorderEnabled", false));
        }
        return ((SharedPreferences) this.owner.prefs.primary).getString("notchExpandedBorderColorKey", "#FFFF00FF");
    }

    /**
     * Kinds 11 and 14 get a transport-owner task; every other kind gets a task scope from the
     * owner itself.
     */
    @Override
    public Cancelable createTask(@NonNull ResultDispatcher resultDispatcher) {
        switch (this.kind) {
            case 11:
                return this.owner.transportOwner.newTask(resultDispatcher);
            case 14:
                return this.owner.transportOwner.newTask(resultDispatcher);
            default:
                return this.owner.newTaskScope(resultDispatcher);
        }
    }

    /**
     * Kind 0 opens a source scope, 1 fetches weather with both flags false, 3 starts a loop owner,
     * and kind 2, 9 and every other kind go to the transport owner.
     */
    @Override
    public Cancelable createTask2(@NonNull ResultDispatcher resultDispatcher) {
        switch (this.kind) {
            case 0:
                return this.owner.newSourceScope(resultDispatcher);
            case 1:
                IslandContext islandContext = this.owner;
                SmallWeatherController smallWeatherController = islandContext.weatherLifecycle;
                if (smallWeatherController != null) {
                    return smallWeatherController.fetchWeather(false, false, resultDispatcher);
                }
                throw new InvalidStateException("Original small weather owner is not bound");
            case 2:
                return this.owner.transportOwner.newTask(resultDispatcher);
            case 3:
                return this.owner.newLoopOwner(resultDispatcher);
            case 9:
                return this.owner.transportOwner.newTask(resultDispatcher);
            default:
                return this.owner.transportOwner.newTask(resultDispatcher);
        }
    }

    /**
     * Kind 10 binds the music session and returns the live binding. Any other kind handles the
     * ongoing-call overlay synchronously, reports to the dispatcher before returning, and hands
     * back a ResourceReleaser.
     */
    @Override
    public Cancelable startSession(@NonNull ResultDispatcher resultDispatcher) {
        ResourceReleaser resourceReleaser;
        switch (this.kind) {
            case 10:
                MusicIslandController musicSession = this.owner.musicSession;
                if (musicSession != null) {
                    MusicIslandController.ensureMainThread();
                    // A fresh source is created when none exists or the current one can't be reused.
                    if (musicSession.actualSource == null || !musicSession.actualSource.isReusable()) {
                        // The sequence counter advances once for each newly created source.
                        musicSession.sequence++;
                        musicSession.actualSource = new MusicNotificationSource(musicSession, null, FloatingNotifService.instance);
                    }
                    // Binding errors reach the caller's dispatcher through ErrorDispatcher. The
                    // binding is started before the deferred music action is chained onto it.
                    BindingHost bindingHost = new BindingHost(musicSession, musicSession.actualSource, new FlagSupplier(0), new ErrorDispatcher(resultDispatcher, 26), false);
                    bindingHost.start();
                    bindingHost.chain(new DeferredMusicAction(10, bindingHost, musicSession), true, true, new FlagSetter(bindingHost, 2));
                    return bindingHost;
                }
                throw new InvalidStateException("Original Small music owner is not bound");
            default:
                CallOverlayController phoneCallProcessor = this.owner.contentOwner;
                if (phoneCallProcessor != null) {
                    CallOverlayController.requireMainThread();
                    // An inactive processor is reported as cancelled and left untouched. An active
                    // one has its ongoing-call page hidden and reports success with a null result.
                    if (phoneCallProcessor.isActive()) {
                        // Pending work is cancelled and the teardown counter advanced only in the
                        // ONGOING or ACTIVE phase; the hiding below runs in any active phase.
                        if (phoneCallProcessor.phase == VoipState.ONGOING || phoneCallProcessor.phase == VoipState.ACTIVE) {
                            phoneCallProcessor.cancelPending();
                            phoneCallProcessor.teardowns++;
                        }
                        phoneCallProcessor.overlayController.cancelCallMotionOf(CallLayoutType.ONGOING);
                        CallNotchViews notchViewsInflate = phoneCallProcessor.views.ensureOngoingPage();
                        notchViewsInflate.layout.setVisibility(View.GONE);
                        notchViewsInflate.background.setVisibility(View.GONE);
                        // 8 is View.GONE, matching the two views hidden above.
                        phoneCallProcessor.host.state.setExpandedVisibility(LayoutType.ONGOING_OTHER_CALL, 8);
                        resultDispatcher.onResult(null, null);
                    } else {
                        resultDispatcher.onResult(null, new CancellationException("Actual VoIP owner replaced"));
                    }
                    resourceReleaser = new ResourceReleaser(0);
                } else {
                    // With no call owner bound there is nothing to hide, so the result is success
                    // with nothing to release.
                    resultDispatcher.onResult(null, null);
                    resourceReleaser = new ResourceReleaser(0);
                }
                return resourceReleaser;
        }
    }

    /**
     * Acts only while the context is open, its service is active and the view is a
     * FlexibleRelativeLayout. It then posts a task, starts a Bluetooth device task and refreshes
     * icons, each step gated on its own owner being bound and ready.
     */
    @Override
    public void onPageChanged(@NonNull View view, int i) {
        IslandContext islandContext = this.owner;
        if (!islandContext.closed && islandContext.isActiveService(islandContext.service) && view instanceof FlexibleRelativeLayout) {
            if (!islandContext.closed) {
                islandContext.mainHandler.post(new IslandTask2((NativeScene) islandContext, 14));
            }
            BluetoothSession bluetoothPanel = islandContext.sceneOwner;
            if (bluetoothPanel != null) {
                BluetoothSession.assertMainThread();
                // The changed view must be the Bluetooth small slot's own view, so page changes on
                // other slots skip the device task.
                if (bluetoothPanel.isReady() && bluetoothPanel.active && bluetoothPanel.activeDevice != null && view == bluetoothPanel.host.state.smallSlot(NotchLayoutType.BLUETOOTH).view) {
                    BluetoothDevice bluetoothDevice = bluetoothPanel.activeDevice;
                    // The device and epoch are read here and passed to the task, so the executor
                    // works with the values current at this page change.
                    long epoch = bluetoothPanel.epoch;
                    bluetoothPanel.host.singleExecutor.execute(new BluetoothDeviceTask(bluetoothPanel, bluetoothDevice, epoch, 1));
                }
            }
            DisplayController iconController = islandContext.iconOwner;
            if (iconController != null && iconController.isActive() && iconController.ready) {
                iconController.refresh();
            }
        }
    }
}
