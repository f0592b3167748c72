package com.zentenix.notchscreenview.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.telrevia.cook.R;

import app.notch.BaseActivity;
import app.notch.ContextHelper;
import app.notch.DispatchRunnable;
import app.notch.InsetsContext;
import app.notch.LiveConfig;
import app.notch.RenderHelper;
import app.notch.SplashAnimator;
import app.notch.SplashFoldProbe;
import app.notch.TaskDispatcher2;
import androidx.window.layout.WindowInfoTracker;

/**
 * Launcher screen: plays the staged loading animation while the remote config loads, then opens
 * MainActivity or the first-run guide (DispatchRunnable case 6). Without a network and without a
 * config it offers retry or exit.
 */
public final class SplashActivity extends BaseActivity {

    /** Step views finish 1100 ms after the animator reveals them (300 ms stagger, 500 ms fade). */
    private static final long STEPS_DURATION_MS = 1100L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable stageOneTask = new DispatchRunnable(this, 6);
    public final DispatchRunnable stageTwoTask = new DispatchRunnable(this, 6);
    /** 0 while the config loads, 1 while the animation finishes, 2 when ready to launch. */
    public int stage;
    public long delayMs;
    public boolean resumed;
    public boolean launched;
    public boolean launchQueued;
    public boolean loading;
    public long lastRetryAt;
    public AlertDialog connectionDialog;
    public SplashAnimator animator;
    public InsetsContext layoutTracker;
    public SplashFoldProbe foldProbe;
    public TaskDispatcher2 foldListener;
    private long layoutToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        animator = new SplashAnimator(findViewById(android.R.id.content), null, null);
        startFoldProbe();
        retryLoad();
    }

    /** Reports whether the device folds (ConfigFoldingStatus) once the first window layout arrives. */
    private void startFoldProbe() {
        layoutTracker = new InsetsContext(WindowInfoTracker.getOrCreate(this));
        foldProbe = new SplashFoldProbe(this);
        foldProbe.attached = true;
        foldProbe.released = false;
        foldProbe.currentToken = ++layoutToken;
        foldProbe.awaitingLayout = true;
        foldListener = new TaskDispatcher2(foldProbe, foldProbe.currentToken, 1);
        layoutTracker.addLayoutListener(this, handler::post, foldListener);
    }

    /** Loads the remote config off the main thread; offline with no config shows the dialog. */
    public void retryLoad() {
        if (loading || launched) {
            return;
        }
        loading = true;
        stage = 0;
        Thread loader = new Thread(() -> {
            LiveConfig config = RenderHelper.getAppDetails(getApplicationContext());
            handler.post(() -> onConfigLoaded(config));
        }, "cook-splash-config");
        loader.start();
    }

    private void onConfigLoaded(LiveConfig config) {
        loading = false;
        if (isFinishing() || isDestroyed() || launched) {
            return;
        }
        if (config == null && !ContextHelper.isNetworkAvailable(this)) {
            showConnectionDialog();
            return;
        }
        // The launch waits until the step animation has played out.
        stage = 1;
        long revealAt = animator == null ? 0L : animator.startTime + STEPS_DURATION_MS;
        delayMs = Math.max(0L, revealAt - SystemClock.elapsedRealtime());
        runStage();
    }

    /** Queues the current stage's task after delayMs; DispatchRunnable case 6 runs it. */
    public void runStage() {
        if (launchQueued || launched || !resumed || stage == 0) {
            return;
        }
        launchQueued = true;
        Runnable task = stage == 1 ? stageOneTask : stageTwoTask;
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMs);
    }

    public void showConnectionDialog() {
        if (connectionDialog != null || isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("Check your internet connection!")
                .setPositiveButton("Retry", null)
                .setNegativeButton("Exit", null)
                .setCancelable(false)
                .create();
        connectionDialog = dialog;
        dialog.show();
        // View listeners keep the dialog open on retry while still offline.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RetryOrExitClickListener(this, 0));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new RetryOrExitClickListener(this, 1));
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        runStage();
    }

    @Override
    public void onPause() {
        resumed = false;
        // A stage that fires while paused would do nothing, so it is re-queued on resume.
        handler.removeCallbacks(stageOneTask);
        handler.removeCallbacks(stageTwoTask);
        launchQueued = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (connectionDialog != null) {
            connectionDialog.dismiss();
            connectionDialog = null;
        }
        if (animator != null) {
            animator.close();
            animator = null;
        }
        if (foldProbe != null) {
            foldProbe.close();
            layoutTracker.removeLayoutListener(foldListener);
        }
        super.onDestroy();
    }
}
