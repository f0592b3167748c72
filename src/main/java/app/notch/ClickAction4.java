package app.notch;

import android.hardware.camera2.CameraAccessException;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click listener whose kind selects the owner: 2 quick content button, 3 recording page button,
 * 4 sectioned list row, 5 route click handler, any other the torch overlay's off button.
 */
public final class ClickAction4 implements View.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object argument;

    public ClickAction4(Object owner, int kind, Object argument) {
        this.owner = owner;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2: {
                QuickContentController controller = (QuickContentController) owner;
                if (controller.isAttached() && !controller.sessionActive) {
                    ((Runnable) argument).run();
                }
                return;
            }
            case 3:
                if (((RecordingPage) owner).isActive()) {
                    ((Runnable) argument).run();
                }
                return;
            case 4: {
                SectionedListAdapter adapter = (SectionedListAdapter) owner;
                int position = ((ListItemHolder) argument).getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Same index mapping as onBindViewHolder.
                boolean primary = adapter.isPrimaryPosition(position);
                int offset = adapter.withHeaders ? 1 : 0;
                Object item = primary ? adapter.primaryItems.get(position - offset)
                        : adapter.secondaryItems.get(position - adapter.primaryItems.size() - 2);
                adapter.bindSelection(item, primary);
                return;
            }
            case 5:
                if (!((FeatureRoute) owner).released) {
                    ((Runnable) argument).run();
                }
                return;
            default: {
                // The argument is the id of the camera whose torch the overlay shows as on.
                TorchController torch = (TorchController) owner;
                if (!torch.isFlashAvailable()) {
                    return;
                }
                try {
                    torch.cameraManager.setTorchMode((String) argument, false);
                } catch (CameraAccessException | RuntimeException e) {
                    torch.reportError(e);
                }
                return;
            }
        }
    }
}
