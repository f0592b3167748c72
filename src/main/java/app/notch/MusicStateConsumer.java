/*
 * Consumer whose caseId picks one of seven steps in the music island flow, each run against a
 * MusicIslandController and a BindingHost. Cases 0 to 2 form a chain: each either chains a
 * DeferredMusicAction with the consumer for the next case, or calls startSmallMusic, or completes
 * the binding. Case 3 toggles playback with media keys, and case 4 calls the scene's onMainReturn
 * and completes. Case 5 decides whether to hide the small music view before running a controller
 * action. The default case applies a MusicSnapshot to the big player's rotation, buttons, times
 * and titles. Case 3 and the default case throw CancellationException once the presenter is no
 * longer active.
 */
package app.notch;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.telrevia.cook.R;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

public final class MusicStateConsumer implements Consumer {
    /**
     * Selects the branch of accept and fixes the type obj must have: Boolean for cases 0, 1, 2, 3
     * and 5, and MusicSnapshot for any value above 5; a wrong type fails with ClassCastException.
     */
    public final int caseId;
    public final MusicIslandController owner;
    public final BindingHost target;

    public MusicStateConsumer(int caseId, BindingHost bindingHost, MusicIslandController musicIslandController) {
        this.caseId = caseId;
        this.owner = musicIslandController;
        this.target = bindingHost;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.caseId) {
            case 0:
                Boolean bool = (Boolean) obj;
                MusicIslandController musicIslandController = this.owner;
                BindingHost bindingHost = this.target;
                // booleanValue() unboxes, so a null result throws here, while cases 1 and 2
                // compare with Boolean.TRUE and treat null as false.
                if (bool.booleanValue()) {
                    bindingHost.chain(new DeferredMusicAction(4, bindingHost, musicIslandController), new MusicStateConsumer(1, bindingHost, musicIslandController));
                } else {
                    musicIslandController.startSmallMusic(bindingHost, false);
                }
                return;
            case 1:
                MusicIslandController musicIslandController2 = this.owner;
                BindingHost bindingHost2 = this.target;
                // Either a true result or a non-null NativeScene.currentLabel moves on to case 2;
                // otherwise small music starts with true.
                if (Boolean.TRUE.equals((Boolean) obj) || NativeScene.currentLabel != null) {
                    bindingHost2.chain(new DeferredMusicAction(7, bindingHost2, musicIslandController2), new MusicStateConsumer(2, bindingHost2, musicIslandController2));
                } else {
                    musicIslandController2.startSmallMusic(bindingHost2, true);
                }
                return;
            case 2:
                Boolean bool2 = (Boolean) obj;
                MusicIslandController musicIslandController3 = this.owner;
                BindingHost bindingHost3 = this.target;
                // True starts small music; false or null completes the binding with TRUE without
                // starting it.
                if (Boolean.TRUE.equals(bool2)) {
                    musicIslandController3.startSmallMusic(bindingHost3, true);
                } else {
                    bindingHost3.complete(Boolean.TRUE, null);
                }
                return;
            case 3:
                MusicIslandController musicIslandController4 = this.owner;
                BindingHost bindingHost4 = this.target;
                NativeScene nativeScene = musicIslandController4.host;
                boolean zEquals = Boolean.TRUE.equals((Boolean) obj);
                // The media session owner is loaded lazily on first use and cached on the scene.
                if (nativeScene.mediaSessionOwner == null) {
                    nativeScene.mediaSessionLoader.load();
                    nativeScene.mediaSessionOwner = nativeScene.mediaSessionLoader.owner;
                }
                MusicPresenter musicPresenter = nativeScene.musicOwner;
                musicPresenter.getClass();
                MusicPresenter.checkMainThread();
                // An inactive presenter aborts before the icon changes or any key is sent.
                if (!musicPresenter.isActive()) {
                    throw new CancellationException("Actual Music source retired");
                }
                // A true obj sends key 127 (KEYCODE_MEDIA_PAUSE) and false sends 126
                // (KEYCODE_MEDIA_PLAY); the play icon gets the inverse flag.
                musicPresenter.updatePlayIcon(!zEquals, true);
                musicPresenter.sendMediaKey(zEquals ? 127 : 126);
                // Only on pause is touch ownership released and are all three rotations stopped.
                if (zEquals) {
                    nativeScene.touchOwner.release();
                    nativeScene.residentController.hideIfIdle();
                    nativeScene.residentController.stopRotation(true);
                    nativeScene.hotspotOwner.stopRotation(true);
                }
                bindingHost4.complete(Boolean.TRUE, null);
                return;
            case 4:
                this.owner.host.onMainReturn();
                this.target.complete(Boolean.TRUE, null);
                return;
            case 5:
                MusicIslandController musicIslandController5 = this.owner;
                BindingHost bindingHost5 = this.target;
                Boolean bool3 = (Boolean) obj;
                ActionTask4 controllerAction = new ActionTask4(12, bindingHost5, musicIslandController5);
                long jCurrentTimeMillis = System.currentTimeMillis();
                // refresh runs on every call, before any of the branches below.
                musicIslandController5.host.touchOwner.refresh();
                // If at least 1200 ms have passed since MediaSessionTracker.lastEventTime, the
                // view is hidden only when music is active, and the action runs either way; e.g.
                // 1500 ms takes this branch, while 800 ms goes on to the checks below.
                if (jCurrentTimeMillis - MediaSessionTracker.lastEventTime >= 1200) {
                    if (musicIslandController5.audioManager != null && musicIslandController5.isMusicActive()) {
                        musicIslandController5.host.touchOwner.release();
                        musicIslandController5.hideSmallMusic(bindingHost5, bool3);
                    }
                    controllerAction.run();
                } else if (!((SharedPreferences) musicIslandController5.host.prefs.primary).getBoolean("isMusicEnabled", true) || (musicIslandController5.host.touchOwner.getPlaybackState() != 3 && !musicIslandController5.isMusicActive())) {
                    controllerAction.run();
                } else if (NativeScene.active && NativeScene.currentLabel != null) {
                    musicIslandController5.hideSmallMusic(bindingHost5, bool3);
                    controllerAction.run();
                } else if (NativeScene.active && NativeScene.currentLabel == null) {
                    bindingHost5.chain(new DeferredMusicAction(23, bindingHost5, musicIslandController5), new PendingMusicConsumer(musicIslandController5, bindingHost5, bool3, controllerAction, 12));
                } else {
                    controllerAction.run();
                }
                return;
            default:
                MusicIslandController musicIslandController6 = this.owner;
                BindingHost bindingHost6 = this.target;
                MusicSnapshot musicInfo = (MusicSnapshot) obj;
                NativeScene nativeScene2 = musicIslandController6.host;
                MusicPresenter musicPresenter2 = nativeScene2.musicOwner;
                musicPresenter2.getClass();
                MusicPresenter.checkMainThread();
                if (!musicPresenter2.isActive()) {
                    throw new CancellationException("Actual Music source retired");
                }
                Objects.requireNonNull(musicInfo);
                boolean showSkipButtons = musicInfo.showSkipButtons;
                // The album rotation setting (on unless turned off).
                boolean keepRotation = ((SharedPreferences) musicIslandController6.host.prefs.primary).getBoolean("key_rotation_enable", true);
                int skipVisibility = View.VISIBLE;
                // Exceptions in the rotation and animation updates are swallowed, so the buttons,
                // times and titles below are still updated.
                try {
                    if (keepRotation) {
                        // In phase 0, the big icon takes the small icon's rotation reduced below
                        // 360, e.g. 725 becomes 5 degrees, so it continues from the same angle.
                        if (nativeScene2.state.getPhase() == 0 && musicPresenter2.bigIconView != null && nativeScene2.views.roundedSmallLayout.findViewById(R.id.imgMusic3RoundSmall) != null) {
                            musicPresenter2.bigIconView.setRotation(nativeScene2.views.roundedSmallLayout.findViewById(R.id.imgMusic3RoundSmall).getRotation() % 360.0f);
                        }
                    } else {
                        // With rotation turned off, all three rotating views are stopped.
                        musicPresenter2.stopRotation(true);
                        nativeScene2.residentController.stopRotation(true);
                        nativeScene2.hotspotOwner.stopRotation(true);
                    }
                    try {
                        nativeScene2.residentController.hideIfIdle();
                    } catch (Exception unused) {
                    }
                    if (musicInfo.active && musicInfo.playing) {
                        if (keepRotation) {
                            musicPresenter2.startRotation(false);
                        }
                        if (!MusicPresenter.rotationPaused) {
                            LottieAnimationView lottieAnimationView = musicPresenter2.bigLottieView;
                            if (lottieAnimationView != null) {
                                // The restart task is tracked in scheduledTasks and removed again
                                // if post returns false, so the list holds only posted tasks.
                                LottieRestartTask lottieRestartTask = new LottieRestartTask(musicPresenter2, lottieAnimationView);
                                musicPresenter2.scheduledTasks.add(lottieRestartTask);
                                if (!musicPresenter2.bigLottieView.post(lottieRestartTask)) {
                                    musicPresenter2.scheduledTasks.remove(lottieRestartTask);
                                }
                            }
                        }
                    } else {
                        musicPresenter2.stopRotation(false);
                        // When stopping from a paused state, the Lottie animation is reset to its
                        // first frame and the shared paused flag is cleared.
                        if (MusicPresenter.rotationPaused) {
                            LottieAnimationView lottieAnimationView2 = musicPresenter2.bigLottieView;
                            if (lottieAnimationView2 != null) {
                                lottieAnimationView2.setProgress(0.0f);
                                lottieAnimationView2.pauseAnimation();
                            }
                            MusicPresenter.rotationPaused = false;
                        }
                    }
                } catch (Exception unused2) {
                }
                // Skip buttons are VISIBLE or GONE, never INVISIBLE, so hidden buttons give up
                // their space.
                if (!showSkipButtons) {
                    skipVisibility = View.GONE;
                }
                ImageView imageView = musicPresenter2.prevButton;
                if (imageView != null) {
                    imageView.setVisibility(skipVisibility);
                }
                ImageView imageView2 = musicPresenter2.nextButton;
                if (imageView2 != null) {
                    imageView2.setVisibility(skipVisibility);
                }
                // Times update only for an active, playing track that has a title.
                if (!MusicPresenter.isNullOrEmpty(musicInfo.title) && musicInfo.active && musicInfo.playing) {
                    long duration = musicInfo.duration;
                    // A non-positive duration falls back to the progress bar maximum taken as
                    // seconds: a maximum of 215 gives 215000 ms, and with no bar it stays 0.
                    if (duration <= 0) {
                        duration = musicPresenter2.songProgress == null ? 0L : musicPresenter2.songProgress.getMax() * 1000L;
                    }
                    TextView textView = musicPresenter2.currentTimeView;
                    if (textView != null) {
                        textView.setText(MusicPresenter.formatTime(musicInfo.position));
                    }
                    TextView textView2 = musicPresenter2.totalTimeView;
                    if (textView2 != null) {
                        // In remaining-time mode, duration 215000 and position 60000 show "-"
                        // followed by formatTime(155000).
                        textView2.setText(MusicPresenter.showRemainingTime ? "-" + MusicPresenter.formatTime(duration - musicInfo.position) : MusicPresenter.formatTime(duration));
                    }
                }
                if (!MusicPresenter.isNullOrEmpty(musicInfo.title)) {
                    // The title is cached in the static lastTitle; an empty title on an active,
                    // playing track becomes "Unknown", and an empty title otherwise keeps the old
                    // value.
                    if (!Objects.equals(MusicPresenter.lastTitle, musicInfo.title)) {
                        MusicPresenter.lastTitle = musicInfo.title;
                    }
                } else if (musicInfo.active && musicInfo.playing && !Objects.equals(MusicPresenter.lastTitle, "Unknown")) {
                    MusicPresenter.lastTitle = "Unknown";
                }
                musicPresenter2.refreshTexts();
                TextView textView3 = musicPresenter2.titleView;
                if (textView3 != null) {
                    // Selecting the title and artist views is what lets TextView marquee scrolling
                    // run.
                    textView3.setSelected(true);
                }
                TextView textView4 = musicPresenter2.artistView;
                if (textView4 != null) {
                    textView4.setSelected(true);
                }
                // Chains the next step and hands the same snapshot on to a MusicInfoConsumer.
                bindingHost6.chain(new DeferredMusicAction(22, bindingHost6, musicIslandController6), new MusicInfoConsumer(musicIslandController6, musicInfo, bindingHost6, 1));
                return;
        }
    }
}
