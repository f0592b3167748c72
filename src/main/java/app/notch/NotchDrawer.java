/*
 * Holds one set of untyped fields that serve two roles, chosen by which methods are called. As a
 * contact selector sheet, host is the dialog and executor, view is the root view, drawPath is the
 * RecyclerView, arcPath is the ItemTouchHelper, adapter is the list adapter and boundsRect is the
 * owning session. showContacts fills it and close detaches it once. As an icon renderer, host is
 * the IconStyle, view is the Paint, drawPath and arcPath are Paths, adapter and boundsRect are
 * RectFs and currentState is a scratch RectF. In both roles boundsReady marks a one-time step,
 * either closing or caching the bounds.
 */
package app.notch;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import androidx.profileinstaller.ProfileInstaller;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import androidx.recyclerview.widget.ItemTouchHelper;

public final class NotchDrawer {
    public Object host;
    public Object view;
    public Object drawPath;
    public Object arcPath;
    public Object currentState;
    public Object adapter;
    public Object boundsRect;
    public boolean boundsReady;

    /**
     * Stores the six arguments directly into the shared fields. Each method casts those fields to
     * the type it needs.
     */
    public NotchDrawer(String converter, String parser, String keyMap, String number, String adapter, String bounds) {
        this.currentState = "";
        this.host = converter;
        this.view = parser;
        this.drawPath = keyMap;
        this.arcPath = number;
        this.adapter = adapter;
        this.boundsRect = bounds;
    }

    /**
     * Leaves every field null and boundsReady false, so the fields must be assigned before any
     * method runs.
     */
    public NotchDrawer() {}

    /**
     * Runs once: boundsReady is set first, so a nested or repeated call returns at once. The steps
     * detach click and dismiss listeners, the swipe helper, the adapter and the layout manager,
     * clear the recycled pool, empty the adapter's lists and then notify the owning controller.
     */
    public void close() {
        if (!this.boundsReady) {
            this.boundsReady = true;
            // The session is read before boundsRect is cleared, because the controller clean-up at
            // the end still needs it.
            ResidentInputHandler session = (ResidentInputHandler) this.boundsRect;
            this.boundsRect = null;
            this.currentState = null;
            SectionedListAdapter.findRequiredView((View) this.view, "btnClose").setOnClickListener(null);
            SectionedListAdapter.findRequiredView((View) this.view, "btnAddContact").setOnClickListener(null);
            ((SelectionAdapter) this.adapter).showAll = false;
            ((ItemTouchHelper) this.arcPath).attachToRecyclerView(null);
            ((RecyclerView) this.drawPath).setAdapter(null);
            ((RecyclerView) this.drawPath).setLayoutManager(null);
            ((RecyclerView) this.drawPath).getRecycledViewPool().clear();
            SectionedListAdapter selectionAdapterByType = (SelectionAdapter) this.adapter;
            selectionAdapterByType.modified = false;
            selectionAdapterByType.showAll = false;
            // All three adapter lists share the same immutable empty list.
            List secondaryItems = Collections.EMPTY_LIST;
            selectionAdapterByType.secondaryItems = secondaryItems;
            selectionAdapterByType.primaryItems = secondaryItems;
            selectionAdapterByType.originalItems = secondaryItems;
            ((BottomSheetDialog) this.host).setOnDismissListener(null);
            this.host = null;
            this.view = null;
            this.drawPath = null;
            this.arcPath = null;
            this.adapter = null;
            if (session != null) {
                AppSelectionController state = (AppSelectionController) session.target;
                // A controller that is already closed is left alone. Otherwise its contactSheet
                // reference is dropped so it no longer points at this sheet.
                if (!state.closed) {
                    state.contactSheet = null;
                    NotifController contacts = state.listener;
                    if (contacts != null) {
                        // A contact pick started from this sheet is dropped: the pending one and
                        // the one being read.
                        QuickContactPicker query = (QuickContactPicker) contacts.target;
                        query.cancelPick(query.pendingPick);
                        query.pendingPick = null;
                        query.cancelPick(query.activePick);
                    }
                }
            }
        }
    }

