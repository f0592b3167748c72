package app.notch;

/**
 * Makes the jobs of an image load engine (held by the kind-22 AuthorityNode).
 */
public interface JobFactory {
}
