/*
 * Wraps one raw list whose element type depends on the caller: trim segments for path trimming,
 * ClassEntry or TypePair records for type lookups, or ValueFrame keyframes for building an
 * animation. Each method casts the elements to the type it expects, so a list works only with the
 * methods that match its contents. The two lookup methods are synchronized on this instance; the
 * others are not.
 */
package app.notch;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TypeRegistry implements StateProvider3 {
    public final ArrayList items;

    public TypeRegistry(ArrayList items) {
        this.items = items;
    }

    /**
     * Every argument value creates the same empty list.
     */
    public TypeRegistry(int i) {
        switch (i) {
            case 2:
                this.items = new ArrayList();
                return;
            case 3:
                this.items = new ArrayList();
                return;
            case 4:
                this.items = new ArrayList();
                return;
            default:
                this.items = new ArrayList();
                return;
        }
    }

    public void applyPathTransforms(Path path) {
        // Trims are applied from the last item to the first, skipping null or hidden segments.
        // Start and end are percentages divided by 100 and the offset is degrees divided by 360,
        // so 25, 75 and 90 become 0.25, 0.75 and 0.25.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            TrimPathSegment segment = (TrimPathSegment) this.items.get(i);
            Matrix matrix = DrawUtils.tempMatrix;
            if (!(segment == null || segment.hidden)) {
                DrawUtils.trimPath(path, segment.startValue.getFloatValue() / 100.0f, segment.endValue.getFloatValue() / 100.0f, segment.offsetValue.getFloatValue() / 360.0f);
            }
        }
    }

    /**
     * Returns the handler of the first entry whose type is the class or one of its supertypes, so
     * earlier entries win; returns null when none match.
     */
    public synchronized ClassHandler findByClass(Class clazz) {
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            ClassEntry entry = (ClassEntry) this.items.get(i);
            if (entry.type.isAssignableFrom(clazz)) {
                return entry.handler;
            }
        }
        return null;
    }

    @Override
    public BaseAnimation getSession() {
        // The first frame is read without a size check, so the list needs at least one item. A
        // static first frame gives a FrameSequenceAnimation; otherwise a PathValueCalculator is
        // returned.
        if (((ValueFrame) this.items.get(0)).isStatic()) {
            return new FrameSequenceAnimation(1, this.items);
        }
        return new PathValueCalculator(this.items);
    }

    /**
     * If the target type is already a supertype of the source, only the target is returned.
     * Otherwise, each distinct value type is collected, in list order, from pairs whose key
     * accepts the source and whose value fits the target.
     */
    public synchronized ArrayList findAssignableTypes(Class clazz, Class clazz2) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        if (clazz2.isAssignableFrom(clazz)) {
            arrayList.add(clazz2);
        } else {
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                TypePair k = (TypePair) it.next();
                if (k.keyType.isAssignableFrom(clazz) && clazz2.isAssignableFrom(k.valueType) && !arrayList.contains(k.valueType)) {
                    arrayList.add(k.valueType);
                }
            }
        }
        return arrayList;
    }

    @Override
    public List getItems() {
        // Returns the live list, so changes the caller makes show up here.
        return this.items;
    }

    @Override
    public boolean isActive() {
        // Active only when the list holds exactly one frame and that frame is static.
        return this.items.size() == 1 && ((ValueFrame) this.items.get(0)).isStatic();
    }
}
