/*
 * Type name for an array, formed by appending "Array" to the element's Java name, so "String"
 * becomes "StringArray".
 */
package unnamed;

public final class ArrayTypeName extends TypeNameBase {
    public final String arrayName;

    public ArrayTypeName(TypeInfo typeInfo) {
        super(typeInfo);
        String javaName = typeInfo.getJavaName();
        this.arrayName = javaName + "Array";
    }

    @Override // unnamed.TypeNameBase
    public final String getName() {
        return this.arrayName;
    }
}
