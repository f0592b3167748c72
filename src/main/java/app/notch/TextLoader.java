package app.notch;

/** One text load in flight; CallbackDispatcher kind 26 is its completion and clears loading. */
public final class TextLoader {
    public boolean loading;
}
