package unnamed;

import javax.annotation.Nullable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public interface Interceptor2 {
    /**
     * Returns a result for the given request and response, or null.
     */
    @Nullable
    Request intercept(Route request, Response response);

    /** A no-op interceptor. */
    Interceptor2 NO_OP = new Interceptor2() {
        // Always returns null, meaning no result.
        @Override
        public Request intercept(Route request, Response response) {
            return null;
        }
    };
}
