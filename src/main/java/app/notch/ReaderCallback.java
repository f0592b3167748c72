package app.notch;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import java.util.function.Consumer;

/**
 * Steps of an AppearanceRequest on a download layout. Kind 0 gets the card background built from
 * the colors, puts it on the layout and finishes the request; kind 1 gets the notch color, reads the
 * text color next and hands both on (DispatchConsumer kind 2).
 */
public final class ReaderCallback implements Consumer {
    public final AuthorityNode node;
    public final AppearanceRequest request;
    public final int kind;

    public ReaderCallback(AuthorityNode node, AppearanceRequest request, int kind) {
        this.node = node;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 0:
                ((RelativeLayout) node.second).setBackground((Drawable) value);
                request.finish(null);
                return;
            case 1:
                request.submit(new NotchPrefsReader(node, 1), new DispatchConsumer(node, request, (String) value, 2));
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
