package app.notch;

import java.util.ArrayList;

/** The pooling-container listeners registered on one view, kept under its pooling tag. */
public final class PoolingListenerHolder {
    public final ArrayList listeners = new ArrayList();
}
