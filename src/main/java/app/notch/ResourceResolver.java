/*
 * Single-method contract that turns a ResourceKey2 into an HttpResponse.
 */
package app.notch;

public interface ResourceResolver {
    public HttpResponse create(ResourceKey2 key);
}
