package app.notch;

/** A value worked out when it is asked for (MultiActionAdapter mode 3 returns it). */
public interface LazyValue {
    Object compute();
}
