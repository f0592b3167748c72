/*
 * Plays a muted, bundled raw video in a TextureView only while the view is on screen; its tag,
 * read as a mode and a resource name, picks the clip and the behaviour. Visibility, scroll,
 * pre-draw and window callbacks all call preparePlayer and updatePlayback. These create a
 * MediaPlayer once the surface exists, prepare it asynchronously, and start or pause it as
 * visibility changes. The first frame after preparation hides a sibling poster view, and
 * releasePlayer tears everything down and shows the poster again. Scale matrices fit or crop the
 * video, and getTimeMillis reports the clip length for one mode.
 */
package cook.siri;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.io.IOException;

import app.notch.OutlineProviderSwitch;
import app.notch.TimeSource;

public final class CookSiriFeatureVideoView extends TextureView implements TextureView.SurfaceTextureListener, TimeSource, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnPreDrawListener {
    /**
     * Resource names whose texture is made non-opaque in onAttachedToWindow; every other clip is
     * drawn opaque.
     */
    public static final String[] DEMO_TAGS = new String[] {
            "cook_siri_edge_demo",
            "cook_siri_edge_tile"
    };

    public MediaPlayer player;
    public Surface surface;
    public boolean prepared;
    public boolean playing;
    public boolean listening;
    public boolean visibleOnScreen;
    /**
     * Default video size used by applyVideoTransform until onVideoSizeChanged reports the real
     * one.
     */
    public int videoWidth = 1120;
    public int videoHeight = 1000;
    /**
     * Cached clip length in milliseconds; zero means not yet known, so getTimeMillis tries again
     * on its next call.
     */
    public long durationMs;
    /**
     * Mirrors whether the sibling poster is shown, so setPosterVisible runs only when that state
     * changes.
     */
    public boolean posterVisible = true;

    public CookSiriFeatureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setSurfaceTextureListener(this);
        setOpaque(true);

