/*
 * Consumer for a NotchPresentGate step; the mode code decides how the received value is handled
 * and passed to the shared ResultCallback2. Mode 0 maps a visible-panel flag to a completion
 * result. Mode 1 runs a foreground select task once a started operation delivers its value. Any
 * other mode handles a show or hide request, and it chains to mode 1 through resultCallback.start
 * when the panel can open directly.
 */
package app.notch;

import android.media.AudioManager;

import java.util.function.Consumer;

public final class ToggleConsumer2 implements Consumer {

    public final int mode;

    public final NotchPresentGate presenter;

    public final ResultCallback2 callback;

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                Boolean hasVisiblePanel = (Boolean) obj;
                NotchPresentGate notchPresenter = this.presenter;
                boolean has = hasVisiblePanel.booleanValue();
                ResultCallback2 panelCallback = this.callback;
                // With a visible panel the result is the controller's withFlag(false) answer;
                // otherwise the result is whether the control panel is visible.
                if (has) {
                    panelCallback.complete(notchPresenter.controller().withFlag(false), null);
                } else {
                    boolean isShowing = notchPresenter.isControlPanelVisible();
                    panelCallback.complete(isShowing, null);
                }
                return;
            case 1:
                Void bv = (Void) obj;
                ResultCallback2 pressCallback = this.callback;
                // This is the same NotchSelectTask type 3 that the fallback path of a show request
                // uses.
                this.presenter.runWhenForeground(pressCallback, new NotchSelectTask(this.presenter, pressCallback, 3));
                return;
            default:
                NotchPresentGate notchPresenter2 = this.presenter;
                ResultCallback2 resultCallback = this.callback;
                Boolean requested = (Boolean) obj;

                if (requested.booleanValue()) {
                    // The direct path needs a non-zero mode, a panel, and withFlag(false)
                    // returning true; if any check fails, type 3 runs in the foreground instead.
                    if (notchPresenter2.settings.mode() != 0 && notchPresenter2.settings.panel() != null
                            && notchPresenter2.controller().withFlag(false)) {
                        // The audio manager is looked up once and cached on the view state.
                        if (notchPresenter2.viewState.state.serviceAudioManager == null) {
                            Object systemService = notchPresenter2.service.getSystemService("audio");
                            ViewStateWrapper wrapper = notchPresenter2.viewState;
                            // A result that is not an AudioManager is stored as null, so the
                            // lookup repeats on the next request.
                            AudioManager audioManager = systemService instanceof AudioManager
                                    ? (AudioManager) systemService : null;
                            wrapper.state.serviceAudioManager = audioManager;
                        }
                        ViewStateWrapper wrapperOver1000 = notchPresenter2.viewState;
                        IndexedItem finisher = new IndexedItem(wrapperOver1000, 2);
                        ToggleConsumer2 consumer = new ToggleConsumer2(notchPresenter2, resultCallback, 1);
                        resultCallback.start(true, finisher, consumer);
                    } else {
                        NotchSelectTask notchSelectTask = new NotchSelectTask(notchPresenter2, resultCallback, 3);
                        notchPresenter2.runWhenForeground(resultCallback, notchSelectTask);
                    }
                } else {
                    // A false request instead runs NotchSelectTask type 7 once the device is
                    // unlocked.
                    notchPresenter2.runWhenUnlocked(resultCallback, new NotchSelectTask(notchPresenter2, resultCallback, 7));
                }
                break;
        }
    }

    public ToggleConsumer2(NotchPresentGate notchPresenter2, ResultCallback2 resultCallback, int i) {
        this.mode = i;
        this.presenter = notchPresenter2;
        this.callback = resultCallback;
    }
}
