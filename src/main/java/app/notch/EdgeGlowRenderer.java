/*
 * Draws an animated glow along the edges of a GL surface, driven by an audio level.
 * onSurfaceCreated builds a program from a fixed full-screen vertex shader and fragmentSource, and
 * caches uniform locations. onSurfaceChanged records the pixel size and density, then applyParams
 * turns EdgeParams into glowState geometry in density-scaled units. Each onDrawFrame advances
 * glowState's clock, smooths the meter level, places eight blobs along the outline and computes
 * wash and flare curves. It then clears to transparent and draws one quad, whole or in four edge
 * strips.
 */
package app.notch;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for the edge glow. It either builds a program from the supplied
 * fragment shader or only clears the surface to transparent.
 */
public final class EdgeGlowRenderer implements GLSurfaceView.Renderer {

    public final GlowHost host;
    public final ExpandAnimator glowState;
    /**
     * Read at each surface creation; null or empty leaves program at 0, so frames only clear.
     */
    public String fragmentSource;
    public EdgeParams params;
    /**
     * Pixels per layout unit. It stays 1 until onSurfaceChanged sets it, and applyParams divides
     * the pixel size by it.
     */
    public float density = 1f;
    public FloatBuffer vertexBuffer;
    /**
     * Linked program handle; 0 when compile or link failed or no source was given.
     */
    public int program;
    /**
     * Zero means no frame has been drawn since the surface was created, so the next frame uses a
     * delta of 0.
     */
    public long lastFrameNanos;
    /**
     * Surface size in pixels, at least 1 once onSurfaceChanged has run. Before that it is 0, which
     * makes applyParams skip the geometry.
     */
    public int width;
    public int height;
    /**
     * Uniform locations, filled only when the program links. GL returns -1 for a name the shader
     * doesn't use, and uniform calls on -1 are ignored.
     */
    public int sizeLocation;
    public int dprLocation;
    public int radiiLocation;
    public int timeLocation;
    public int scaleLocation;
    public int thickLocation;
    public int alphaLocation;
    public int revealLocation;
    public int originGeometryLocation;
    public int voiceLocation;
    public int originLocation;
    public int washLocation;
    public int reachLocation;
    public int rimReachLocation;
    public int notchLocation;
    public int flareLocation;
    public int notchGeoLocation;
    public int notchInLocation;
    public int blobsLocation;
    public int colorsLocation;
    public int patchPointsLocation;

    /**
     * Optional per-corner radii in top-left, top-right, bottom-right, bottom-left order, used only
     * when params.perCorner is set; null falls back to params.radius.
     */
    public volatile float[] cornerRadii;

    public EdgeGlowRenderer(
        GlowHost host,
        EdgeParams initialParams,
        String initialFragmentSource
    ) {
        this.host = host;
        glowState = new ExpandAnimator();
        params = initialParams;
        fragmentSource = initialFragmentSource;
    }

