package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Outcome of a failed request; image may be null, but request and throwable may not.
 */
public final class ErrorResult implements ImageResult {
    public final ApiResponse image;
    public final LoginRequest request;
    public final Throwable throwable;

    public ErrorResult(ApiResponse apiResponse, LoginRequest loginRequest, Throwable th) {
        this.image = apiResponse;
        this.request = loginRequest;
        this.throwable = th;
    }

    @Override
    public final LoginRequest getRequest() {
        return this.request;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorResult)) {
            return false;
        }
        ErrorResult errorResult = (ErrorResult) obj;
        // Throwable does not override equals, so unless a subclass does, two results are equal
        // only with the same throwable instance.
        return Intrinsics.areEqual(this.image, errorResult.image) && Intrinsics.areEqual(this.request, errorResult.request) && this.throwable.equals(errorResult.throwable);
    }

    @Override
    public final int hashCode() {
        ApiResponse apiResponse = this.image;
        // A null image hashes as 0; request and throwable are dereferenced directly.
        return this.throwable.hashCode() + ((this.request.hashCode() + ((apiResponse == null ? 0 : apiResponse.hashCode()) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "ErrorResult(image=" + this.image + ", request=" + this.request + ", throwable=" + this.throwable + ")";
    }
}
