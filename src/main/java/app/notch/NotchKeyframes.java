/*
 * Builds and plays a three-keyframe notch animation. computeLayout derives a pill-shaped start
 * frame, a pill-shaped end frame and a wider island middle frame from display, pill, island and
 * cutout measurements. It returns null when any input or the fitted icon scale is unusable.
 * frameAt turns elapsed milliseconds into one CircleGeometry by holding a keyframe or easing
 * between two of them. The 300 ms and 3805 ms marks it uses match those in TimeWarp.
 */
package app.notch;

public final class NotchKeyframes {
    public final CircleGeometry start;
    public final CircleGeometry middle;
    public final CircleGeometry end;
    public final boolean dismissible;
    /**
     * When true, the frame alpha fades out during the middle-to-end transition and stays at 0
     * while the end frame is held.
     */
    public final boolean reversed;

    public NotchKeyframes(CircleGeometry start, CircleGeometry middle, CircleGeometry end, boolean dismissible, boolean reversed) {
        this.start = start;
        this.middle = middle;
        this.end = end;
        this.dismissible = dismissible;
        this.reversed = reversed;
    }

    /**
     * Every geometry field is interpolated linearly by alpha. The last two arguments are not
     * interpolated; they become the new frame's alpha and contentAlpha directly, as the field
     * order in scale shows.
     */
    public static CircleGeometry interpolate(CircleGeometry from, CircleGeometry to, float alpha, float widthScale, float heightScale) {
        return new CircleGeometry(
                AppHolder.lerp(from.centerX, to.centerX, alpha),
                AppHolder.lerp(from.centerY, to.centerY, alpha),
                AppHolder.lerp(from.width, to.width, alpha),
                AppHolder.lerp(from.height, to.height, alpha),
                AppHolder.lerp(from.textX, to.textX, alpha),
                AppHolder.lerp(from.textSize, to.textSize, alpha),
                AppHolder.lerp(from.iconX, to.iconX, alpha),
                AppHolder.lerp(from.iconY, to.iconY, alpha),
                AppHolder.lerp(from.moduleSize, to.moduleSize, alpha),
                widthScale,
                heightScale
        );
    }

    /**
     * Multiplies every position and size field by scale, and copies alpha and contentAlpha
     * unchanged.
     */
    public static CircleGeometry scale(CircleGeometry frame, float scale) {
        return new CircleGeometry(
                frame.centerX * scale,
                frame.centerY * scale,
                frame.width * scale,
                frame.height * scale,
                frame.textX * scale,
                frame.textSize * scale,
                frame.iconX * scale,
                frame.iconY * scale,
                frame.moduleSize * scale,
                frame.alpha,
                frame.contentAlpha
        );
    }

    /**
     * Copies the geometry and replaces only alpha and contentAlpha with the two given values.
     */
    public static CircleGeometry withSize(CircleGeometry frame, float widthScale, float heightScale) {
        return new CircleGeometry(
                frame.centerX,
                frame.centerY,
                frame.width,
                frame.height,
                frame.textX,
                frame.textSize,
                frame.iconX,
                frame.iconY,
                frame.moduleSize,
                widthScale,
                heightScale
        );
    }

