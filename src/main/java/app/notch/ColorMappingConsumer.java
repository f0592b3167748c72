/*
 * Chains asynchronous steps through a RecordingTask, where each step submits a supplier together
 * with the consumer that handles its result. Values move forward as constructor fields rather than
 * return values. The constructor that is used fixes which branch accept takes.
 */
package app.notch;

import android.graphics.Color;

import java.util.function.Consumer;

/**
 * This is a three-stage chain. Stage 0 submits a preference lookup and chains stage 1 with the same
 * colors and selection. Stage 1 parses the colors and submits the render. Stage 2 starts the chain:
 * it takes the notch color and asks for the text color.
 */
public final class ColorMappingConsumer implements Consumer {
    /**
     * Branch selector for accept: 2 comes from the two-argument constructor, and 0 and 1 come from
     * the five-argument ones, which share parameter types and differ only in their order.
     */
    public final int rowIndex;
    public final MotionHost owner;
    public final String primaryColor;
    public final String secondaryColor;
    public final RecordingTask task;
    public final Integer selection;

    /**
     * Builds stage 1, which stage 0 creates so the two colors and the selection are carried
     * forward unchanged.
     */
    public ColorMappingConsumer(MotionHost owner, String colorValue, String label, RecordingTask callback, Integer originalSelection) {
        this.rowIndex = 1;
        this.owner = owner;
        this.primaryColor = colorValue;
        this.secondaryColor = label;
        this.task = callback;
        this.selection = originalSelection;
    }

    public ColorMappingConsumer(MotionHost owner, RecordingTask dialog, String fallbackColor, String colorLabel, Integer linkedHost) {
        this.rowIndex = 0;
        this.owner = owner;
        this.task = dialog;
        this.primaryColor = fallbackColor;
        this.secondaryColor = colorLabel;
        this.selection = linkedHost;
    }

    public ColorMappingConsumer(MotionHost owner, RecordingTask task) {
        this.rowIndex = 2;
        this.owner = owner;
        this.task = task;
        this.primaryColor = null;
        this.secondaryColor = null;
        this.selection = null;
    }

    @Override
    public final void accept(Object input) {
        switch (rowIndex) {
            case 2:
            {
                String notchColor = (String) input;
                RecordingTask callback = this.task;
                // Stage 2 hands off to a DispatchConsumer, so the chain continues outside this
                // class with the notch color attached.
                callback.submit(new NotchPreferenceSupplier(this.owner, 0), new DispatchConsumer(this.owner, callback, notchColor, 26));
                return;
            }
            case 0:
            {
                Boolean enabled = (Boolean) input;
                MotionHost panelOwner = this.owner;
                NotchPreferenceSupplier supplier = new NotchPreferenceSupplier(panelOwner, 4);
                RecordingTask callback = this.task;
                // The stage-1 consumer copies this instance's colors, selection and task, so the
                // two stages share one RecordingTask.
                callback.submit(supplier, new ColorMappingConsumer(panelOwner, this.primaryColor, this.secondaryColor, callback, this.selection));
                return;
            }
            default:
            {
                String hostKind = (String) input;
                MotionHost panelOwner = this.owner;
                // Only validates the first color; the second one is rendered.
                Color.parseColor(this.primaryColor);
                int sourceColor = Color.parseColor(this.secondaryColor);
                // For example, a secondary color of "#FF0000" parses to 0xFFFF0000, and that int
                // is what the renderer is built from.
                IntValueSource renderer = new IntValueSource(sourceColor, 1);
                RecordingTask callback = this.task;
                Integer expectedSelection = this.selection;
                // ActionConsumer5 gets the selection captured when the chain started, together
                // with the hostKind string that arrived as this stage's input.
                callback.submit(renderer, new ActionConsumer5(panelOwner, callback, expectedSelection, hostKind));
                return;
            }
        }
    }
}
