package app.notch;

/** Takes the frames an animated drawable produces, one at a time. */
public interface FrameSink {
    void push(Object frame);
}
