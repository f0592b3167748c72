/*
 * Draws a looping 12.5-second charging animation of a pill-shaped island in a fixed 320x180 design
 * space, scaled uniformly to fit the view's height minus tag-given insets and centred
 * horizontally. Each onDraw derives a loop time t from the first-frame uptime and picks, from
 * fixed time windows, the island size, its contents, a flash and a pair of side circles. The
 * charging style and its Lottie asset are chosen from a shared preference when the view is
 * attached. The icon drawable sends its redraw requests back here through the Drawable.Callback
 * methods, and detaching stops the icon and drops its composition.
 */
package cook.feature.charging.ui;

import androidx.core.content.res.ResourcesCompat;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.telrevia.cook.R;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieTask;

import app.notch.ChargingAnimations;
import app.notch.ChargingCallback;
import app.notch.CompositionListener;
import app.notch.EnumNames;
import app.notch.ResourceUtils;
import app.notch.StringFormatter;
import app.notch.ShowSuccessTask;
import app.notch.TimeSource;
import app.notch.TrendChartView;

/**
 * 超级岛独立充电动画演示.
 *
 * <p>在 320x180 的坐标系内绘制, 按视图大小等比缩放.</p>
 *
 * <p>xml 端约定: {@code android:tag} 内的分号分隔 token:
 * <ul>
 *   <li>{@code demo_bare} &mdash; 跳过渐变背景 + 时钟</li>
 *   <li>{@code demo_inset:top,bottom} &mdash; 上下内边距 fraction</li>
 * </ul>
 */
