/*
 * Value object for a failed image request that keeps an optional image, the request and the
 * throwable, with equality and hashing over all three.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorResult implements ImageResult {
    public final ApiResponse image;
    public final LoginRequest request;
    public final Throwable throwable;

    public ErrorResult(ApiResponse image, LoginRequest request, Throwable throwable) {
        this.image = image;
        this.request = request;
        this.throwable = throwable;
    }

    @Override
    public final LoginRequest getRequest() {
        return this.request;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ErrorResult)) {
            return false;
        }
        ErrorResult that = (ErrorResult) other;
        // The image may be null, so it is compared with areEqual; throwable is dereferenced
        // directly and must be non-null.
        return Intrinsics.areEqual(this.image, that.image) && Intrinsics.areEqual(this.request, that.request) && this.throwable.equals(that.throwable);
    }

    @Override
    public final int hashCode() {
        ApiResponse apiResponse = this.image;
        // Computes (imageHash*31 + requestHash)*31 + throwableHash, with a null image hashing to
        // 0; e.g. image null, request 2, throwable 3 gives (0+2)*31+3 = 65.
        return this.throwable.hashCode() + ((this.request.hashCode() + ((apiResponse == null ? 0 : apiResponse.hashCode()) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "ErrorResult(image=" + this.image + ", request=" + this.request + ", throwable=" + this.throwable + ")";
    }
}
