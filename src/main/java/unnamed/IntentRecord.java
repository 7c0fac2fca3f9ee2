/*
 * Immutable record of an intent with a type, a price in kopeks, a parameter map and a creation
 * time, with equality and hashing over all four fields.
 */
package unnamed;

import java.util.Map;

public final class IntentRecord {
    public final String type;
    public final int priceKopeks;
    public final Map params;
    public final long createdAt;

    public IntentRecord(String type, int priceKopeks, Map params, long createdAt) {
        this.type = type;
        this.priceKopeks = priceKopeks;
        this.params = params;
        this.createdAt = createdAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IntentRecord)) {
            return false;
        }
        IntentRecord that = (IntentRecord) other;
        // type and params are dereferenced, so both must be non-null for equals to work.
        return this.type.equals(that.type) && this.priceKopeks == that.priceKopeks && this.params.equals(that.params) && this.createdAt == that.createdAt;
    }

    @Override
    public final int hashCode() {
        // StringConcat.hashStep gets the price, the type hash times 31, and 31 to merge the first
        // two fields; the params hash and createdAt are then folded in with a further
        // multiplication by 31.
        return Long.hashCode(this.createdAt) + ((this.params.hashCode() + StringConcat.hashStep(this.priceKopeks, this.type.hashCode() * 31, 31)) * 31);
    }

    @Override
    public final String toString() {
        // The text labels the object Intent, not IntentRecord.
        return "Intent(type=" + this.type + ", priceKopeks=" + this.priceKopeks + ", params=" + this.params + ", createdAt=" + this.createdAt + ")";
    }
}