    /**
     * Returns the shader handle. When compilation fails it logs the info log, deletes the shader
     * and returns 0 instead; callers test for 0.
     */
    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.w("CookSiriEdge", "edge glow compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Stores next and copies its scales at once, but the geometry waits until the surface has a
     * size; onSurfaceChanged calls this again once it does.
     */
    public final void applyParams(EdgeParams next) {
        params = next;
        glowState.widthScale = next.widthScale;
        glowState.heightScale = next.heightScale;
        glowState.springDamping = next.springDamping;
        if (width <= 0) {
            return;
        }
        // Pixel size over density gives layout units, e.g. 1080 px at density 2.7 is 400.
        float width = this.width / density;
        float height = this.height / density;
        float[] radii = cornerRadii;
        if (!next.perCorner || radii == null) {
            radii = new float[] {next.radius, next.radius, next.radius, next.radius};
        }
        glowState.width = Math.max(1f, width);
        glowState.height = Math.max(1f, height);
        // A corner radius may not exceed half of the shorter side.
        float maxRadius = Math.min(glowState.width, glowState.height) * 0.5f;
        // With 400 by 800 units the cap is 200, so a radius of 250 becomes 200 and a negative one
        // becomes 0.
        for (int i = 0; i < 4; i++) {
            glowState.insets[i] = Math.max(0f, Math.min(radii[i], maxRadius));
        }
        // The layout is rebuilt after the size and radii change and again after side and
        // cornerRatio are set, so the final layout reflects all of them.
        glowState.updateLayout();
        glowState.side = ExpandAnimator.normalizeSide(next.side);
        glowState.cornerRatio = ExpandAnimator.clamp01(next.cornerRatio);
        glowState.updateLayout();
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String fragmentSource = this.fragmentSource;
        int program = 0;
        if (fragmentSource != null && !fragmentSource.isEmpty()) {
            String source = fragmentSource;
            int vs = compileShader(GLES20.GL_VERTEX_SHADER, "#version 300 es\nin vec2 aPosition;\nvoid main(){gl_Position=vec4(aPosition,0.0,1.0);}\n");
            int fs = compileShader(GLES20.GL_FRAGMENT_SHADER, source);
            // Both shaders must compile before a program is created. They are deleted right after
            // linking, which GL allows because attached shaders stay alive until the program
            // itself is deleted.
            if (vs != 0 && fs != 0) {
                program = GLES20.glCreateProgram();
                GLES20.glAttachShader(program, vs);
                GLES20.glAttachShader(program, fs);
                GLES20.glLinkProgram(program);
                GLES20.glDeleteShader(vs);
                GLES20.glDeleteShader(fs);
                int[] status = new int[1];
                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
                // A failed link logs and deletes the program, leaving 0.
                if (status[0] == 0) {
                    Log.w("CookSiriEdge", "edge glow link failed: " + GLES20.glGetProgramInfoLog(program));
                    GLES20.glDeleteProgram(program);
                    program = 0;
                }
            }
        }
        // The source is kept, so a surface created again after the context is lost builds the
        // program anew.
        this.program = program;
        // Four vertices of two floats at four bytes each make 32 bytes. glVertexAttribPointer
        // reads a direct buffer in native order. The corners are in triangle-strip order and cover
        // clip space from -1 to 1.
        vertexBuffer = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertexBuffer.put(new float[] {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
        })).position(0);
        // Without a program there are no uniforms to look up.
        if (program == 0) {
            return;
        }
        sizeLocation = GLES20.glGetUniformLocation(this.program, "uSize");
        dprLocation = GLES20.glGetUniformLocation(this.program, "uDpr");
        radiiLocation = GLES20.glGetUniformLocation(this.program, "uRadii");
        timeLocation = GLES20.glGetUniformLocation(this.program, "uTime");
        scaleLocation = GLES20.glGetUniformLocation(this.program, "uScale");
        thickLocation = GLES20.glGetUniformLocation(this.program, "uThick");
        alphaLocation = GLES20.glGetUniformLocation(this.program, "uAlpha");
        revealLocation = GLES20.glGetUniformLocation(this.program, "uReveal");
        voiceLocation = GLES20.glGetUniformLocation(this.program, "uVoice");
        originLocation = GLES20.glGetUniformLocation(this.program, "uOrigin");
        washLocation = GLES20.glGetUniformLocation(this.program, "uWash");
        reachLocation = GLES20.glGetUniformLocation(this.program, "uReach");
        rimReachLocation = GLES20.glGetUniformLocation(this.program, "uRimReach");
        notchLocation = GLES20.glGetUniformLocation(this.program, "uNotch");
        flareLocation = GLES20.glGetUniformLocation(this.program, "uFlare");
        notchGeoLocation = GLES20.glGetUniformLocation(this.program, "uNotchGeo");
        notchInLocation = GLES20.glGetUniformLocation(this.program, "uNotchIn");
        blobsLocation = GLES20.glGetUniformLocation(this.program, "uBlobs");
        colorsLocation = GLES20.glGetUniformLocation(this.program, "uColors");
        patchPointsLocation = GLES20.glGetUniformLocation(this.program, "uPatchPoints");
        originGeometryLocation = GLES20.glGetUniformLocation(this.program, "uOriginGeometry");
        // Resetting the frame time makes the first frame on a new surface advance the animation by
        // zero.
        lastFrameNanos = 0L;
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // Sizes are floored at 1 so later divisions and the scissor maths never see zero.
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        // A positive fixedWidth from the host replaces the surface width in the density formula.
        // Density is the surface width divided by targetPx / designWidth, with that divisor
        // floored at 1.
        int targetPx = host.fixedWidth > 0 ? host.fixedWidth : this.width;
        density = this.width / Math.max(1f, targetPx / host.designWidth);
        GLES20.glViewport(0, 0, this.width, this.height);
        // Re-applies the current params now that width and density are known.
        applyParams(params);
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        long now = System.nanoTime();
        // Seconds since the previous frame; 0 on the first.
        float delta = lastFrameNanos == 0L ? 0f : (now - lastFrameNanos) / 1_000_000_000f;
        lastFrameNanos = now;
        AmplitudeMeter meter = host.amplitudeMeter;
        float level = meter == null ? 0f : meter.getSimulatedAmplitude();
        ExpandAnimator state = glowState;
        // The meter level is doubled and capped, so a level of 0.3 targets 0.6 and 0.5 or more
        // targets 1; with no meter the target is 0.
        float target = Math.min(1f, level * 2f);
        // A long pause between frames advances the animation by at most 90 ms.
        float step = Math.max(0f, Math.min(delta, 0.09f));
        state.clock += step;
        float targetLevel = ExpandAnimator.clamp01(target);
        float previousLevel = state.smoothedLevel;
        // The time constant is 0.04 s rising and 0.16 s falling. At 60 fps a step of about 0.0167
        // s gives decay factors of about 0.66 and 0.90.
        float levelDelta = targetLevel - previousLevel;
        // The smoothed level rises quickly and falls slowly.
        state.smoothedLevel = MathHelper.blend(
            1f,
            (float) Math.exp(-step / (targetLevel > previousLevel ? 0.04f : 0.16f)),
            levelDelta,
            previousLevel
        );
        // Once the level falls below 0.0005 with a zero target, it snaps to 0 rather than
        // shrinking toward it indefinitely.
        if (state.smoothedLevel < 0.0005f && targetLevel == 0f) {
            state.smoothedLevel = 0f;
        }
        // Phases advance only while widthScale is positive. At full voice cornerRadiusNorm, sent
        // as uTime, moves up to 1.9 times faster, and blobPhase up to 1.35 times faster. For
        // example, widthScale 1, voice 1 and step 0.016 add 0.0304 to cornerRadiusNorm.
        if (state.widthScale > 0f) {
            float voice = Math.min(1f, state.smoothedLevel * state.springDamping);
            float advance = state.widthScale * step;
            state.cornerRadiusNorm = (0.9f * voice + 1f) * advance + state.cornerRadiusNorm;
            state.blobPhase = (voice * 0.35f + 1f) * advance + state.blobPhase;
            state.breathPhase += step;
        }
        state.tick();
        float envelope = ExpandAnimator.envelope(state.clock - state.revealStart, state.envelopeIn, state.envelopeOut);
        // Breath swings from 0.93 to 1.07 with a 3.4 s period. Pulse adds a 1.9 s sine of ±0.05,
        // so it ranges from 0.88 to 1.12.
        float breath = (float) Math.sin(state.breathPhase * 2f * 3.141592653589793 / 3.4) * 0.07f + 1f;
        float pulse = (float) Math.sin(state.breathPhase * 2f * 3.141592653589793 / 1.9 + 1.3) * 0.05f + breath;
        state.springStiffness = Math.min(1f, state.smoothedLevel * state.springDamping);
        // Sent as uThick. With stiffness 1, pulse 1, baseThickness 1 and envelope 1 it is 1.2 ×
        // 0.86 = 1.032, and it is 0 wherever the envelope is 0.
        state.bounceStrength = (state.springStiffness * 0.2f + 1f) * (pulse * 0.86f * state.baseThickness) * envelope;

        // Each blob is stored as (position along the edge, size, intensity).
        float[] blobs = state.layoutPoints;
        // Eight blobs fill 24 floats of layoutPoints, each derived from its BLOB_BASE triple and
        // the shared blobPhase.
        for (int i = 0; i < 8; i++) {
            int base = i * 3;
            float phase = state.blobPhase;
            float index = i;
            float drift = ExpandAnimator.BLOB_SPEED[i] * phase + ExpandAnimator.BLOB_BASE[base];
            drift = ExpandAnimator.BLOB_WOBBLE[i]
                    * (float) Math.sin(1.9f * index + ExpandAnimator.BLOB_FREQ[i] * phase) + drift;
            // Java's % keeps the sign of the dividend, so adding 1 and taking % 1 again wraps the
            // position into [0, 1): -0.25 becomes 0.75.
            blobs[base] = (((float) Math.sin(ExpandAnimator.BLOB_FREQ[i] * phase * 2.3f + index) * 0.018f + drift)
                    % 1f + 1f) % 1f;
            // Size is the base size times 0.67 to 1.03; intensity, below, is the base intensity
            // times 0.65 to 1.05.
            blobs[base + 1] = ((float) Math.sin(2.1f * index + 0.37f * phase) * 0.18f + 0.85f)
                    * ExpandAnimator.BLOB_BASE[base + 1];
            blobs[base + 2] = ((float) Math.sin(index * 1.3f + phase * 0.29f) * 0.2f + 0.85f)
                    * ExpandAnimator.BLOB_BASE[base + 2];
        }

        // The same shadowAlpha threshold decides whether patch points are uploaded and whether the
        // quad is drawn whole.
        if (state.shadowAlpha > 0.001f) {
            // Maps each blob's edge position onto the rounded-rectangle outline,
            // walking clockwise from the top-left corner.
            for (int i = 0; i < 8; i++) {
                float along = blobs[i * 3];
                float[] corners = state.insets;
                float topLeft = corners[0];
                float topRight = corners[1];
                float bottomRight = corners[2];
                float bottomLeft = corners[3];
                float w = state.width;
                float top = w - topLeft - topRight;
                float h = state.height;
                float right = h - topRight - bottomRight;
                float bottomStart = w - bottomRight;
                float bottom = bottomStart - bottomLeft;
                float leftStart = h - bottomLeft;
                float left = leftStart - topLeft;
                float arcTopRight = topRight * 3.1415927f * 0.5f;
                float arcBottomRight = bottomRight * 3.1415927f * 0.5f;
                float arcBottomLeft = 3.1415927f * bottomLeft * 0.5f;
                // The perimeter is the straight lengths between corners plus a quarter circle,
                // r·π/2, per corner. With 400 by 800 units and every radius 20 it is 360 + 760 +
                // 360 + 760 + 4 × 31.4 ≈ 2365.7, so position 0.1 lands 236.6 along the top edge at
                // (256.6, 0).
                float distance = (along % 1f + 1f) % 1f
                        * (top + arcTopRight + right + arcBottomRight + bottom + arcBottomLeft + left
                        + topLeft * 3.1415927f * 0.5f);
                float[] point;
                if (distance < top) {
                    point = new float[] {topLeft + distance, 0f};
                } else {
                    float rest = distance - top;
                    if (rest < arcTopRight) {
                        // Arc length over radius gives the angle. A zero radius makes the arc
                        // length 0, so neither this branch nor its division is reached for it.
                        double angle = rest / topRight;
                        point = new float[] {
                            topRight * (float) Math.sin(angle) + (w - topRight),
                            topRight - (float) Math.cos(angle) * topRight
                        };
                    } else {
                        rest -= arcTopRight;
                        if (rest < right) {
                            point = new float[] {w, topRight + rest};
                        } else {
                            rest -= right;
                            if (rest < arcBottomRight) {
                                double angle = rest / bottomRight;
                                float x = (float) Math.cos(angle) * bottomRight + bottomStart;
                                float arcTop = state.height - bottomRight;
                                point = new float[] {x, bottomRight * (float) Math.sin(angle) + arcTop};
                            } else {
                                rest -= arcBottomRight;
                                if (rest < bottom) {
                                    point = new float[] {bottomStart - rest, h};
                                } else {
                                    rest -= bottom;
                                    if (rest < arcBottomLeft) {
                                        double angle = rest / bottomLeft;
                                        float x = bottomLeft - (float) Math.sin(angle) * bottomLeft;
                                        float arcTop = state.height - bottomLeft;
                                        point = new float[] {x, bottomLeft * (float) Math.cos(angle) + arcTop};
                                    } else {
                                        rest -= arcBottomLeft;
                                        if (rest < left) {
                                            point = new float[] {0f, leftStart - rest};
                                        } else {
                                            rest -= left;
                                            // Only the last arc remains here. With no top-left
                                            // radius the point is the corner itself, which avoids
                                            // dividing by zero.
                                            if (topLeft == 0f) {
                                                point = new float[] {0f, 0f};
                                            } else {
                                                double angle = rest / topLeft;
                                                point = new float[] {
                                                    topLeft - (float) Math.cos(angle) * topLeft,
                                                    topLeft - (float) Math.sin(angle) * topLeft
                                                };
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Points are normalised by the layout size, two floats per blob, with y growing
                // downwards from the top edge.
                int out = i * 2;
                float[] patchPoints = state.transformMatrix;
                patchPoints[out] = point[0] / state.width;
                patchPoints[out + 1] = point[1] / state.height;
            }
        }

        // Wash, stored in now and sent as uNotch, is 0 before the reveal. It fades in over 0.04 s
        // after the reveal, and its fade-out term runs from 0.32 s to 0.52 s.
        float sinceReveal = state.clock - state.revealStart;
        float wash;
        if (sinceReveal < 0f) {
            wash = 0f;
        } else {
            float fadeIn = ExpandAnimator.smoothStep(sinceReveal / 0.04f);
            wash = (1f - ExpandAnimator.smoothStep((sinceReveal - 0.32f) / 0.2f)) * fadeIn;
        }
        state.now = wash;
        float flare;
        if (sinceReveal < 0f) {
            flare = 0f;
        } else {
            // Flare, stored in elapsedBase and sent as uFlare, rises over 0.03 s and decays with a
            // 0.22 s time constant after 0.04 s. It fades out from 0.7 s to 1.0 s.
            float burst = ExpandAnimator.smoothStep(sinceReveal / 0.03f)
                    * (float) Math.exp(-Math.max(0f, sinceReveal - 0.04f) / 0.22f);
            flare = (1f - ExpandAnimator.smoothStep((sinceReveal - 0.7f) / 0.3f)) * burst;
        }
        state.elapsedBase = flare;

        // Scissor is disabled first so the clear reaches the whole surface, leaving it transparent
        // each frame before any drawing.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glClearColor(0f / 255f, 0f / 255f, 0f / 255f, 0f / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // No program or a near-zero scaleX leaves just the cleared surface.
        if (program == 0 || state.scaleX < 0.001f) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        // ONE with ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending, so the shader's colour
        // output is taken as already multiplied by its alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUniform2f(sizeLocation, state.width, state.height);
        GLES20.glUniform1f(dprLocation, density);
        float[] radii = state.insets;
        GLES20.glUniform4f(radiiLocation, radii[0], radii[1], radii[2], radii[3]);
        GLES20.glUniform1f(timeLocation, state.cornerRadiusNorm);
        GLES20.glUniform1f(scaleLocation, state.heightScale);
        GLES20.glUniform1f(thickLocation, state.bounceStrength);
        // Voice raises alpha by at most 3 percent above 0.97 × scaleX.
        GLES20.glUniform1f(alphaLocation, state.scaleX * (0.97f + state.springStiffness * 0.03f));
        GLES20.glUniform1f(revealLocation, state.scaleY);
        GLES20.glUniform3f(originGeometryLocation, state.anchorPoints[0], state.anchorPoints[1], state.anchorPoints[2]);
        GLES20.glUniform1f(voiceLocation, state.springStiffness);
        GLES20.glUniform1f(originLocation, state.gradientStart);
        GLES20.glUniform1f(washLocation, state.shadowAlpha);
        GLES20.glUniform1f(reachLocation, state.tilt);
        GLES20.glUniform1f(rimReachLocation, state.offset);
        GLES20.glUniform1f(notchLocation, state.now);
        GLES20.glUniform1f(flareLocation, state.elapsedBase);
        GLES20.glUniform4fv(notchGeoLocation, 1, state.shadowParams, 0);
        GLES20.glUniform2fv(notchInLocation, 1, state.directionParams, 0);
        // Each upload is eight vec3 values: 24 floats of blob data and 24 of palette colour.
        GLES20.glUniform3fv(blobsLocation, 8, state.layoutPoints, 0);
        GLES20.glUniform3fv(colorsLocation, 8, ExpandAnimator.PALETTE, 0);
        if (state.shadowAlpha > 0.001f) {
            GLES20.glUniform2fv(patchPointsLocation, 8, state.transformMatrix, 0);
        }
        // The attribute location is queried every frame.
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        if (state.shadowAlpha > 0.001f) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        } else {
            // Without the wash only a band along each edge can be lit, so the
            // quad is drawn through four scissor strips instead of full screen.
            float bloomBase = Math.min(state.width, state.height) * 0.01f * state.heightScale;
            // The strip width is the largest corner inset plus a bloom reach capped at 14 percent
            // of the shorter side. The inset is r(1 − √0.5) ≈ 0.293r, the distance each arc's
            // midpoint sits in from the edges.
            float maxRadius = Math.max(Math.max(radii[0], radii[1]), Math.max(radii[2], radii[3]));
            float inset = maxRadius * (1f - (float) Math.sqrt(0.5f));
            float peakDp = bloomBase * state.bounceStrength;
            float segDp = inset + Math.min(
                (1f + state.springStiffness) * peakDp * 34f + 4f,
                Math.min(state.width, state.height) * 0.14f
            );
            // For example, 400 by 800 units, heightScale 1, bounceStrength 1 and stiffness 0 give
            // bloomBase 4 and a reach of min(140, 56) = 56. Radius 20 adds 5.86, so at density 2.7
            // the strip is ceil(167.0) = 168 px, capped at half the shorter pixel side.
            int scissor = Math.min((int) Math.ceil(segDp * density), Math.min(this.width, this.height) / 2);
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            // The bottom strip comes first, since the GL scissor origin is bottom-left, then the
            // top strip.
            GLES20.glScissor(0, 0, this.width, scissor);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glScissor(0, this.height - scissor, this.width, scissor);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            int horizontalHeight = this.height - 2 * scissor;
            // Side strips fill only the height between the bottom and top strips, so corners are
            // not drawn twice. When those strips meet there is nothing left for the sides.
            if (this.height > 2 * scissor) {
                GLES20.glScissor(0, scissor, scissor, horizontalHeight);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GLES20.glScissor(this.width - scissor, scissor, scissor, this.height - 2 * scissor);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
            // Scissor is turned off again so later drawing on this context is not clipped.
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
    }
}
