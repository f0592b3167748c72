/*
 * Turns a Glide Resource into a resulting resource using the given load Options.
 */
package app.notch;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;

/**
 * 转换操作
 */
public interface TransformOperator {
    Resource apply2(Resource req, Options p);
}
