/*
 * Holds a key class, a value class and a TransformOperator, each final and set only by the
 * constructor.
 */
package app.notch;

public final class TypePair {
   public final Class keyType;
   public final Class valueType;
   public final TransformOperator converter;

   public TypePair(Class keyType, Class valueType, TransformOperator converter) {
      this.keyType = keyType;
      this.valueType = valueType;
      this.converter = converter;
   }
}
