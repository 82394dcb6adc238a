package unnamed;

import javax.annotation.Nullable;

public interface Interceptor2 {
    /**
     * Returns a result for the given request and response, or null.
     */
    @Nullable
    Result intercept(Request request, Response response);

    /** A no-op interceptor. */
    Interceptor2 NO_OP = new Interceptor2() {
        // Always returns null, meaning no result.
        @Override
        public Result intercept(Request request, Response response) {
            return null;
        }
    };
}
