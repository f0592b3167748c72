/*
 * Consumer that ignores the value it receives and, on each call, submits to the held PanelHolder
 * an ApplyTask paired with an ActionConsumer2, both built from the same captured target, number,
 * slot, flag and label.
 */
package app.notch;

import android.content.res.ColorStateList;

import java.util.function.Consumer;

public final class ActionConsumer7 implements Consumer {
    public final PanelHolder target;
    public final Integer number;
    public final int slot;
    public final Boolean flag;
    public final String label;

    public ActionConsumer7(PanelHolder target, Integer number, int slot, int package_mode_icon_tint_identifier, ColorStateList logoTextColor, Boolean mode, String name) {
        this.target = target;
        this.number = number;
        this.slot = slot;
        this.flag = mode;
        this.label = name;
    }

    @Override
    public final void accept(Object value) {
        target.submit(new ApplyTask(target, number, slot, flag, label, 0), new ActionConsumer2(target, number, slot, flag, label));
    }
}
