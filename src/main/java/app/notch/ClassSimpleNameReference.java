/*
 * A callable reference whose value is the simple class name of its receiver. Equality uses owner,
 * name, signature and receiver, while hashing uses only the first three. toString either defers to
 * the reflected form or prints a fixed property text.
 */
package app.notch;

public final class ClassSimpleNameReference extends CallableReferenceBase implements ValueSupplier4, ReflectedCallable {
    public final boolean isOriginal;

    public ClassSimpleNameReference(BaseFixedState info) {
        // The owner is CompatHelper, with a fixed name and JVM method signature that equals and
        // hashCode compare.
        super(info, CompatHelper.class, "classSimpleName", "getClassSimpleName(Ljava/lang/Object;)Ljava/lang/String;", true);
        isOriginal = false;
    }

    @Override
    public final Object getValue() {
        return receiver.getClass().getSimpleName();
    }

    public final ReflectedCallable getReflected() {
        // When isOriginal is false, the first call stores this object as its own reflected form,
        // and later calls return that stored value.
        if (this.isOriginal) {
            return this;
        } else {
            ReflectedCallable reflected = this.reflected;
            if (reflected == null) {
                ReflectionHolder.FACTORY.getClass();
                this.reflected = this;
                return this;
            }

            return reflected;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other != this) {
            if (other instanceof ClassSimpleNameReference) {
                CallableReferenceBase that = (CallableReferenceBase) other;
                // The receiver must match as well; hashCode leaves it out, and equal objects still
                // hash alike because they share owner, name and signature.
                return this.getOwner().equals(that.getOwner()) && this.name.equals(that.name) && this.signature.equals(that.signature) && Preconditions.objectsEqual(this.receiver, that.receiver);
            } else {
                return other instanceof ClassSimpleNameReference ? other.equals(this.getReflected()) : false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int result = this.getOwner().hashCode();
        // Combines the owner, name and signature hashes with the usual multiplier of 31.
        result = (result * 31 + this.name.hashCode()) * 31 + this.signature.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        ReflectedCallable reflected = this.getReflected();
        // When the reflected form is this object, the output is "property " followed by the name
        // and the fixed suffix.
        if (reflected != this) {
            return reflected.toString();
        } else {
            StringBuilder builder = new StringBuilder("property ");
            String propertyName = this.name;
            return ResourceUtils.appendTwoStrings(builder, propertyName, " (Kotlin reflection is not available)");
        }
    }

}
