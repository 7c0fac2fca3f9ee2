/*
 * Immutable value holding five network condition flags, with equality, hashing and text form all
 * derived from every flag.
 */
package unnamed;

/**
 * Immutable network state snapshot (isConnected, isValidated, isMetered, isNotRoaming, isBlocked).
 */
public final class NetworkState {
    public final boolean isConnected;
    public final boolean isValidated;
    public final boolean isMetered;
    public final boolean isNotRoaming;
    public final boolean isBlocked;

    public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming, boolean isBlocked) {
        this.isConnected = isConnected;
        this.isValidated = isValidated;
        this.isMetered = isMetered;
        this.isNotRoaming = isNotRoaming;
        this.isBlocked = isBlocked;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        // The class is final, so the instanceof test admits only NetworkState instances; equality
        // then requires all five flags to match.
        if (!(obj instanceof NetworkState)) return false;
        NetworkState other = (NetworkState) obj;
        if (this.isConnected != other.isConnected) return false;
        if (this.isValidated != other.isValidated) return false;
        if (this.isMetered != other.isMetered) return false;
        if (this.isNotRoaming != other.isNotRoaming) return false;
        return this.isBlocked == other.isBlocked;
    }

    @Override
    public final int hashCode() {
        // Folds the flags with the usual 31 multiplier, where Boolean.hashCode gives 1231 for true
        // and 1237 for false; flag order matters, so swapping two differing flags changes the
        // hash.
        int result = Boolean.hashCode(isConnected);
        result = result * 31 + Boolean.hashCode(isValidated);
        result = result * 31 + Boolean.hashCode(isMetered);
        result = result * 31 + Boolean.hashCode(isNotRoaming);
        return (result * 31) + Boolean.hashCode(isBlocked);
    }

    @Override
    public final String toString() {
        // Every flag is printed by name, so two states print identically exactly when they are
        // equal.
        return "NetworkState(isConnected=" + this.isConnected + ", isValidated=" + this.isValidated + ", isMetered=" + this.isMetered + ", isNotRoaming=" + this.isNotRoaming + ", isBlocked=" + this.isBlocked + ")";
    }


}