public final class CookChargingFeatureDemoView extends View
        implements Drawable.Callback, TimeSource {

    public static final int DEFAULT_MODE = 0;

    /**
     * Shared by the background, island, progress bar, stat cells and circles; any stroke use is
     * switched back to FILL afterwards so later fills are not outlined.
     */
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Typeface, size, colour and alignment are set again before each text block, because every
     * block leaves its own settings behind.
     */
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused first for the island clip and later for the right side circle's clip, so it is reset
     * before each use.
     */
    public final Path clipPath = new Path();
    /**
     * Holds the current island rectangle, rewritten every frame; the curve cache compares
     * curveBounds against it.
     */
    public final RectF bounds = new RectF();
    public final Rect scratchRect = new Rect();
    public final Typeface boldFont;
    public final Typeface mediumFont;
    /**
     * Posted, after any earlier post is removed, when the view is attached and whenever its window
     * becomes visible.
     */
    public final ShowSuccessTask refreshTask = new ShowSuccessTask(this, 16);

    /**
     * Shared by the small island icon (drawIcon) and the icon in the right side circle, so alpha
     * set by one use carries over to the other.
     */
    public final LottieDrawable iconDrawable = new LottieDrawable();

    /**
     * Set by the demo_bare tag token; suppresses the gradient backdrop and the clock text.
     */
    public boolean bareMode;
    /**
     * Fractions of the view height from the demo_inset token, used as given with no clamping; for
     * example 0.1 and 0.1 leave 80% of the height for the scene.
     */
    public float insetTop;
    public float insetBottom;
    /**
     * Gates icon-driven invalidation; onDetachedFromWindow clears it and stops the icon.
     */
    public boolean animating;

    public ChargingCallback chargeState;
    public LottieTask<LottieComposition> pendingLoad;
    public Path curvePath;
    private final RectF curveBounds = new RectF();
    /**
     * Negative until the first onDraw, which stamps the uptime so the loop starts at t = 0 on the
     * first frame.
     */
    public long startTimeMs = -1L;

    // ----------------------------------------------------------------
    // 构造 / 生命周期
    // ----------------------------------------------------------------

    public CookChargingFeatureDemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface bold;
        Typeface medium;
        try {
            // getFont throws a RuntimeException subclass when the font cannot be loaded, so both
            // faces fall back to the platform defaults together.
            bold = ResourcesCompat.getFont(context, R.font.ios_bold);
            medium = ResourcesCompat.getFont(context, R.font.ios_medium);
        } catch (RuntimeException error) {
            bold = Typeface.DEFAULT_BOLD;
            medium = Typeface.DEFAULT;
        }
        boldFont = bold;
        mediumFont = medium;

        iconDrawable.setCallback(this);

        // The View constructor has already applied android:tag from attrs, so the tag is readable
        // here; a missing or non-string tag yields one empty token and nothing is set.
        Object tagObject = getTag();
        String tagText = tagObject instanceof String ? (String) tagObject : "";
        String[] tokens = tagText.split(";");
        for (String rawToken : tokens) {
            String token = rawToken.trim();
            if (token.equals("demo_bare")) {
                bareMode = true;
            } else if (token.startsWith("demo_inset:")) {
                // 11 is the length of "demo_inset:"; a single value sets only the top inset and
                // leaves the bottom at 0.
                String[] parts = token.substring(11).split(",");
                try {
                    insetTop = Float.parseFloat(parts[0].trim());
                    insetBottom = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : 0f;
                } catch (NumberFormatException ignored) {
                    // Any unparsable value, including an empty one, resets both insets rather than
                    // keeping one half.
                    insetTop = 0f;
                    insetBottom = 0f;
                }
            }
        }
        iconDrawable.setRepeatCount(ValueAnimator.INFINITE);
        setContentDescription("超级岛充电演示");
    }

    // ----------------------------------------------------------------
    // 动画驱动
    // ----------------------------------------------------------------

    @Override
    public final long getTimeMillis() {
        // Returns the loop length, 12.5 s giving 12500, not the current time.
        return Math.round(CHARGE_LOOP_SECONDS * 1000f);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reads the stored style index (2 when none is saved) and normalises it before looking up
        // the model whose asset, colour, icon scale and offsets onDraw uses.
        int styleIndex = ChargingAnimations.normalizeModelId(
                getContext().getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        .getInt("key_charging_connect_popup_notch_number", 2));
        chargeState = ChargingAnimations.getModel(styleIndex);
        try {
            // Loads the style's Lottie asset asynchronously; if the call throws, pendingLoad stays
            // null and onDraw keeps drawing the coloured-dot fallback because the icon has no
            // composition.
            LottieTask<LottieComposition> task = LottieCompositionFactory.fromAsset(getContext(), chargeState.asset);
            pendingLoad = task;
            task.addListener(new CompositionListener(0, this, chargeState));
        } catch (RuntimeException error) {
            pendingLoad = null;
        }
        // Removing first ensures that repeated attach or visibility events leave only one pending
        // post of the task.
        removeCallbacks(refreshTask);
        post(refreshTask);
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            removeCallbacks(refreshTask);
            post(refreshTask);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        if (animating) {
            animating = false;
            iconDrawable.stop();
        }
        removeCallbacks(refreshTask);
        if (pendingLoad != null) {
            pendingLoad = null;
        }
        // Drops the loaded animation so a later attach starts with no composition until the new
        // load delivers one.
        iconDrawable.clearComposition();
        super.onDetachedFromWindow();
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable what, long when) {
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable what) {
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        // Icon frames trigger a redraw only while animating is true; other drawables go through
        // the normal View handling.
        if (drawable == iconDrawable) {
            if (animating) {
                invalidate();
            }
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    public final boolean verifyDrawable(Drawable drawable) {
        // Lets the View accept invalidation from the icon, which is not a background or foreground
        // drawable.
        return drawable == iconDrawable || super.verifyDrawable(drawable);
    }

    // ----------------------------------------------------------------
    // 绘制 (onDraw 是入口)
    // ----------------------------------------------------------------

    @Override
    public final void onDraw(Canvas canvas) {
        if (startTimeMs < 0L) {
            startTimeMs = SystemClock.uptimeMillis();
        }
        // Time since the first frame, wrapped to the loop; for example, 13.0 s elapsed gives t =
        // 0.5.
        float t = ((float) (SystemClock.uptimeMillis() - startTimeMs) / 1000f) % CHARGE_LOOP_SECONDS;
        float top = getHeight() * insetTop;
        float available = getHeight() * (1f - insetTop - insetBottom);
        // For a 640x360 view with insets 0.1/0.1, available = 288, scale = min(2, 1.6) = 1.6, and
        // the scene is shifted right by (640 - 512) / 2 = 64.
        float scale = Math.min(getWidth() / CHARGE_WIDTH, available / CHARGE_HEIGHT);

        Paint paint = fillPaint;
        if (!bareMode) {
            // The gradient spans the full view height, outside the scaled design space.
            paint.setShader(new LinearGradient(0f, 0f, 0f, getHeight(),
                    0xFF2A2D35, 0xFF111216, Shader.TileMode.CLAMP));
            canvas.drawRect(0f, 0f, getWidth(), getHeight(), paint);
            paint.setShader(null);
        }

        int saveCount = canvas.save();
        canvas.translate((getWidth() - CHARGE_WIDTH * scale) / 2f, top);
        canvas.scale(scale, scale);

        ChargingCallback state = chargeState;
        // Bright green is used as the accent until a charging style has been chosen.
        int accent = state == null ? 0xFF00FF00 : state.color;
        Paint tp = textPaint;
        tp.setTypeface(mediumFont);
        tp.setTextSize(11f);
        tp.setColor(0x99FFFFFF);
        tp.setTextAlign(Paint.Align.LEFT);
        if (!bareMode) {
            canvas.drawText("9:41", 22f, 26f, tp);
        }

        float contentWidth;
        float contentHeight;
        // Island size timeline: compact 92x28, grows to 210x36, expands to 260x156, shrinks back
        // through 210x36 to 128x32, then returns to 92x28. In the final branch progress clamps to
        // 1 for t from 12.4 to 12.5, so the island matches its t = 0 size when the loop wraps.
        if (t < 0.8f) {
            contentWidth = 92f;
            contentHeight = 28f;
        } else if (t < 1.35f) {
            // easeOutBack overshoots, so the width briefly passes 210 during the growth before
            // settling.
            float expand = easeOutBack(progress(t, 0.8f, 1.35f));
            contentWidth = lerp(expand, 92f, 210f);
            contentHeight = lerp(expand, 28f, 36f);
        } else if (t < 7.9f) {
            contentWidth = 210f;
            contentHeight = 36f;
        } else if (t < 8.5f) {
            float expand = easeOutBack(progress(t, 7.9f, 8.5f));
            contentWidth = lerp(expand, 210f, 260f);
            contentHeight = lerp(expand, 36f, 156f);
        } else if (t < 10.3f) {
            contentWidth = 260f;
            contentHeight = 156f;
        } else if (t < 10.8f) {
            float expand = smoothStep(progress(t, 10.3f, 10.8f));
            contentWidth = lerp(expand, 260f, 210f);
            contentHeight = lerp(expand, 156f, 36f);
        } else if (t < 11.2f) {
            float expand = smoothStep(progress(t, 10.8f, 11.2f));
            contentWidth = lerp(expand, 210f, 128f);
            contentHeight = lerp(expand, 36f, 32f);
        } else if (t < 11.9f) {
            contentWidth = 128f;
            contentHeight = 32f;
        } else {
            float expand = smoothStep(progress(t, 11.9f, 12.4f));
            contentWidth = lerp(expand, 128f, 92f);
            contentHeight = lerp(expand, 32f, 28f);
        }

        // Centres the island horizontally in the 320-wide design space, 10 units below the top.
        float left = (320f - contentWidth) / 2f;
        RectF rect = bounds;
        rect.set(left, 10f, left + contentWidth, 10f + contentHeight);
        // Short islands become full pills (36 high gives radius 18), while the 156-high card is
        // capped at corner radius 30.
        float radius = Math.min(contentHeight / 2f, 30f);

        paint.setColor(0xFF000000);
        canvas.drawRoundRect(rect, radius, radius, paint);

        int clipSave = canvas.save();
        Path clip = clipPath;
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Everything drawn until clipSave is restored is confined to the island's rounded shape,
        // so contents that overflow during resizing are cut off.
        canvas.clipPath(clip);

        // 按时间段绘制岛内内容
        if (t >= 1.0f && t < 7.9f) {
            // Contents fade in from 1.0 to 1.35 s; at t = 1.2 the alpha is round(255 × 0.2 / 0.35)
            // = 146. They fade out from 7.75 to 7.9 s, just before the expansion.
            int contentAlpha = windowAlpha(t, 1.0f, 1.35f, 7.75f, 7.9f);
            drawIcon(canvas, rect.left, rect.top, rect.height(), contentAlpha);
            String label;
            float labelScale = 1f;
            if (t < 3.5f) {
                // Counts the percentage from 84 up to 87 between 1.4 and 3.3 s, then holds it
                // until 3.5 s.
                label = ResourceUtils.appendIntAndString(new StringBuilder(),
                        Math.round(lerp(smoothStep(progress(t, 1.4f, 3.3f)), 84f, 87f)), "%");
            } else if (t < 4.6f) {
                label = "27W";
                // Each stat label has its own fade window whose 0–255 result becomes a 0–1 factor
                // multiplied into contentAlpha.
                labelScale = windowAlpha(t, 3.5f, 3.7f, 4.4f, 4.6f) / 255f;
            } else if (t < 5.7f) {
                label = "33\u2103";
                labelScale = windowAlpha(t, 4.6f, 4.8f, 5.5f, 5.7f) / 255f;
            } else if (t < 6.8f) {
                label = "4.33V";
                labelScale = windowAlpha(t, 5.7f, 5.9f, 6.6f, 6.8f) / 255f;
            } else {
                label = "87%";
                // A fade-out at 99 s lies beyond the 12.5 s loop, so "87%" stays fully visible
                // until the section's own fade ends.
                labelScale = windowAlpha(t, 6.8f, 7.0f, 99f, 99f) / 255f;
            }
            tp.setTypeface(boldFont);
            tp.setTextSize(16f);
            tp.setTextAlign(Paint.Align.RIGHT);
            tp.setColor(withAlpha(accent, Math.round(contentAlpha * labelScale)));
            canvas.drawText(label, rect.right - 16f, rect.centerY() + 6f, tp);
        } else if (t >= 8.2f && t < 10.5f) {
            // Expanded-card contents fade in from 8.2 to 8.6 s, while the island is still growing
            // until 8.5 s, and fade out from 10.2 to 10.45 s as the card starts shrinking.
            int contentAlpha = windowAlpha(t, 8.2f, 8.6f, 10.2f, 10.45f);
            drawIcon(canvas, rect.left, rect.top, 70f, contentAlpha);

            tp.setTypeface(boldFont);
            tp.setTextSize(30f);
            tp.setTextAlign(Paint.Align.RIGHT);
            tp.setColor(withAlpha(0xFFFFFFFF, contentAlpha));
            canvas.drawText("87%", rect.right - 16f, rect.top + 40f, tp);
            tp.setTypeface(mediumFont);
            tp.setTextSize(9f);
            tp.setColor(withAlpha(0xB3FFFFFF, contentAlpha));
            canvas.drawText("快充中 · 有线 · 25 分钟充满",
                    rect.right - 16f, rect.top + 56f, tp);

            float barLeft = rect.left + 16f;
            float barRight = rect.right - 16f;
            float barTop = rect.top + 68f;
            paint.setColor(withAlpha(0x26FFFFFF, contentAlpha));
            canvas.drawRoundRect(barLeft, barTop, barRight, barTop + 4f, 2f, 2f, paint);
            paint.setColor(withAlpha(accent, contentAlpha));
            // The filled bar is fixed at 87% of the track width, matching the label.
            float progressWidth = (barRight - barLeft) * 0.87f;
            canvas.drawRoundRect(barLeft, barTop, barLeft + progressWidth,
                    barTop + 4f, 2f, 2f, paint);

            float chartTop = barTop + 12f;
            float chartBottom = rect.bottom - 34f;
            // The curve is rebuilt whenever the island rect changes and reused otherwise. Values
            // are percentages, with 100 at chartTop and 0 at chartBottom.
            if (curvePath == null || !curveBounds.equals(rect)) {
                curveBounds.set(rect);
                // Nine samples spaced evenly across the bar width; with a 260-wide card, the
                // 228-unit span gives steps of 28.5. The last value, 87, sits at 87% of the chart
                // height above chartBottom.
                float[] values = {62f, 58f, 49f, 41f, 35f, 52f, 70f, 84f, 87f};
                float[] xs = new float[values.length];
                float[] ys = new float[values.length];
                for (int i = 0; i < values.length; i++) {
                    xs[i] = barLeft + i * (barRight - barLeft) / (values.length - 1f);
                    ys[i] = chartBottom - (chartBottom - chartTop) * values[i] / 100f;
                }
                curvePath = TrendChartView.buildSmoothPath(xs, ys);
            }

            // The curve is revealed from its start between 8.6 and 9.8 s by extracting a growing
            // prefix of its measured length.
            float sweep = smoothStep(progress(t, 8.6f, 9.8f));
            PathMeasure measure = new PathMeasure(curvePath, false);
            Path segment = new Path();
            measure.getSegment(0f, measure.getLength() * sweep, segment, true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(withAlpha(accent, contentAlpha));
            canvas.drawPath(segment, paint);
            // Restores fill style so the stat cells and later shapes are filled, not outlined.
            paint.setStyle(Paint.Style.FILL);

            String[][] stats = {{"27W", "功率"}, {"4.33V", "电压"}, {"33\u2103", "温度"}, {"+23%", "本次已充"}};
            // Four columns separated by three 3-unit gaps; 228 wide gives (228 - 9) / 4 = 54.75
            // per column.
            float columnWidth = (barRight - barLeft - 9f) / 4f;
            for (int i = 0; i < 4; i++) {
                float cellLeft = barLeft + i * (columnWidth + 3f);
                float cellTop = rect.bottom - 28f;
                // The cell tint keeps the accent RGB with alpha 0x30, and withAlpha then scales it
                // by the card's fade.
                paint.setColor(withAlpha((accent & 0xFFFFFF) | 0x30000000, contentAlpha));
                canvas.drawRoundRect(cellLeft, cellTop, cellLeft + columnWidth, cellTop + 22f, 7f, 7f, paint);
                tp.setTextAlign(Paint.Align.CENTER);
                tp.setTypeface(boldFont);
                tp.setTextSize(9f);
                tp.setColor(withAlpha(0xFFFFFFFF, contentAlpha));
                canvas.drawText(stats[i][0], cellLeft + columnWidth / 2f, cellTop + 10f, tp);
                tp.setTypeface(mediumFont);
                tp.setTextSize(6.5f);
                tp.setColor(withAlpha(0x99FFFFFF, contentAlpha));
                canvas.drawText(stats[i][1], cellLeft + columnWidth / 2f, cellTop + 18f, tp);
            }
        } else if (t >= 10.6f && t < 12.0f) {
            // The alpha window starts at 10.9 s although the section starts at 10.6 s, so nothing
            // shows while the card is still collapsing.
            int contentAlpha = windowAlpha(t, 10.9f, 11.2f, 11.8f, 12.0f);
            float size = rect.height();
            paint.setColor(withAlpha(0xFFE86A8C, contentAlpha));
            canvas.drawRoundRect(rect.left + 6f, rect.top + 5f, rect.left + size - 5f, rect.bottom - 5f, 5f, 5f, paint);
            // The bar phase uses raw uptime rather than t, so the bars keep moving independently
            // of the loop position.
            float phase = SystemClock.uptimeMillis() / 160f;
            paint.setColor(withAlpha(0xFFE86A8C, contentAlpha));
            for (int i = 0; i < 4; i++) {
                // Each bar's half-height swings between 4 and 11, offset by 1.3 radians per bar so
                // the four bars do not move in step.
                float barHeight = 4f + 7f * (float) Math.abs(Math.sin(phase + i * 1.3f));
                float barX = rect.right - 34f + i * 6f;
                canvas.drawRoundRect(barX, rect.centerY() - barHeight, barX + 3f,
                        rect.centerY() + barHeight, 1.5f, 1.5f, paint);
            }
        }

        // Drops the island clip so the flash and side circles can extend past the island.
        canvas.restoreToCount(clipSave);

        // 展开前的闪光 (7.55 - 8.0s)
        if (t >= 7.55f && t < 8.0f) {
            float flash = progress(t, 7.55f, 8.0f);
            // The flash fades from alpha 140 to 0 while its radius grows from 6 to 22.
            paint.setColor(Color.argb(Math.round((1f - flash) * 140f), 255, 255, 255));
            canvas.drawCircle(rect.centerX() + 40f, rect.centerY(), 6f + 16f * flash, paint);
        }

        // 两侧圆形弹出动画 (10.8 - 12.4s)
        if (t >= 10.8f && t < 12.4f) {
            float pop;
            if (t < 11.2f) {
                // The circles pop out with overshoot from 10.85 s, hold at full size from 11.2 to
                // 11.9 s, and shrink back by 12.3 s.
                pop = easeOutBack(progress(t, 10.85f, 11.25f));
            } else if (t < 11.9f) {
                pop = 1f;
            } else {
                pop = 1f - smoothStep(progress(t, 11.9f, 12.3f));
            }
            // pop can be exactly 0 at the start and end of the window, so circles with zero radius
            // are skipped.
            if (pop > 0f) {
                float popRadius = 15f * pop;
                float centerY = rect.centerY();
                float offset = EnumNames.scaleValue(1f, pop, 10f, (rect.width() / 2f + 8f + popRadius) * pop);
                // The two circles are placed symmetrically about the design-space centre x = 160.
                float centerX1 = 160f - offset;
                float centerX2 = 160f + offset;
                paint.setColor(0xFF000000);
                canvas.drawCircle(centerX1, centerY, popRadius, paint);
                canvas.drawCircle(centerX2, centerY, popRadius, paint);
                paint.setColor(0xFF34C759);
                canvas.drawCircle(centerX1, centerY, popRadius * 0.55f, paint);

                int popClipSave = canvas.save();
                clip.reset();
                clip.addCircle(centerX2, centerY, popRadius * 0.78f, Path.Direction.CW);
                canvas.clipPath(clip);
                if (state != null) {
                    // The icon is sized from the circle radius and the style's iconScale; with no
                    // composition loaded yet, a dot in the style colour is drawn instead.
                    float animRadius = popRadius * 1.56f * state.iconScale;
                    LottieDrawable icon = iconDrawable;
                    if (icon.getComposition() == null) {
                        paint.setColor(state.color);
                        canvas.drawCircle(centerX2, centerY, animRadius / 5f, paint);
                    } else {
                        float intrinsicW = icon.getIntrinsicWidth();
                        float intrinsicH = icon.getIntrinsicHeight();
                        int iocSave = canvas.save();
                        float iconFitScale = animRadius / intrinsicH;
                        canvas.translate(centerX2, centerY);
                        canvas.scale(iconFitScale, iconFitScale);
                        // Shifts the icon by the style's offsets, taken as fractions of 200 and
                        // 110 of its intrinsic width and height, so its chosen point lands on the
                        // circle centre.
                        canvas.translate(
                                -state.offsetX / 200f * intrinsicW,
                                -state.offsetY / 110f * intrinsicH);
                        icon.setBounds(0, 0, (int) intrinsicW, (int) intrinsicH);
                        // Resets the full alpha because drawIcon earlier in the loop may have left
                        // a faded alpha on the same drawable.
                        icon.setAlpha(255);
                        icon.draw(canvas);
                        canvas.restoreToCount(iocSave);
                    }
                }
                canvas.restoreToCount(popClipSave);

                // 电量弧线 (87%)
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(pop * 2.4f);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(withAlpha(accent, 70));
                RectF circle = new RectF(centerX2 - popRadius + 2f, centerY - popRadius + 2f,
                        centerX2 + popRadius - 2f, centerY + popRadius - 2f);
                canvas.drawOval(circle, paint);
                paint.setColor(accent);
                // A 313.2-degree sweep is 87% of a full turn, starting at the top (-90°).
                canvas.drawArc(circle, -90f, 313.2f, false, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }

        canvas.restoreToCount(saveCount);
    }

    // ----------------------------------------------------------------
    // 工具
    // ----------------------------------------------------------------

    public final void drawIcon(Canvas canvas, float left, float top, float size, int contentAlpha) {
        // Draws the icon with its top-left at (left, top), scaled so its height equals size and
        // its width scales in proportion.
        LottieDrawable drawable = iconDrawable;
        if (drawable.getComposition() == null || contentAlpha <= 0) {
            return;
        }
        float baseWidth = drawable.getIntrinsicWidth();
        float baseHeight = drawable.getIntrinsicHeight();
        // Guards the division by baseHeight when the composition reports no size.
        if (baseWidth <= 0f || baseHeight <= 0f) {
            return;
        }
        int saveCount = canvas.save();
        canvas.translate(left, top);
        float fitScale = size / baseHeight;
        canvas.scale(fitScale, fitScale);
        drawable.setBounds(0, 0, (int) baseWidth, (int) baseHeight);
        drawable.setAlpha(contentAlpha);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Loop length in seconds; the timeline in onDraw is laid out within 0–12.5 s.
     */
    private static final float CHARGE_LOOP_SECONDS = 12.5f;
    /**
     * Design-space dimensions that onDraw scales to fit the view.
     */
    private static final float CHARGE_WIDTH = 320f;
    private static final float CHARGE_HEIGHT = 180f;

    /**
     * Returns 0 outside the window, ramps up between fadeInStart and fadeInEnd, ramps down between
     * fadeOutStart and fadeOutEnd, and returns 255 in between; at exactly fadeOutEnd the ramp
     * gives 0.
     */
    public static int windowAlpha(float t, float fadeInStart, float fadeInEnd,
            float fadeOutStart, float fadeOutEnd) {
        if (t < fadeInStart || t > fadeOutEnd) {
            return 0;
        }
        if (t < fadeInEnd) {
            return Math.round(255f * progress(t, fadeInStart, fadeInEnd));
        }
        if (t > fadeOutStart) {
            return Math.round(255f * (1f - progress(t, fadeOutStart, fadeOutEnd)));
        }
        return 255;
    }

    public static float smoothStep(float value) {
        return StringFormatter.smoothCurve(value, 2f, 3f, value * value);
    }

    public static float lerp(float value, float from, float to) {
        return EnumNames.scaleValue(to, from, value, from);
    }

    public static float progress(float value, float from, float to) {
        // Clamped to [0, 1] so the easing and interpolation callers never see values beyond the
        // ends of a segment.
        return Math.max(0f, Math.min(1f, (value - from) / (to - from)));
    }

    public static float easeOutBack(float value) {
        float shifted = value - 1f;
        // Gives 0 at 0 and 1 at 1, but overshoots in between; at 0.5 it gives 0.35 + 0.7 = 1.05.
        return 1.4f * shifted * shifted + (2.4f * shifted * shifted * shifted + 1f);
    }

    public static int withAlpha(int color, int alpha) {
        int clamped = Math.max(0, Math.min(255, alpha));
        // Scales the colour's own alpha instead of replacing it; for 0xB3FFFFFF with alpha 128,
        // round(128 × 179 / 255) = 90 gives 0x5AFFFFFF.
        return (Math.round(clamped * (color >>> 24) / 255f) << 24) | (color & 0xFFFFFF);
    }
}
