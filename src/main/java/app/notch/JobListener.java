package app.notch;

/**
 * Hears when an image load engine's jobs complete or are cancelled (held by the kind-22
 * AuthorityNode).
 */
public interface JobListener {
}
