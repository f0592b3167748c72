/*
 * Drives an expand and collapse animation anchored on one side of a width by height rectangle,
 * keeping every output in a public field that is read after each update. A caller sets currentTime
 * and calls startTransition, which snapshots the current outputs, recomputes the anchor layout and
 * enters phase 1. updateAnimation is then called as time advances, and phase 1 settles into phase
 * 2 once 1.45 time units have passed. Nothing here sets phase 3, but when it is set,
 * updateAnimation eases the shape to zero and returns to phase 0.
 */
package app.notch;

public final class ExpandAnimator {
    public static final float[] PALETTE = {1.0f, 0.36f, 0.7f, 1.0f, 0.34f, 0.52f, 0.3f, 0.55f, 1.0f, 0.25f, 0.88f, 1.0f, 0.16f, 0.62f, 1.0f, 1.0f, 0.76f, 0.16f, 1.0f, 0.6f, 0.22f, 1.0f, 0.4f, 0.32f};
    public static final float[] GLOW_COLORS = {0.927f, 0.06f, 0.5f, 0.359f, 0.07f, 0.85f, 0.203f, 0.06f, 0.95f, 0.057f, 0.045f, 0.8f, 0.53f, 0.06f, 1.0f, 0.742f, 0.045f, 0.85f, 0.922f, 0.055f, 1.0f, 0.282f, 0.06f, 1.0f};
    public static final float[] WOBBLE_OFFSETS = {0.016f, -0.011f, 0.012f, 0.009f, -0.018f, 0.013f, -0.007f, -0.014f};
    public static final float[] WOBBLE_SCALE = {0.06f, 0.08f, 0.07f, 0.05f, 0.07f, 0.06f, 0.09f, 0.05f};
    public static final float[] WOBBLE_TIMING = {0.31f, 0.23f, 0.29f, 0.41f, 0.27f, 0.36f, 0.19f, 0.33f};
    public float glowBoost;
    public float connectorCx;
    public float diamondHeightRatio;
    public float clampedOvershoot;
    public float morphT;
    public float appYOffsetRatio;
    public float cornerRadiusNorm;
    public float overshoot;
    public float elapsedBase;
    public float gradientStart;
    public float currentTime;
    public float startTime;
    public float scaleX;
    public float scaleY;
    public float shadowAlpha;
    public float tilt;
    public float offset;
    public float savedScaleX;
    public float savedScaleY;
    public float savedShadowAlpha;
    public float savedTilt;
    public float savedOffset;
    public float width = 1.0f;
    public float height = 1.0f;
    public final float[] insets = {44.0f, 44.0f, 44.0f, 44.0f};
    public String side = "right";
    public float cornerRatio = 0.24f;
    public final float[] anchorPoints = new float[3];
    public final float[] shadowParams = new float[4];
    public final float[] directionParams = new float[2];
    public float widthScale = 1.0f;
    public float scaleHint = 1.0f;
    public float springStiffness = 1.3f;
    // 0 = idle, 1 = expanding, 2 = expanded, 3 = collapsing
    public int phase = 0;
    public float widthMultiplierOut = 1.0f;
    public float alphaOut = 1.0f;
    public float savedAlpha = 1.0f;
    public float lastGlow = -100.0f;
    public float dampingRatio = 0.7f;
    public final float[] layoutPoints = new float[24];
    public final float[] transformMatrix = new float[16];