        setOutlineProvider(new OutlineProviderSwitch(this, 2));
        setClickable(false);
        setFocusable(false);
    }

    /**
     * Searches the direct parent only, for a view tagged "demo_poster"; INVISIBLE keeps the
     * poster's layout space.
     */
    private void setPosterVisible(boolean visible) {
        if (getParent() instanceof ViewGroup) {
            View poster = ((ViewGroup) getParent()).findViewWithTag("demo_poster");
            if (poster != null) {
                poster.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public final long getTimeMillis() {
        // Any mode other than home_carousel, including no tag at all, reports zero.
        if (!"home_carousel".equals(getTagPrefix())) {
            return 0L;
        }
        // Prefers the prepared player's duration; MediaPlayer reports a negative value when the
        // duration is unknown, and that value is clamped to zero.
        if (durationMs <= 0L && prepared && player != null) {
            durationMs = Math.max(0, player.getDuration());
        }
        if (durationMs <= 0L) {
            // Without a usable player duration, reads the duration metadata from the raw resource
            // directly; any I/O or parse failure leaves the value at zero.
            int resId = getResources().getIdentifier(getDemoResourceName(), "raw", getContext().getPackageName());
            long value = 0L;
            if (resId != 0) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try (AssetFileDescriptor fd = getResources().openRawResourceFd(resId)) {
                    retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    String raw = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    value = raw == null ? 0L : Long.parseLong(raw);
                } catch (IOException | RuntimeException ignored) {
                    value = 0L;
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException | RuntimeException ignored) {
                    }
                }
            }
            durationMs = value;
        }
        return durationMs;
    }

    public final boolean isVisibleEnough() {
        // Cheap checks run first: the flag from onVisibilityAggregated, attachment, shown state,
        // window visibility and a non-zero size must all hold before the global visible rectangle
        // is computed.
        if (!visibleOnScreen || !isAttachedToWindow() || !isShown() || getWindowVisibility() != VISIBLE || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        Rect visibleRect = new Rect();
        if (!getGlobalVisibleRect(visibleRect) || visibleRect.isEmpty()) {
            return false;
        }
        if (!"home_carousel".equals(getTagPrefix())) {
            return true;
        }
        // Areas are widened to long before multiplying. The home carousel needs at least three
        // quarters of the view on screen; e.g. a 400 by 300 view with 400 by 225 visible gives
        // 360000 on both sides and passes.
        long visibleArea = (long) visibleRect.width() * (long) visibleRect.height();
        long totalArea = (long) getWidth() * (long) getHeight();
        return visibleArea * 4L >= totalArea * 3L;
    }

    // The tag has the form "mode:resourceName"; this returns the mode part.
    public final String getTagPrefix() {
        Object tag = getTag();
        if (tag == null) {
            return null;
        }
        String raw = tag.toString();
        int index = raw.indexOf(58);
        // Without a separator, the whole tag is the mode.
        return index < 0 ? raw : raw.substring(0, index);
    }

    public final void preparePlayer() {
        // Does nothing while a player exists, before the texture is available, or while the view
        // is not visible enough; later callbacks retry.
        if (player != null || !isAvailable() || !isVisibleEnough()) {
            return;
        }
        SurfaceTexture texture = getSurfaceTexture();
        if (texture == null || player != null) {
            return;
        }
        int resId = getResources().getIdentifier(getDemoResourceName(), "raw", getContext().getPackageName());
        if (resId == 0) {
            Log.w("CookSiriFeatureVideo", "Bundled feature demo resource is missing");
            return;
        }
        AssetFileDescriptor fd = null;
        try {
            fd = getResources().openRawResourceFd(resId);
            if (fd == null) {
                return;
            }
            // The Surface wraps this view's texture and is released together with the player in
            // releasePlayer.
            surface = new Surface(texture);
            player = new MediaPlayer();
            player.setSurface(surface);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setOnVideoSizeChangedListener(this);
            // Only detail_demo loops; other modes play once, and updatePlayback restarts them when
            // they become visible again.
            player.setLooping("detail_demo".equals(getTagPrefix()));
            player.setVolume(0f, 0f);
            // Preparation finishes later in onPrepared; until then prepared stays false and
            // updatePlayback does nothing.
            player.prepareAsync();
        } catch (IOException | RuntimeException error) {
            Log.w("CookSiriFeatureVideo", "Unable to open bundled XiaoAi feature demo", error);
            // A partly built player and surface are torn down, so a later callback can start again
            // from scratch.
            releasePlayer();
        } finally {
            // The descriptor is closed once setDataSource has returned or failed; MediaPlayer does
            // not need it kept open after that call.
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public final String getDemoResourceName() {
        Object tag = getTag();
        String raw = tag == null ? "" : tag.toString();
        int index = raw.indexOf(58);
        // Uses the text after the first separator. A tag that is missing, has no separator or has
        // nothing after it selects the default resource name. E.g. "detail_demo:clip" gives
        // "clip", while "detail_demo:" gives the default.
        return index < 0 || index == raw.length() - 1 ? "cook_siri_feature_demo" : raw.substring(index + 1);
    }

    public final void releasePlayer() {
        prepared = false;
        playing = false;
        if (!posterVisible) {
            posterVisible = true;
            setPosterVisible(true);
        }
        if (player != null) {
            // Listeners are cleared before reset and release so no callback arrives from a
            // discarded player; the callbacks also compare against the current player field.
            player.setOnPreparedListener(null);
            player.setOnErrorListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.reset();
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public final void updatePlayback(boolean forceRestart) {
        // Nothing happens until onPrepared has set prepared for the current player.
        if (!prepared || player == null) {
            return;
        }
        boolean visible = isVisibleEnough();
        if (visible) {
            // Starting always rewinds, so each time the clip comes back into view it plays from
            // the beginning; forceRestart does this even when playing was already true.
            if (!playing || forceRestart) {
                player.seekTo(0);
                player.start();
            }
        } else {
            if (player.isPlaying()) {
                player.pause();
            }
            // Only the home carousel rewinds when hidden, and only if it was playing.
            if (playing && "home_carousel".equals(getTagPrefix())) {
                player.seekTo(0);
            }
        }
        // playing follows visibility, not player.isPlaying(), so a non-looping clip that has ended
        // still counts as playing while visible and restarts only after it is hidden and shown
        // again.
        playing = visible;
    }

    public final void applyVideoTransform(int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // phone_only crops the top 270 rows of the video. With video height 1000, the rendered
        // height is 730 and scaleY is 1000/730; source row 270 then maps to the top edge of the
        // view and the last row to the bottom edge. Width stays stretched to the view.
        if ("phone_only".equals(getTagPrefix())) {
            float renderedHeight = videoHeight - 270f;
            float scaleY = (float) videoHeight / Math.max(1f, renderedHeight);
            float shiftY = (float) viewHeight * -270f / Math.max(1f, renderedHeight);
            Matrix matrix = new Matrix();
            matrix.setScale(1f, scaleY);
            matrix.postTranslate(0f, shiftY);
            setTransform(matrix);
            return;
        }

        // TextureView stretches the frame to fill the view, so this scales it back to the video's
        // aspect ratio around the centre. With the default 1120 by 1000 in a 560 by 800 view,
        // fitScale is 0.5, the display size is 560 by 500 and the matrix scale is 1 by 0.625.
        float fitScale = Math.min((float) viewWidth / (float) videoWidth, (float) viewHeight / (float) videoHeight);
        float displayWidth = videoWidth * fitScale;
        float displayHeight = videoHeight * fitScale;

        Matrix matrix = new Matrix();
        matrix.setScale(displayWidth / viewWidth, displayHeight / viewHeight, viewWidth * 0.5f, viewHeight * 0.5f);
        setTransform(matrix);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver observer = getViewTreeObserver();
        // listening records whether the listeners were added, so onDetachedFromWindow removes them
        // only in that case.
        if (observer.isAlive()) {
            observer.addOnScrollChangedListener(this);
            observer.addOnPreDrawListener(this);
            listening = true;
        }
        // Clipping to the outline is on only for phone_only; it is set again in
        // onSurfaceTextureAvailable.
        setClipToOutline("phone_only".equals(getTagPrefix()));
        String resourceName = getDemoResourceName();
        boolean transparentDemo = false;
        for (String demoTag : DEMO_TAGS) {
            if (demoTag.equals(resourceName)) {
                transparentDemo = true;
                break;
            }
        }
        // A non-opaque texture is blended with what lies behind the view, so transparent pixels in
        // those clips show the content underneath.
        setOpaque(!transparentDemo);
        applyVideoTransform(getWidth(), getHeight());
    }

    @Override
    public final void onDetachedFromWindow() {
        if (listening) {
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(this);
                observer.removeOnPreDrawListener(this);
            }
            listening = false;
        }
        // Clearing the flag first makes isVisibleEnough false, so nothing restarts the player
        // after release.
        visibleOnScreen = false;
        releasePlayer();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onVisibilityAggregated(boolean visible) {
        super.onVisibilityAggregated(visible);
        // Stores the aggregated visibility that isVisibleEnough requires, then tries to create,
        // start or pause the player.
        visibleOnScreen = visible;
        preparePlayer();
        updatePlayback(false);
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        preparePlayer();
        updatePlayback(false);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyVideoTransform(w, h);
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The texture becomes available here, so this is the first point at which a player can be
        // created; preparePlayer still returns early if the view is not visible enough.
        setClipToOutline("phone_only".equals(getTagPrefix()));
        applyVideoTransform(width, height);
        preparePlayer();
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // The first frame drawn after preparation hides the poster; later frames do nothing until
        // releasePlayer shows it again.
        if (posterVisible && prepared) {
            posterVisible = false;
            setPosterVisible(false);
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releasePlayer();
        // Returning true lets the TextureView release the SurfaceTexture itself, after the player
        // has been torn down.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        applyVideoTransform(width, height);
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Ignores callbacks from a player that has since been replaced or released.
        if (mediaPlayer != player) {
            return;
        }
        prepared = true;
        // Looping and volume are set again after preparation to match preparePlayer;
        // updatePlayback(true) then starts from zero if the view is visible enough.
        mediaPlayer.setLooping("detail_demo".equals(getTagPrefix()));
        mediaPlayer.setVolume(0f, 0f);
        updatePlayback(true);
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Errors from a stale player are swallowed without touching the current one.
        if (mediaPlayer != player) {
            return true;
        }
        Log.w("CookSiriFeatureVideo", "Unable to play bundled XiaoAi feature demo: " + what + "/" + extra);
        releasePlayer();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Ignores stale players and zero sizes, so the transform never divides by a zero video
        // dimension.
        if (mediaPlayer != player || width <= 0 || height <= 0) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        applyVideoTransform(getWidth(), getHeight());
    }

    @Override
    public final void onScrollChanged() {
        preparePlayer();
        updatePlayback(false);
    }

    @Override
    public final boolean onPreDraw() {
        // Runs before every frame, so it retries only while there is no player or nothing is
        // playing; returning true lets the frame draw.
        if (player == null || !playing) {
            preparePlayer();
            updatePlayback(false);
        }
        return true;
    }
}
