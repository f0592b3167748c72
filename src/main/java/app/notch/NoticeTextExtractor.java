package app.notch;

/** Continues the music island's text update for a source once its artwork is published. */
public interface NoticeTextExtractor {
    void extract(BindingHost source);
}
