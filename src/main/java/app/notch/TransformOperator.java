package app.notch;

/**
 * 转换操作
 */
public interface TransformOperator {
    /**
     * Produces a load result from an incoming result and the given load options.
     */
    LoadResult apply2(LoadResult req, LoadOptions p);
}