    /**
     * Returns a stream over the asset, or null when the asset can't be opened as a file
     * descriptor. If the FileNotFoundException message mentions "compressed", the diagnostics
     * callback held in view receives DIAGNOSTIC_PROFILE_IS_COMPRESSED before null is returned. Any
     * other IOException is passed to the caller.
     */
    public FileInputStream openAssetStream(AssetManager assets, String fileName) throws IOException {
        try {
            AssetFileDescriptor descriptor = assets.openFd(fileName);
            return descriptor.createInputStream();
        } catch (FileNotFoundException e) {
            String msg = e.getMessage();
            if (msg != null && msg.contains("compressed")) {
                ((ProfileInstaller.DiagnosticsCallback) this.view).onDiagnosticReceived(ProfileInstaller.DIAGNOSTIC_PROFILE_IS_COMPRESSED, null);
                return null;
            } else {
                return null;
            }
        }
    }

    public boolean drawFrame(Canvas canvas, Context context,
                      CircleGeometry scene, BatteryState song,
                      ColorTransition crossfade, long pipeStartWallMs) {
        // Chooses the percentage to show. With no crossfade it is the raw level. A negative level
        // gives -1, which hides the progress overlay later. A zero level gives 0 and pins the
        // crossfade there. A positive level is capped at 100 and animated.
        int stateNumber = song.batteryLevel;
        float outPercentage;
        if (crossfade == null) {
            outPercentage = (float) stateNumber;
        } else if (stateNumber < 0) {
            outPercentage = -1.0F;
            crossfade.endValue = -1.0F;
        } else if (stateNumber == 0) {
            outPercentage = 0.0F;
            crossfade.endValue = 0.0F;
            crossfade.startValue = 0.0F;
            crossfade.startTime = pipeStartWallMs;
            crossfade.endTime = pipeStartWallMs;
        } else {
            int targetPercentage = Math.min(100, stateNumber);
            // Before 3405 ms the full 100 is shown, and endValue stays -1. The first frame after
            // that point then seeds the move down to the target. For example, at level 40 and
            // t=3500 the crossfade is set to 100→40 over 3405–3805 ms, and the shown value is
            // valueAt(3500).
            if (pipeStartWallMs < 3405L) {
                outPercentage = 100.0F;
                crossfade.endValue = -1.0F;
            } else {
                if (crossfade.endValue < 0.0F) {
                    crossfade.startValue = 100.0F;
                    crossfade.endValue = (float) targetPercentage;
                    crossfade.startTime = 3405L;
                    crossfade.endTime = 3805L;
                }
                // A later change of level restarts from the value currently shown. The new run
                // ends at 3805 ms or 180 ms from now, whichever is later. For example, a change to
                // 60 at t=5000 runs from valueAt(5000) to 60 over 5000–5180 ms.
                if (crossfade.endValue != (float) targetPercentage) {
                    crossfade.startValue = crossfade.valueAt(pipeStartWallMs);
                    crossfade.endValue = (float) targetPercentage;
                    crossfade.startTime = pipeStartWallMs;
                    crossfade.endTime = Math.max(3805L, pipeStartWallMs + 180L);
                }
                outPercentage = crossfade.valueAt(pipeStartWallMs);
            }
        }
        float effectivePercentage = outPercentage;

        // -1 is opaque white. A level of 0 or below always takes the same color as fillColor, and
        // with a crossfade white is used from 1300 ms on.
        int borderColor;
        if (crossfade == null) {
            borderColor = song.batteryLevel > 0 ? -1 : -11513776;
        } else if (song.batteryLevel <= 0) {
            borderColor = -11513776;
        } else if (pipeStartWallMs >= 1300L) {
            borderColor = -1;
        } else {
            // phase maps 300–1300 ms linearly onto 0–1, so t=800 gives 0.5. When the target
            // wifiState is 1, the blend weight is sin(phase·π)·0.85: 0 at both ends and 0.85 at
            // t=800. In mode 4, coming from wifiState 1, the blend weight is smoothStep(phase)
            // instead.
            float phase = (float) (pipeStartWallMs - 300L) / 1000.0F;
            phase = Math.max(0.0F, Math.min(1.0F, phase));
            boolean activeStateChecked = crossfade.toState.wifiState == 1;
            boolean registrationActive = crossfade.mode == 4
                    && crossfade.fromState != null
                    && crossfade.fromState.wifiState == 1;
            if (activeStateChecked) {
                float emphasis = (float) Math.sin((double) phase * 3.141592653589793D) * 0.85F;
                borderColor = ColorTransition.blendColors(-1, emphasis, -13318311);
            } else if (registrationActive) {
                borderColor = ColorTransition.blendColors(-13318311, ColorTransition.smoothStep(phase), -1);
            } else {
                borderColor = -1;
            }
        }
        int fillColor = -11513776;
        // If the motion data can't be loaded, nothing is drawn and false is returned, so the
        // canvas is left unchanged.
        ComplexColor geometrySet = ComplexColor.loadMotionData(context);
        if (geometrySet == null) {
            return false;
        } else {
            RectF bounds = (RectF) this.boundsRect;
            Path path = (Path) this.drawPath;
            float[][][] morphFrames = (float[][][]) geometrySet.target;
            // The bounds are computed once: the union of the first three contour sets, grown by
            // 4.525 units on each side, cached through boundsReady. Each addPathContours call
            // overwrites drawPath, which serves here only as scratch.
            if (!this.boundsReady) {
                for (int morphFrameIndex = 0; morphFrameIndex < 3; morphFrameIndex++) {
                    this.addPathContours(morphFrames[morphFrameIndex], morphFrameIndex == 2);
                    RectF shapeBounds = (RectF) this.currentState;
                    path.computeBounds(shapeBounds, true);
                    if (morphFrameIndex == 0) {
                        bounds.set(shapeBounds);
                    } else {
                        bounds.union(shapeBounds);
                    }
                }
                bounds.inset(-4.525F, -4.525F);
                this.boundsReady = true;
            }

            AuthorityNode[] morphFrames2 = (AuthorityNode[]) geometrySet.data;
            // contentAlpha picks a frame. For example, with 11 frames and alpha 0.5,
            // round(0.5·10)=5. The clamp keeps alpha values outside 0–1 within the array.
            int morphIndex = Math.round(scene.contentAlpha * (float) (morphFrames2.length - 1));
            morphIndex = Math.max(0, Math.min(morphFrames2.length - 1, morphIndex));
            AuthorityNode morphFrame2 = morphFrames2[morphIndex];
            // Scales so that 120.42934 design units equal scene.moduleSize. The translate puts the
            // design point (319.552, 180.44067) on the scene origin.
            float baseScale = scene.moduleSize / 120.42934F;
            int saveCount = canvas.save();
            float left = scene.iconX - baseScale * 319.552F;
            float top = scene.iconY - baseScale * 180.44067F;
            canvas.translate(left, top);
            canvas.scale(baseScale, baseScale);
            Paint paint = (Paint) this.view;
            Paint.Style fillStyle = Paint.Style.FILL;
            paint.setStyle(fillStyle);
            paint.setAlpha(255);
            paint.setColor(borderColor);
            // drawPath now holds the body outline of the chosen frame. It is drawn either plainly
            // in borderColor or as the base under the progress overlay.
            this.addPathContours((float[][]) morphFrame2.first, true);

            float deviceFill = scene.contentAlpha;
            RectF arcRect = (RectF) this.adapter;
            // Progress shows only when contentAlpha is above 0.875 and the percentage is in [0,
            // 100). At 100 or at -1 the body is drawn plainly.
            boolean progressVisible = deviceFill > 0.875F
                    && effectivePercentage >= 0.0F
                    && effectivePercentage < 100.0F;
            if (progressVisible) {
                paint.setColor(fillColor);
                canvas.drawPath(path, paint);
                if (effectivePercentage > 0.0F) {
                    int arcSaveCount = canvas.save();
                    // The progress drawing is clipped to the body shape and always painted white.
                    canvas.clipPath(path);
                    borderColor = -1;
                    paint.setColor(borderColor);
                    float progressSweep = ProgressArc.sweepAngle(effectivePercentage);
                    float progressSweep2 = ProgressArc.capAngle;
                    float progressBaseAngle = 149.53076F;
                    float progressTransformedAngle = progressSweep2 * 2.0F;
                    // The arc rect is centred on (319.5599, 179.12032) with radius 54.65, which is
                    // half of its 109.3 width. At or below twice capAngle, progress is a filled
                    // dot placed halfway along the sweep, starting from 149.53° minus capAngle,
                    // with radius 54.65·sin(sweep/2). Above that, a round-capped arc starts at
                    // 149.53° and sweeps the full angle minus twice capAngle; the round caps add
                    // the rest back.
                    if (progressSweep <= progressTransformedAngle) {
                        // Short progress is drawn as a dot instead of an arc
                        paint.setStyle(fillStyle);
                        float dotRadius = 54.65F;
                        float dotX = 319.5599F
                                + dotRadius * (float) Math.cos(Math.toRadians(
                                ProgressArc.sweepAngle(effectivePercentage) / 2.0F
                                        + (progressBaseAngle - progressSweep2)));
                        float dotY = 179.12032F
                                + dotRadius * (float) Math.sin(Math.toRadians(
                                ProgressArc.sweepAngle(effectivePercentage) / 2.0F
                                        + (progressBaseAngle - progressSweep2)));
                        float radiusX = dotRadius * (float) Math.sin(Math.toRadians(ProgressArc.sweepAngle(effectivePercentage) / 2.0F));
                        canvas.drawCircle(dotX, dotY, radiusX, paint);
                    } else {
                        Paint.Style strokeStyle = Paint.Style.STROKE;
                        paint.setStyle(strokeStyle);
                        paint.setStrokeWidth(8.5F);
                        paint.setStrokeCap(Paint.Cap.ROUND);
                        paint.setStrokeJoin(Paint.Join.ROUND);
                        arcRect.set(264.9099F, 124.470314F, 374.2099F, 233.77032F);
                        Path progressPath = (Path) this.arcPath;
                        progressPath.reset();
                        progressPath.arcTo(
                                arcRect,
                                progressBaseAngle,
                                Math.max(0.0F, ProgressArc.sweepAngle(effectivePercentage) - progressTransformedAngle));
                        canvas.drawPath(progressPath, paint);
                    }
                    // Restoring removes the clip, and the fill style is restored for the layers
                    // drawn next.
                    canvas.restoreToCount(arcSaveCount);
                    paint.setStyle(fillStyle);
                }
            } else {
                canvas.drawPath(path, paint);
            }

            float[] morphMatrix = (float[]) morphFrame2.second;
            // The frame's matrix is read by index: [0] and [3] are the icon scale, [4] and [5] its
            // translation, [6] the horizontal offset of the detail layer and [7] that layer's
            // opacity. The detail layer is drawn only when [7] is above 0, with alpha
            // round([7]·255); for example 0.5 gives 128.
            if (morphMatrix[7] > 0.0F) {
                int detailSaveCount = canvas.save();
                canvas.translate(morphMatrix[6], 0.0F);
                this.addPathContours(morphFrames[3], true);
                borderColor = song.batteryLevel >= 0 ? -1 : fillColor;
                paint.setColor(borderColor);
                paint.setAlpha(Math.round(morphMatrix[7] * 255.0F));
                canvas.drawPath(path, paint);
                canvas.restoreToCount(detailSaveCount);
            }

            paint.setAlpha(255);
            int bodyMsaveCount = canvas.save();
            canvas.translate(morphMatrix[4], morphMatrix[5]);
            canvas.scale(morphMatrix[0], morphMatrix[3]);
            int stateNumberX = song.connectionType;
            float centerX = bounds.centerX();
            float centerY = bounds.centerY();
            float width = bounds.width();
            float height = bounds.height();
            // The IconStyle in host may draw the hotspot itself. If it returns true, the default
            // stroke and fill layers are skipped.
            boolean customDrawn = ((IconStyle) this.host).drawHotspot(canvas, stateNumberX, centerX, centerY, width, height);
            if (!customDrawn) {
                boolean progressStateActive = song.connectionType == 1;
                // The signal level is used only when connectionType and wifiState are both 1;
                // otherwise it is -1 and every layer keeps fillColor. Stroke layer 0 needs a level
                // of 3 or more to turn white, layer 1 needs 2 or more, and the fill needs 1 or
                // more. For example, at level 2 layer 1 and the fill are white while layer 0 is
                // not. With a crossfade and connectionType 1, colorFor chooses the colors instead.
                int fillProgressColor = progressStateActive && song.wifiState == 1 ? song.signalLevel : -1;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(9.05F);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);

                for (int iconLayerIndex = 0; iconLayerIndex < 2; iconLayerIndex++) {
                    this.addPathContours(morphFrames[iconLayerIndex], false);
                    int strokeColor = fillColor;
                    if (crossfade != null && progressStateActive) {
                        strokeColor = crossfade.colorFor(iconLayerIndex, pipeStartWallMs, song);
                    } else if (fillProgressColor >= 3 - iconLayerIndex) {
                        strokeColor = -1;
                    }
                    paint.setColor(strokeColor);
                    canvas.drawPath(path, paint);
                }

                paint.setStyle(Paint.Style.FILL);
                this.addPathContours(morphFrames[2], true);
                int fillLayerColor = fillColor;
                if (crossfade != null && progressStateActive) {
                    fillLayerColor = crossfade.colorFor(2, pipeStartWallMs, song);
                } else if (fillProgressColor >= 1) {
                    fillLayerColor = -1;
                }
                paint.setColor(fillLayerColor);
                canvas.drawPath(path, paint);
            }

            canvas.restoreToCount(bodyMsaveCount);

            // Draws four white pills, each read as four floats (left, top, width, height) from the
            // frame's third array. The corner radius is half the width.
            for (int borderLayerIndex = 0; borderLayerIndex < 4; borderLayerIndex++) {
                int borderOffset = borderLayerIndex * 4;
                float[] keyShapeData = (float[]) morphFrame2.third;
                float left2 = keyShapeData[borderOffset];
                float top2 = keyShapeData[borderOffset + 1];
                float width2 = keyShapeData[borderOffset + 2];
                float height2 = keyShapeData[borderOffset + 3];
                arcRect.set(left2, top2, left2 + width2, top2 + height2);
                paint.setColor(-1);
                float cornerRadius = width2 / 2.0F;
                canvas.drawRoundRect(arcRect, cornerRadius, cornerRadius, paint);
            }

            // Restoring to the first save undoes the translate and scale applied to the whole
            // drawing.
            canvas.restoreToCount(saveCount);
            return true;
        }
    }

    /**
     * Rebuilds drawPath from scratch. Each contour is x, y followed by groups of six floats, one
     * group per cubic segment, so its length must be 2 + 6k. For example, 14 floats give one
     * moveTo and two cubicTo calls. When closePath is true, each contour is closed separately.
     */
    public void addPathContours(float[][] pathData, boolean closePath) {
        Path targetPath = (Path) this.drawPath;
        targetPath.reset();

        for (float[] contour : pathData) {
            targetPath.moveTo(contour[0], contour[1]);

            int valueIndex = 2;
            while (valueIndex < contour.length) {
                targetPath.cubicTo(
                        contour[valueIndex],
                        contour[valueIndex + 1],
                        contour[valueIndex + 2],
                        contour[valueIndex + 3],
                        contour[valueIndex + 4],
                        contour[valueIndex + 5]
                );
                valueIndex += 6;
            }

            if (closePath) {
                targetPath.close();
            }
        }
    }

    /**
     * Throws once close has run, because boundsReady then marks the sheet as closed.
     */
    public void showContacts(NotifController data) {
        if (this.boundsReady) {
            throw new IllegalStateException("contact selector is closed; create a new instance");
        }
        this.currentState = data;
        View emptyView = SectionedListAdapter.findRequiredView((View) this.view, "tvNoContactFound");
        List contacts = (List) data.target;
        emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        // The add button shows only below five contacts: 4 shows it, 5 hides it.
        SectionedListAdapter.findRequiredView((View) this.view, "btnAddContact").setVisibility(contacts.size() < 5 ? View.VISIBLE : View.GONE);
        SectionedListAdapter.findRequiredView((View) this.view, "progress").setVisibility(View.GONE);
        ((RecyclerView) this.drawPath).setVisibility(View.VISIBLE);
        ((SelectionAdapter) this.adapter).setItems(contacts, Collections.EMPTY_LIST, true);
    }

    /**
     * Wraps the message in a SwitchTask (variant 13) and hands it to the executor held in host, so
     * it runs whenever that executor schedules it.
     */
    public void postMessage(int kind, Serializable payload) {
        SwitchTask task = new SwitchTask(this, kind, payload, 13);
        ((Executor) this.host).execute(task);
    }
}
