/*
 * Feeds a fixed three-item RecyclerView with clock faces for an AnalogClock. Each face type is
 * chosen from the clock's selected page plus the item position. Holders register with the clock
 * when they are created. Attach, detach and recycle events switch each face's active flag through
 * bindClockFace and apply().
 */
package app.notch;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenview.customClockViews.AnalogClock;

public final class ClockFaceAdapter extends RecyclerView.Adapter<ClockFaceHolder> {
    public final AnalogClock clock;

    public ClockFaceAdapter(AnalogClock clock) {
        this.clock = clock;
    }

    @Override
    public int getItemCount() {
        // The count is always three; which faces appear depends only on selectedPage.
        return 3;
    }

    @Override
    public final void onBindViewHolder(ClockFaceHolder holder, int position) {
        this.bindClockFace(holder, position);
    }

    @Override
    public final ClockFaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        ClockFaceHolder holder = new ClockFaceHolder(container);
        // Each holder created here is appended to the clock's holders list.
        clock.holders.add(holder);
        return holder;
    }

    @Override
    public final void onViewAttachedToWindow(ClockFaceHolder holder) {
        holder.attached = true;
        // Rebinding on attach recomputes the active flag now that attached is true. A holder with
        // no adapter position (-1) is only marked as attached.
        int position = holder.getBindingAdapterPosition();
        if (position != -1) {
            this.bindClockFace(holder, position);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(ClockFaceHolder holder) {
        // Detaching deactivates the face but leaves it in the holder, so a later bind can reuse it
        // if the variant still matches.
        holder.attached = false;
        ClockFaceView face = holder.content;
        if (face != null) {
            face.active = false;
            face.apply();
        }
    }

    @Override
    public final void onViewRecycled(ClockFaceHolder holder) {
        holder.attached = false;
        ClockFaceView face = holder.content;
        if (face != null) {
            face.active = false;
            face.apply();
        }
    }

    public final void bindClockFace(ClockFaceHolder holder, int position) {
        int visiblePage = this.clock.selectedPage + position;
        // floorMod keeps the type in 0..3 even when the sum is below 1; with selectedPage 0,
        // positions 0, 1 and 2 give types 3, 0 and 1.
        int renderType = Math.floorMod(visiblePage - 1, 4);
        ClockFaceView view = holder.content;
        // A face is rebuilt only when the holder has none or its variant differs. The old face is
        // deactivated before its container is emptied.
        if (view == null || holder.variant != renderType) {
            if (view != null) {
                view.active = false;
                view.apply();
            }
            holder.container.removeAllViews();
            holder.variant = renderType;
            ClockFaceView created = null;
            if (renderType == 1) {
                AnalogClockView clockView = new AnalogClockView(this.clock.getContext());
                clockView.baseSize = this.clock.ticsSize;
                clockView.updateStrokeWidths();
                created = clockView;
            } else if (renderType == 2) {
                AnalogClockView2 clockView = new AnalogClockView2(this.clock.getContext());
                clockView.sixDp = this.clock.ringWidth;
                clockView.refreshPaints();
                created = clockView;
            } else if (renderType != 3) {
                AnalogClockView3 clockView = new AnalogClockView3(this.clock.getContext());
                clockView.sizeRes = this.clock.simpleSize;
                // Tick widths and dot radii come from converting a unit count and then scaling it.
                // Both tick widths are halved, and the outer dot is set to 0.93 of its size.
                clockView.majorTickWidth = ((Number) clockView.scaler.apply(Float.valueOf(((Number) clockView.unitConverter.apply(2)).floatValue() * 0.5f))).floatValue();
                clockView.minorTickWidth = ((Number) clockView.scaler.apply(Float.valueOf(((Number) clockView.unitConverter.apply(1)).floatValue() * 0.5f))).floatValue();
                clockView.centerDotRadius = ((Number) clockView.scaler.apply((Number) clockView.unitConverter.apply(5))).floatValue();
                clockView.outerDotRadius = ((Number) clockView.scaler.apply(Float.valueOf(((Number) clockView.unitConverter.apply(4)).floatValue() * 0.93f))).floatValue();
                clockView.updatePaintWidths();
                created = clockView;
            } else {
                TextClockView clockView = new TextClockView(this.clock.getContext());
                clockView.calendarBase = this.clock.calenderBase;
                clockView.updateViews();
                created = clockView;
            }
            created.setColors(this.clock.firstColor, this.clock.secondColor);
            created.setRunning(this.clock.unfolded);
            created.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            holder.content = created;
            holder.container.addView(created);
        }
        ClockFaceView cookDialogBuilder = holder.content;
        // A face runs only while it is attached and either the clock shows every face or this
        // face's type equals selectedPage.
        cookDialogBuilder.active = holder.attached && (this.clock.alwaysVisible || renderType == this.clock.selectedPage);
        cookDialogBuilder.apply();
    }
}
