/*
 * Merges the paths of several path contents into one path, using a boolean path operation chosen
 * by the merge mode. absorbPreviousContents takes the path providers that come before this object
 * in a content list and removes them from that list. getPath then either concatenates all of their
 * paths or combines the first path against all the later ones with Path.op. firstPath, otherPath
 * and resultPath are reused on every call, so each getPath call overwrites the path returned by
 * the previous one.
 */
package app.notch;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public final class MergePathsContent implements PathProvider, PathContentGroup {
    /**
     * Absorbed providers in reverse list order: index 0 holds the provider that stood closest
     * before this object.
     */
    public final ArrayList contents;
    public final MergeMode mergeParams;
    public final Path firstPath;
    public final Path otherPath;
    public final Path resultPath;

    public MergePathsContent(MergeMode mergeParams) {
        this.mergeParams = (MergeMode)Objects.requireNonNull(mergeParams);
        this.firstPath = new Path();
        this.otherPath = new Path();
        this.resultPath = new Path();
        this.contents = new ArrayList();
    }

    /**
     * Builds otherPath from every content at index 1 and above, walking from the end, and
     * firstPath from content 0. It then stores firstPath op otherPath in resultPath; with
     * REVERSE_DIFFERENCE that is otherPath minus firstPath. For a shape group, each child path is
     * transformed in place by the group's transform matrix, or by the group's own matrix reset to
     * identity, before it is added.
     */
    public final void combinePaths(Path.Op op) {
        this.otherPath.reset();
        this.firstPath.reset();

        int i;
        for (i = this.contents.size() - 1; i >= 1; --i) {
            Object content = this.contents.get(i);
            Matrix matrix;
            
            if (content instanceof ShapeGroup) {
                ShapeGroup shapeGroup = (ShapeGroup) content;
                ArrayList groupContents = (ArrayList) shapeGroup.getContents();

                for (int j = groupContents.size() - 1; j >= 0; j--) {
                    PathProvider contentEl = (PathProvider) groupContents.get(j);
                    Path path = contentEl.getPath();

                    AnimatableTransform ti = shapeGroup.transform;
                    if (ti != null) {
                        matrix = ti.getMatrix();
                    } else {
                        matrix = shapeGroup.matrix;
                        // Resetting makes the group's own matrix an identity matrix, so an
                        // untransformed group adds its paths unchanged.
                        matrix.reset();
                    }

                    path.transform(matrix);
                    this.otherPath.addPath(path);
                }
            } else {
                Path path = ((PathProvider)content).getPath();
                this.otherPath.addPath(path);
            }
        }

        // Reading index 0 requires at least one absorbed content; with an empty list this throws
        // IndexOutOfBoundsException.
        Object content = this.contents.get(0);
        if (content instanceof ShapeGroup) {
            ShapeGroup shapeGroup = (ShapeGroup) content;
            ArrayList firstContents = (ArrayList) shapeGroup.getContents();
            for (int j = 0; j < firstContents.size(); j++) {
                PathProvider render2 = (PathProvider) firstContents.get(j);
                Path path2 = render2.getPath();
                AnimatableTransform transform = shapeGroup.transform;
                Matrix matrix2;
                if (transform != null) {
                    matrix2 = transform.getMatrix();
                } else {
                    matrix2 = shapeGroup.matrix;
                    matrix2.reset();
                }
                path2.transform(matrix2);
                this.firstPath.addPath(path2);
            }
        } else {
            Path path3 = ((PathProvider)content).getPath();
            // A plain content's path is copied into firstPath with set rather than added, which
            // replaces anything already there.
            this.firstPath.set(path3);
        }
        this.resultPath.op(this.firstPath, this.otherPath, op);
    }

    @Override
    public final void dispatchChanges(List oldList, List newList) {
        for(int i=0;i<this.contents.size();++i)
            ((PathProvider) this.contents.get(i)).dispatchChanges(oldList, newList);
    }

    @Override
    public final void absorbPreviousContents(ListIterator iterator) {
        while (iterator.hasPrevious()) {
            if (iterator.previous() == this) {
                break;
            }
        }
        while (iterator.hasPrevious()) {
            Object element = iterator.previous();
            if (element instanceof PathProvider) {
                this.contents.add((PathProvider) element);
                iterator.remove();
            }
        }
    }

    @Override
    public final Path getPath() {
        this.resultPath.reset();
        // When the merge parameters' enabled flag is set, an empty path is returned.
        if (this.mergeParams.enabled) {
            return this.resultPath;
        }
        // The mode becomes a zero-based index. Index 0 concatenates all paths in contents order
        // with no boolean operation. Indexes 1 to 4 pick union, reverse difference, intersect and
        // xor. Any other index leaves the path empty.
        int mergeParamsInt = ResourceUtils.toZeroBased(this.mergeParams.mode);
        switch (mergeParamsInt) {
            case 0 -> {
                int i=0;
                while (i < this.contents.size()) {
                    this.resultPath.addPath(((PathProvider) this.contents.get(i)).getPath());
                    ++i;
                }
            }
            case 1 -> combinePaths(Path.Op.UNION);
            case 2 -> combinePaths(Path.Op.REVERSE_DIFFERENCE);
            case 3 -> combinePaths(Path.Op.INTERSECT);
            case 4 -> combinePaths(Path.Op.XOR);
        }
        return this.resultPath;
    }
}