    public final CircleGeometry frameAt(long elapsedMs) {
        CircleGeometry start = this.start;
        CircleGeometry middle = this.middle;

        // Phase 1, from 0 to 300 ms, eases from start toward middle, with contentAlpha held at 0.
        if (elapsedMs < 300L) {
            float alpha = elapsedMs < 300L ? AppHolder.easeInOut((float) elapsedMs / 300f) : 1f;
            return interpolate(start, middle, alpha, AppHolder.fadeAlpha(elapsedMs), 0f);
        }
        if (elapsedMs < 4405L) {
            // Phase 2 holds the middle frame. contentAlpha stays at 0 until 600 ms and rises
            // linearly to 1 at 3805 ms; for example, at 2202 ms it is (2202 - 600) / 3205 ≈ 0.5.
            return withSize(middle, AppHolder.fadeAlpha(elapsedMs), Math.max(0f, Math.min(1f, (elapsedMs - 600L) / 3205f)));
        }

        boolean dynamic = this.reversed;
        CircleGeometry end = this.end;
        if (elapsedMs < 4655L) {
            // Phase 3, from 4405 to 4655 ms, eases from middle toward end. With reversed set, the
            // frame alpha reaches 0 once the eased progress reaches 0.5.
            float alpha = AppHolder.easeInOut((float) (elapsedMs - 4405) / 250f);
            return interpolate(middle, end, alpha, dynamic ? Math.max(0f, Math.min(1f, 1f - alpha * 2f)) : 1f, 1f);
        }
        if (elapsedMs < 7655L) {
            return withSize(end, dynamic ? 0f : 1f, 1f);
        }

        // The final phase eases from end back to start. Progress is not clamped here, so beyond
        // 7905 ms easeInOut receives values above 1.
        float alpha = AppHolder.easeInOut((float) (elapsedMs - 7655) / 250f);
        return interpolate(end, start, alpha, AppHolder.fadeAlpha(elapsedMs), 1f);
    }

