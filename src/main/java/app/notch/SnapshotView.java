package app.notch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container that also records what it draws into a RenderNode, so a glass or blur effect can
 * sample it as a backdrop without drawing it again.
 */
public class SnapshotView extends FrameLayout {
    /** RenderNode is public API from 29. */
    public static final boolean renderNodeSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /** Blurring a recorded node (RenderEffect) needs 31. */
    public static final boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

    public final RenderNode renderNode;

    public SnapshotView(Context context) {
        this(context, null);
    }

    public SnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderNode = renderNodeSupported ? new RenderNode("SnapshotView") : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        RenderNode node = renderNode;
        if (node == null || !canvas.isHardwareAccelerated()) {
            super.dispatchDraw(canvas);
            return;
        }
        node.setPosition(0, 0, getWidth(), getHeight());
        RecordingCanvas recording = node.beginRecording();
        try {
            super.dispatchDraw(recording);
        } finally {
            node.endRecording();
        }
        canvas.drawRenderNode(node);
    }
}
