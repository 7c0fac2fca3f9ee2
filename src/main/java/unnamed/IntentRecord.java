package unnamed;

import java.util.Map;

/**
 * Immutable value record; equals and hashCode read type and params directly, so both must be
 * non-null.
 */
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
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IntentRecord)) {
            return false;
        }
        IntentRecord intentRecord = (IntentRecord) obj;
        return this.type.equals(intentRecord.type) && this.priceKopeks == intentRecord.priceKopeks && this.params.equals(intentRecord.params) && this.createdAt == intentRecord.createdAt;
    }

    @Override
    public final int hashCode() {
        // Folds fields in declared order with multiplier 31; any change here must stay consistent
        // with equals.
        return Long.hashCode(this.createdAt) + ((this.params.hashCode() + StringConcat.hashStep(this.priceKopeks, this.type.hashCode() * 31, 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Intent(type=" + this.type + ", priceKopeks=" + this.priceKopeks + ", params=" + this.params + ", createdAt=" + this.createdAt + ")";
    }
}
