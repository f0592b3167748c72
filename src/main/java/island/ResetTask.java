package island;

import cook.siri.CookSiriAiController;

/** Posted 280 ms after the overlay enters or reverses: the running overlay leaves the entry phase. */
public final class ResetTask implements Runnable {
    @Override
    public void run() {
        if (CookSiriAiController.overlayShown && CookSiriAiController.phase == 1) {
            CookSiriAiController.phase = 2;
        }
    }
}
