/*
 * Pushes date texts and slot visibility into a StandByPreview, with kind choosing the target. For
 * onEvent, kind 0 fills the analog clock texts and any other kind fills the digital ones. For
 * onSlotVisibilityChanged, kinds 2 and 3 delegate to updateSlot for slots 0 and 1, while kind 4
 * and any other kind write flags for slots 2 and 3 directly. Every path except updateSlot does
 * nothing once the preview is destroyed.
 */
package app.notch;

/**
 * Forwards date text and slot visibility updates to a {@link StandByPreview};
 * {@code kind} selects which texts or slot are updated.
 */
public final class CapsuleTextListener implements EventListener {
    public final int kind;
    public final StandByPreview preview;

    public CapsuleTextListener(StandByPreview preview, int kind) {
        this.kind = kind;
        this.preview = preview;
    }

    @Override
    public void onEvent(String date, String day, String month) {
        switch (kind) {
            case 0: {
                StandByPreview preview = this.preview;
                if (!preview.destroyed) {
                    preview.analogDateText.setText(date);
                    // The day text gets a trailing comma, e.g. day "Mon" is shown as "Mon,"; date
                    // and month are set unchanged.
                    String dayText = day + ",";
                    preview.analogDayText.setText(dayText);
                    preview.analogMonthText.setText(month);
                }
                return;
            }
            default: {
                StandByPreview preview = this.preview;
                if (!preview.destroyed) {
                    preview.digitalDateText.setText(date);
                    String dayText = day + ",";
                    preview.digitalDayText.setText(dayText);
                    preview.digitalMonthText.setText(month);
                }
                return;
            }
        }
    }

    public void onSlotVisibilityChanged(int value, boolean visible) {
        switch (kind) {
            // Only slots 0 and 1 pass value through, to updateSlot; the slot 2 and 3 branches
            // ignore value and use only visible.
            case 2:
                this.preview.updateSlot(0, value, visible);
                return;
            case 3:
                this.preview.updateSlot(1, value, visible);
                return;
            case 4: {
                StandByPreview preview = this.preview;
                // checkMainThread is called before the destroyed test, whatever state the preview
                // is in.
                StandByPreview.checkMainThread();
                if (!preview.destroyed) {
                    preview.visibleFlags[2] = visible;
                    if (!visible) {
                        // Only hiding a slot stamps lastSwitchTimes; showing it leaves the
                        // previous time in place.
                        preview.lastSwitchTimes[2] = System.currentTimeMillis();
                    }
                }
                return;
            }
            default: {
                StandByPreview preview = this.preview;
                StandByPreview.checkMainThread();
                if (!preview.destroyed) {
                    preview.visibleFlags[3] = visible;
                    if (!visible) {
                        preview.lastSwitchTimes[3] = System.currentTimeMillis();
                    }
                }
                return;
            }
        }
    }
}
