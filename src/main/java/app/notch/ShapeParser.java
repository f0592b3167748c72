/*
 * parseShape reads a property object whose k, x and y keys are matched by index in keyNames. k
 * goes through parseContents, which yields a sorted list of keyframes when it is an array, or a
 * single static value otherwise. x and y are parsed on their own, and a k result wins over both.
 */
package app.notch;

import java.util.ArrayList;
import com.airbnb.lottie.parser.moshi.JsonReader;

/**
 * Parses animated point values from Lottie JSON, given either as keyframes or as separate
 * x and y values.
 */
public abstract class ShapeParser {
  public static TypeRegistry parseContents(JsonReader reader, ParseContext context) {
    ArrayList shapes = new ArrayList<>();
    // Token 1 marks the start of an array
    if (reader.peek() == 1) {
      reader.beginArray();
      while (reader.hasNext()) {
        boolean hidden = reader.peek() == 3;
        ShapeValue shape = ShapeFactory.createShape(reader, context,
            DrawUtils.screenDensity(), CallKeywords.variant20, hidden, false);
        shapes.add(new ShapeEntry(context, shape));
      }
      reader.endArray();
      // Keyframes are sorted only after all of them are read.
      ShapeSorter.sort(shapes);
    } else {
      // A non-array k is one static value, wrapped as the only element of the list.
      shapes.add(new ShapeValue(JsonParsers.parseValue(reader, DrawUtils.screenDensity())));
    }
    return new TypeRegistry(shapes);
  }

  /**
   * selectName returns the index in this list: 0 for k, 1 for x, 2 for y, matching the cases in
   * parseShape.
   */
  public static final JsonOptions keyNames = JsonOptions.of(
          "k",
          "x",
          "y"
  );

  public static PositionValue parseShape(JsonReader reader, ParseContext context) {
    TypeRegistry segmentPoints = null;
    AxisValue xValue = null;
    AxisValue yValue = null;
    int count = 0;

    reader.beginObject();
    // Token 4 marks the end of the object
    while (reader.peek() != 4) {
      switch (reader.selectName(keyNames)) {
        case 0:
          segmentPoints = parseContents(reader, context);
          break;
        case 1:
          // A string value (token 6) holds an expression
          if (reader.peek() == 6) {
            reader.nextValue();
            // The expression is skipped and only flagged; the axis keeps whatever value it had,
            // which is null if none was read.
            count = 1;
          } else {
            xValue = Preconditions.buildExitTransition(reader, context, true);
          }
          break;
        case 2:
          if (reader.peek() == 6) {
            reader.nextValue();
            count = 1;
          } else {
            yValue = Preconditions.buildExitTransition(reader, context, true);
          }
          break;
        default:
          reader.skipValue();
          reader.nextValue();
      }
    }
    reader.endObject();

    // One warning is added however many expressions were seen.
    if (count != 0) {
      context.addWarning("Lottie doesn't support expressions.");
    }

    if (segmentPoints != null) {
      return segmentPoints;
    }
    // Without k, x and y are combined; either may be null when it was absent or given as an
    // expression.
    return new SplitDimensionValue(xValue, yValue);
  }
}
