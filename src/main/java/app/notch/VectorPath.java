/*
 * Base for named vector paths holding an array of path nodes. The copy constructor deep-copies the
 * nodes. setPathData reuses the existing node objects when NotchUtils.canInterpolate accepts the
 * new data, and otherwise replaces them with a deep copy.
 */
package app.notch;

public abstract class VectorPath extends BooleanPolicy {
    public String pathName;
    public PathNode[] pathData = null;
    public int pathFlags = 0;

    public VectorPath() {
    }

    public VectorPath(VectorPath vectorPath) {
        super();
        this.pathName = vectorPath.pathName;
        this.pathData = NotchUtils.deepCopyPaths(vectorPath.pathData);
    }

    public PathNode[] getPathData() {
        return this.pathData;
    }

    public String getPathName() {
        return this.pathName;
    }

    public void setPathData(PathNode[] pathDataNodes) {
        if (!NotchUtils.canInterpolate(this.pathData, pathDataNodes)) {
            this.pathData = NotchUtils.deepCopyPaths(pathDataNodes);
        } else {
            // Same structure: copy the values in place.
            PathNode[] nodes = this.pathData;
            // Types and coordinates are overwritten inside the existing node objects, so no new
            // node arrays are allocated on this path.
            for (int i = 0; i < pathDataNodes.length; ++i) {
                nodes[i].type = pathDataNodes[i].type;

                for (int j = 0; j < pathDataNodes[i].coordinates.length; ++j) {
                    nodes[i].coordinates[j] = pathDataNodes[i].coordinates[j];
                }
            }
        }
    }
}
