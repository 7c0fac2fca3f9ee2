package unnamed;

import kotlin.NoWhenBranchMatchedException;

/**
 * Failures of a branch choice that matched no case.
 */
public final class ErrorHandler {
    private ErrorHandler() {
    }

    /** Thrown when a value matched none of the branches of an exhaustive choice. */
    public static void noBranchMatched() {
        throw new NoWhenBranchMatchedException();
    }
}
