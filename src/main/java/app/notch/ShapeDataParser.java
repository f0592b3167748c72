/*
 * Parses one shape JSON object into ShapeData: vertices under v, in-tangents under i, out-tangents
 * under o and a closed flag under c, with points scaled by scale. The object may come bare or
 * wrapped in an array. Each vertex after the first gets a cubic curve whose control points are the
 * previous vertex plus its out-tangent and the current vertex plus its in-tangent. A closed shape
 * gets one more curve back to the first vertex.
 */
package app.notch;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShapeDataParser implements Evaluator {
    public static final ShapeDataParser INSTANCE = new ShapeDataParser();
    /**
     * The order of the names sets selectName's result: c is 0, v is 1, i is 2 and o is 3.
     */
    public static final TaggedHolder JSON_NAMES = TaggedHolder.escapeJsonArray("c", "v", "i", "o");

    @Override
    public final Object evaluate(Frame jsonReader, float scale) {
        List<PointF> list = null;
        boolean z = false;
        // Peek value 1 leads to beginArray here, and value 2 to endArray below, so an object
        // wrapped in an array is unwrapped on both sides.
        if (jsonReader.peek() == 1) {
            jsonReader.beginArray();
        }
        List<PointF> list2 = null;
        List<PointF> list3 = null;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            int v = jsonReader.selectName(JSON_NAMES);
            if (v == 0) {
                z = jsonReader.nextBoolean();
            } else if (v != 1) {
                int i = 2;
                if (v != i) {
                    int i2 = 3;
                    if (v != i2) {
                        // Names outside the four known ones are skipped together with their
                        // values.
                        jsonReader.skipName();
                        jsonReader.skipValue();
                    } else {
                        list = JsonParsers.parsePoints(jsonReader, scale);
                    }
                } else {
                    list3 = JsonParsers.parsePoints(jsonReader, scale);
                }
            } else {
                list2 = JsonParsers.parsePoints(jsonReader, scale);
            }
        }
        jsonReader.endObject();
        if (jsonReader.peek() == 2) {
            jsonReader.endArray();
        }
        // All three point lists are required. An empty vertex list gives an open shape at the
        // origin with no curves, whatever c said.
        if (list2 == null || list3 == null || list == null) {
            throw new IllegalArgumentException("Shape data was missing information.");
        } else if (list2.isEmpty()) {
            return new ShapeData(new PointF(), false, Collections.emptyList());
        } else {
            int size = list2.size();
            PointF pointF = list2.get(0);
            ArrayList arrayList = new ArrayList(size);
            // Example: vertices A and B with closed set give curve 1 = (A+o[0], B+i[1], B) and a
            // closing curve = (B+o[1], A+i[0], A). The tangent lists need at least as many points
            // as the vertex list, or get throws.
            for (int i3 = 1; i3 < size; i3++) {
                PointF pointF2 = list2.get(i3);
                int i4 = i3 - 1;
                PointF pointF3 = list2.get(i4);
                PointF pointF4 = list.get(i4);
                PointF pointF5 = list3.get(i3);
                PointF a = KeyPathUtils.add(pointF3, pointF4);
                PointF a2 = KeyPathUtils.add(pointF2, pointF5);
                arrayList.add(new CubicBezierCurve(a, a2, pointF2));
            }
            if (z) {
                PointF pointF6 = list2.get(0);
                int i5 = size - 1;
                PointF pointF7 = list2.get(i5);
                PointF pointF8 = list.get(i5);
                PointF pointF9 = list3.get(0);
                PointF a3 = KeyPathUtils.add(pointF7, pointF8);
                PointF a4 = KeyPathUtils.add(pointF6, pointF9);
                arrayList.add(new CubicBezierCurve(a3, a4, pointF6));
            }
            return new ShapeData(pointF, z, arrayList);
        }
    }
}