    public static NotchKeyframes computeLayout(float displayWidth, float pillCenterX, float pillCenterY, float pillWidth,
                                               float pillHeight, float islandCenterX, float islandCenterY,
                                               float maxIslandWidth, float widthLimit, float islandHeight,
                                               float density, float pillTextSize, float textSize, float pillSpacing,
                                               float islandSpacing, float cutoutStart, float cutoutEnd) {
        if (displayWidth <= 0f || pillWidth <= 0f || pillHeight <= 0f || density <= 0f
                || islandHeight <= 0f || maxIslandWidth <= 0f) {
            return null;
        }

        float accentThickness = density * 10f;
        float arrowSpacing = 8f * density;
        float iconSize = 24f * density;
        float doubleAccent = accentThickness * 2f;
        // The pill content scale is capped at 1 and shrinks to fit both width and height. For
        // example, density 3 with pillSpacing 0 needs 60 + 0 + 24 + 72 = 156 px, so a 78 px pill
        // gives 0.5 unless its height ratio against 96 px is smaller.
        float pillScale = Math.min(1f, Math.min(pillWidth / (doubleAccent + pillSpacing + arrowSpacing + iconSize),
                pillHeight / (32f * density)));
        float arrowInset = accentThickness * pillScale;
        float actualArrowWidth = iconSize * pillScale;

        float islandWidth = Math.min(Math.min(maxIslandWidth, displayWidth), widthLimit);
        float scaledWidth = islandWidth - doubleAccent - islandSpacing - arrowSpacing;
        if (scaledWidth <= 0f) {
            return null;
        }

        // The factor is the smaller of the height-based and width-based ratios, multiplied by
        // 0.88. For example, islandHeight 300 and scaledWidth 578 give min(1.893, 2.0) × 0.88 ≈
        // 1.666.
        float factor = Math.min(0.76f * islandHeight / 120.42934f, scaledWidth / 289f) * 0.88f;
        if (factor <= 0f) {
            return null;
        }

        float offset = textSize * 1.4f;
        float verticalPadding = 6f * density * 2f;
        float layoutHeight = Math.max(offset + verticalPadding, 154f * factor + verticalPadding);
        // top is computed from islandHeight, not layoutHeight, so the on-screen checks below test
        // the requested island box.
        float top = islandCenterY - islandHeight / 2f;
        float halfWidth = islandWidth / 2f;
        float right = islandCenterX + halfWidth;
        if (top < 0f) {
            return null;
        }
        float left = islandCenterX - halfWidth;
        if (left < 0f || right > displayWidth) {
            return null;
        }

        boolean hasCutout = cutoutEnd > cutoutStart;
        // The cutout edges become offsets from the island's left edge. Both anchors are -1 when
        // the cutout range is empty or inverted.
        float anchorLeft = hasCutout ? cutoutStart - left : -1f;
        float anchorRight = hasCutout ? cutoutEnd - left : -1f;

        IconFit fit;
        // A non-finite input, an island narrower than its height, or a non-positive height,
        // density or factor produces a non-fitting result without evaluating any residual.
        if (ContextHelper.isFiniteValue(islandWidth)
                && ContextHelper.isFiniteValue(layoutHeight)
                && ContextHelper.isFiniteValue(islandSpacing)
                && ContextHelper.isFiniteValue(offset)
                && ContextHelper.isFiniteValue(factor)
                && ContextHelper.isFiniteValue(density)
                && !(islandWidth < layoutHeight)
                && !(layoutHeight <= 0f) && !(density <= 0f) && !(factor <= 0f)) {
            if (layoutHeight / 2f - density <= offset / 2f) {
                fit = new IconFit(0f, 0f, false);
            } else if (ContextHelper.evaluateResidual(0f, islandWidth, layoutHeight, islandSpacing, offset, density, anchorLeft, anchorRight) < 0f) {
                fit = new IconFit(0f, 0f, false);
            } else {
                // Bisect for the largest icon scale whose residual stays non-negative.
                float mid = 0f;
                float upper = factor;
                // After the 32 halvings, mid only ever holds a scale whose residual was
                // non-negative, and upper one whose residual was negative.
                for (int i = 0; i < 32; i++) {
                    float candidate = (mid + upper) / 2f;
                    if (ContextHelper.evaluateResidual(candidate, islandWidth, layoutHeight, islandSpacing, offset, density, anchorLeft, anchorRight) < 0f) {
                        upper = candidate;
                    } else {
                        mid = candidate;
                    }
                }

                // The scale is capped at 85% of factor and re-evaluated. It fits only if its
                // residual is non-negative and the scaled module size reaches the 24 dp icon size.
                float clampedHeight = Math.min(mid, factor * 0.85f);
                float residual = ContextHelper.evaluateResidual(clampedHeight, islandWidth, layoutHeight, islandSpacing, offset, density, anchorLeft, anchorRight);
                float add = clampedHeight * 120.42934f;
                if (!(residual < 0f) && !(add < iconSize)) {
                    fit = new IconFit(clampedHeight, residual, true);
                } else {
                    fit = new IconFit(clampedHeight, residual, false);
                }
            }
        } else {
            fit = new IconFit(0f, 0f, false);
        }

        if (!fit.fits) {
            return null;
        }

        float finalHeight = fit.scale;
        float finalLift = fit.offset;
        float contentY = layoutHeight / 2f + top;
        float halfPill = pillWidth / 2f;
        // The text starts one scaled accent inside the pill's left edge. The icon centre sits that
        // same inset plus half the scaled icon width inside the right edge.
        float pillStartX = pillCenterX - halfPill + arrowInset;
        float pillText = pillTextSize * pillScale;
        float pillEndX = pillCenterX + halfPill - arrowInset - actualArrowWidth / 2f;

        CircleGeometry startFrame = new CircleGeometry(
                pillCenterX,
                pillCenterY,
                pillWidth,
                pillHeight,
                pillStartX,
                pillText,
                pillEndX,
                pillCenterY,
                actualArrowWidth,
                0f,
                0f
        );
        // The middle frame places text at the fitted offset from the island's left edge and the
        // icon at the same offset from its right edge, with the module sized by the fitted scale.
        CircleGeometry middleFrame = new CircleGeometry(
                islandCenterX,
                contentY,
                islandWidth,
                layoutHeight,
                left + finalLift,
                textSize,
                right - finalLift - finalHeight * 58.892f,
                contentY,
                finalHeight * 120.42934f,
                1f,
                1f
        );
        // Has the same geometry as the start frame and differs only in having alpha and
        // contentAlpha at 1 instead of 0.
        CircleGeometry endFrame = new CircleGeometry(
                pillCenterX,
                pillCenterY,
                pillWidth,
                pillHeight,
                pillStartX,
                pillText,
                pillEndX,
                pillCenterY,
                actualArrowWidth,
                1f,
                1f
        );

        // Both flags are false, so frameAt never applies the reversed fade to layouts built here.
        return new NotchKeyframes(startFrame, middleFrame, endFrame, false, false);
    }
}