    /**
     * NaN maps to 0 instead of propagating into the outputs.
     */
    public static float clamp01(float value) {
        if (Float.isNaN(value)) {
            return 0.0f;
        }
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * Any other value, null included, becomes right.
     */
    public static String normalizeSide(String side) {
        if (!"left".equals(side) && !"top".equals(side) && !"bottom".equals(side)) {
            return "right";
        }
        return side;
    }

    /**
     * Input is clamped first, so NaN and values below 0 act like 0 and values above 1 act like 1.
     */
    public static float smoothStep(float value) {
        float clamped = clamp01(value);
        return StringFormatter.scaledDifference(clamped, 2.0f, 3.0f, clamped * clamped);
    }

    /**
     * A negative distance gives exactly 1. Otherwise the result is 1, plus glow decaying with
     * scale 0.4, plus a bump damping * r² * e^(2 - 2r), where r = distance / 0.17, which peaks at
     * r = 1. Example: distance 0.17, damping 0.7 and glow 0 give 1.7.
     */
    public static float decayCurve(float distance, float damping, float glow) {
        if (distance < 0.0f) {
            return 1.0f;
        }
        float ratio = distance / 0.17f;
        float tail = glow * (float) Math.exp(-distance / 0.4f) + 1.0f;
        return damping * ratio * ratio * (float) Math.exp(2.0f - ratio * 2.0f) + tail;
    }

    /**
     * Places the anchor on the chosen side and fills gradientStart, shadowParams, directionParams
     * and anchorPoints. Example: 400 by 800, insets 44, side right, cornerRatio 0.24 give edge3 ≈
     * 2324.5, span 800, pos 192, anchor (400, 192) and gradientStart ≈ 529.1 / 2324.5 ≈ 0.228.
     */
    public final void recomputeLayout() {
        String side = this.side;
        float cornerRatio = this.cornerRatio;
        float[] insets = this.insets;
        float inset0 = insets[0];
        float inset1 = insets[1];
        float inset2 = insets[2];
        float inset3 = insets[3];
        float width = this.width;
        float height = this.height;
        float pi = (float) Math.PI;
        // Cumulative perimeter lengths up to the end of each rounded corner
        float edge0 = width - inset0 - inset1 + inset1 * pi * 0.5f;
        float edge1 = height - inset1 - inset2 + edge0 + inset2 * pi * 0.5f;
        float edge2 = width - inset2 - inset3 + edge1 + pi * inset3 * 0.5f;
        float edge3 = height - inset3 - inset0 + edge2 + inset0 * pi * 0.5f;
        boolean onHorizontalEdge = "top".equals(side) || "bottom".equals(side);
        boolean onRight = "right".equals(side);
        float span = onHorizontalEdge ? this.width : this.height;
        float startInset;
        if (onRight) {
            startInset = inset1;
        } else if ("bottom".equals(side)) {
            startInset = inset3;
        } else {
            startInset = inset0;
        }
        float endInset;
        if (!onRight) {
            if ("left".equals(side)) {
                endInset = inset3;
            } else if (!"bottom".equals(side)) {
                endInset = inset1;
            } else {
                endInset = inset2;
            }
        } else {
            endInset = inset2;
        }
        float max = Math.max(0.0f, span - startInset - endInset);
        // Only the right side reserves a gap, of up to 60 or 30% of the free span. The margin is
        // 5% of that span, capped at 1.
        float yFrac = onRight ? Math.min(60.0f, max * 0.3f) : 0.0f;
        float margin = Math.min(1.0f, 0.05f * max);
        float halfGap = 0.5f * yFrac;
        // Keeps the position clear of both end insets plus gap and margin. In the example the
        // allowed range is 75 to 725, so 0.24 * 800 = 192 is kept.
        float pos = Math.max(startInset + halfGap + margin, Math.min(span - endInset - halfGap - margin, clamp01(cornerRatio) * span));
        float x = onHorizontalEdge ? pos : onRight ? this.width : 0.0f;
        float y = onHorizontalEdge ? "top".equals(side) ? 0.0f : this.height : pos;
        // Distance along the perimeter to the anchor: top runs left to right from inset0, right
        // runs downward, bottom runs right to left and left runs upward. Dividing by the full
        // perimeter below gives gradientStart in 0 to 1.
        float distAlong = onRight ? edge0 + pos - inset1
                : "top".equals(side) ? pos - inset0
                : "bottom".equals(side) ? edge1 + this.width - inset2 - pos
                : edge2 + this.height - inset3 - pos;
        float gradientStart = distAlong / edge3;
        float ratio = pos / span;
        float[] layout = {x, y, gradientStart, ratio};
        float anchorX = layout[0];
        float anchorY = layout[1];
        this.gradientStart = layout[2];
        float axis = !"top".equals(this.side) && !"bottom".equals(this.side) ? this.height : this.width;
        float[] shadow = this.shadowParams;
        shadow[0] = anchorX;
        shadow[1] = anchorY;
        // shadow[3] is 1.06% of the shorter side and shadow[2] is 7% of the length along the side;
        // in the example these are 4.24 and 56.
        shadow[3] = Math.min(this.width, this.height) * 0.0106f;
        shadow[2] = axis * 0.07f;
        // Direction points inward from the side: right gives (-1, 0), left (1, 0), top (0, 1) and
        // bottom (0, -1).
        float dirX = "right".equals(this.side) ? -1.0f : "left".equals(this.side) ? 1.0f : 0.0f;
        float[] directionParams = this.directionParams;
        directionParams[0] = dirX;
        directionParams[1] = "top".equals(this.side) ? 1.0f : "bottom".equals(this.side) ? -1.0f : 0.0f;
        float[] anchor = this.anchorPoints;
        anchor[0] = anchorX;
        anchor[1] = anchorY;
        float anchorXSq = anchorX * anchorX;
        float anchorYSq = anchorY * anchorY;
        float toTopLeft = (float) Math.sqrt(anchorYSq + anchorXSq);
        float fromRight = this.width - anchorX;
        float maxDist = Math.max(toTopLeft, (float) Math.sqrt(fromRight * fromRight + anchorYSq));
        float fromBottom = this.height - anchorY;
        float toBottomLeft = (float) Math.sqrt(fromBottom * fromBottom + anchorXSq);
        float farX = this.width - anchorX;
        float farY = this.height - anchorY;
        // Inverse of the distance to the farthest corner
        anchor[2] = 1.0f / Math.max(1.0f, Math.max(maxDist, Math.max(toBottomLeft, (float) Math.sqrt(farY * farY + farX * farX))));
    }

    /**
     * Advances the outputs from currentTime - startTime. Phase 0 changes nothing, and phase 2 pins
     * the final expanded values on every call.
     */
    public final void updateAnimation() {
        float t = this.currentTime - this.startTime;
        int phase = this.phase;
        if (phase == 1) {
            float savedScaleX = this.savedScaleX;
            // Phase 1 eases each output from its snapshot toward its expanded value over its own
            // window: scaleX over 0.06, scaleY over 0.17, alpha over 1.45, and tilt to 1.15 over
            // 0.4 after a 0.02 delay.
            this.scaleX = smoothStep(t / 0.06f) * (1.0f - savedScaleX) + savedScaleX;
            float savedScaleY = this.savedScaleY;
            this.scaleY = smoothStep(t / 0.17f) * (1.0f - savedScaleY) + savedScaleY;
            float progress = clamp01((t - 0.02f) / 0.4f);
            float savedTilt = this.savedTilt;
            float tilt = this.tilt = (1.0f - (float) Math.pow(1.0f - progress, 1.25)) * (1.15f - savedTilt) + savedTilt;
            // offset ramps at 4.8 per unit from 0.06 at t = 0.105, reaching 0.516 at t = 0.2. It
            // is capped by tilt + 0.02 and by 2, and never falls below its snapshot.
            this.offset = Math.min(2.0f, Math.max(this.savedOffset, Math.min(tilt + 0.02f, (t - 0.105f) * 4.8f + 0.06f)));
            float savedAlpha = this.savedAlpha;
            this.alphaOut = smoothStep(t / 1.45f) * (1.0f - savedAlpha) + savedAlpha;
            float multiplier = this.widthMultiplierOut;
            // The shadow pulse rises over 0.2, decays with scale 0.35 after 0.21 and fades out
            // between 1.05 and 1.45. widthMultiplierOut scales the pulse, and it replaces the
            // fading snapshot shadow whenever it is larger.
            float decay = smoothStep(t / 0.2f) * multiplier * (float) Math.exp(-Math.max(0.0f, t - 0.21f) / 0.35f);
            float pulse = (1.0f - smoothStep((t - 1.05f) / 0.4000001f)) * decay;
            float savedShadowAlpha = this.savedShadowAlpha;
            this.shadowAlpha = Math.max((1.0f - smoothStep(t / 0.25f)) * savedShadowAlpha, pulse);
            // At 1.45 the outputs snap to the phase 2 values so later calls hold them.
            if (t >= 1.45f) {
                this.shadowAlpha = 0.0f;
                this.tilt = 1.15f;
                this.offset = 2.0f;
                this.phase = 2;
                return;
            }
        } else if (phase == 3) {
            // Collapse runs over 0.22: scaleX shrinks from its snapshot while scaleY and tilt hold
            // theirs. Once the eased value reaches 1, every output is zeroed and the animator is
            // idle.
            float u3 = smoothStep(t / 0.22f);
            this.scaleX = (1.0f - u3) * this.savedScaleX;
            this.scaleY = this.savedScaleY;
            this.alphaOut = StringFormatter.scaledDifference(u3, 0.1f, 1.0f, this.savedAlpha);
            float savedShadowAlpha = this.savedShadowAlpha;
            this.shadowAlpha = (1.0f - smoothStep(t / 0.2f)) * savedShadowAlpha;
            this.tilt = this.savedTilt;
            if (u3 >= 1.0f) {
                this.scaleX = 0.0f;
                this.scaleY = 0.0f;
                this.shadowAlpha = 0.0f;
                this.tilt = 0.0f;
                this.offset = 0.0f;
                this.phase = 0;
                return;
            }
        } else if (phase == 2) {
            this.scaleX = 1.0f;
            this.scaleY = 1.0f;
            this.alphaOut = 1.0f;
            this.shadowAlpha = 0.0f;
            this.tilt = 1.15f;
            this.offset = 2.0f;
        }
    }

    public final void startTransition(boolean popAnim) {
        // Updating first makes the snapshot match the current time, so an interrupted expand or
        // collapse resumes from where it stands.
        updateAnimation();
        // popAnim restarts from nothing: zero snapshots, alpha 0.7 and no glow.
        this.savedScaleX = popAnim ? 0.0f : this.scaleX;
        this.savedScaleY = popAnim ? 0.0f : this.scaleY;
        this.savedShadowAlpha = popAnim ? 0.0f : this.shadowAlpha;
        this.savedTilt = popAnim ? 0.0f : this.tilt;
        this.savedOffset = popAnim ? 0.0f : this.offset;
        // Uses the damping and glow of the previous transition, so it must run before they are
        // overwritten below. lastGlow starts at -100, so the first call sees a huge distance and
        // glowBoost comes out about 0. Two plain starts 0.17 apart with damping 0.7 and no glow
        // give glowBoost 0.7.
        float decayed = decayCurve(this.currentTime - this.lastGlow, this.dampingRatio, this.glowBoost);
        this.savedAlpha = popAnim ? 0.7f : this.alphaOut;
        this.glowBoost = popAnim ? 0.0f : decayed - 1.0f;
        this.lastGlow = this.currentTime;
        float savedScaleX = this.savedScaleX;
        this.dampingRatio = StringFormatter.scaledDifference(savedScaleX, 0.6f, 1.0f, 0.9f);
        // A start from full width (savedScaleX 1) gives 0.25 and a start from zero width gives 1,
        // shrinking the shadow pulse when there is little left to grow.
        this.widthMultiplierOut = 1.0f - savedScaleX * 0.75f;
        if (popAnim) {
            this.scaleX = 0.0f;
            this.scaleY = 0.0f;
            this.shadowAlpha = 0.0f;
            this.tilt = 0.0f;
            this.offset = 0.0f;
        }
        // The layout is recomputed on every start, so changes to width, height, insets, side and
        // cornerRatio take effect here.
        recomputeLayout();
        this.startTime = this.currentTime;
        this.phase = 1;
    }
}
