package app.notch;

import android.graphics.RenderNode;

/** Sizes a RenderNode from the origin. */
public final class RenderNodeBounds {

    private RenderNodeBounds() {
    }

    public static boolean setBounds(RenderNode node, int width, int height) {
        return node.setPosition(0, 0, width, height);
    }
}
