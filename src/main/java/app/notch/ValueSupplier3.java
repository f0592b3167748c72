/*
 * Supplies one of three values from a NotificationSession, chosen by kind: 0 gives the scene's
 * screen, 1 gives the TaskLauncher chain, and any other kind gives currentService().
 */
package app.notch;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

public final class ValueSupplier3 implements Supplier {
        public final int kind;
        public final NotificationSession source;

        public ValueSupplier3(NotificationSession source, int kind) {
            this.kind = kind;
            this.source = source;
        }

        @Override
        public final Object get() {
            switch (this.kind) {
                case 0:
                    return this.source.scene.screen;
                case 1:
                    {
                        // An explicit session chain wins. Without one, a null native owner gives
                        // null. Otherwise the producer must be active, or CancellationException is
                        // thrown, and its host's clockSource is returned; a null clockSource
                        // throws NullPointerException.
                        NotificationSession session = this.source;
                        TaskLauncher chain;
                        if (session.chain != null) {
                            chain = session.chain;
                        } else if (session.nativeOwner == null) {
                            chain = null;
                        } else {
                            NativeNotificationProducer producer = session.nativeOwner;
                            if (!producer.isActive()) {
                                throw new CancellationException("Native notification production owner retired");
                            }
                            chain = producer.host.clockSource;
                            Objects.requireNonNull(chain, "Actual Special child chain");
                        }
                        return chain;
                    }
                default:
                    return this.source.currentService();
            }
        }
    }
