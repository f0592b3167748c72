/*
 * Click listener that changes a ChannelHolder's corner radius by one step: direction 0 decreases
 * it by 1 and any other value increases it by 1.
 */
package app.notch;

import android.view.View;

public final class StepClickListener5 implements View.OnClickListener {
    public final int direction;
    public final ChannelHolder adjuster;
    public StepClickListener5(ChannelHolder payload, int packet) {
        direction = packet;
        adjuster = payload;
    }

    @Override
    public void onClick(View view) {
        switch (direction) {
            case 0 -> {
                adjuster.adjustCornerRadius(-1);
            }
            default -> {
                adjuster.adjustCornerRadius(1);
            }

        }
    }
}
