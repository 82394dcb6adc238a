/*
 * Fetches one page of conversation history for the given user record. Each call builds a fresh
 * request chain and fresh auth parameters, posts them, and parses the response body into an
 * IssuePage.
 */
package unnamed;

import java.util.HashMap;

public class HistoryLoader {

    private ServiceProvider session;
    private CoreManager apiConfig;
    private UserRecord settings;

    public HistoryLoader(ServiceProvider session, CoreManager apiConfig, UserRecord settings) {
        this.session = session;
        this.apiConfig = apiConfig;
        this.settings = settings;
    }

    /**
     * execute enters StatusCodeInterceptor, which wraps the timestamp retry, non-retriable and
     * auth-error layers in turn, with the POST request innermost.
     */
    private Interceptor buildFetcher() {
        PostRequest httpRequest = new PostRequest("/conversations/history/", apiConfig, session);

        AuthErrorInterceptor t1 = new AuthErrorInterceptor(httpRequest);
        NonRetriableInterceptor t2 = new NonRetriableInterceptor(t1);
        TimestampRetryHandler t3 = new TimestampRetryHandler(t2, session);
        Interceptor fetcher = new StatusCodeInterceptor(t3);

        return fetcher;
    }

    private RequestSession buildRequest(String cursor) {
        HashMap<String, String> authParams = AuthParams2.buildAuthParamsFromIdentity(settings);
        // The cursor is put after the identity parameters, so it replaces any cursor key they
        // already hold.
        authParams.put("cursor", cursor);

        RequestSession h = new RequestSession(authParams);

        return h;
    }

    public IssuePage loadHistory(String cursor) {
        final Interceptor controller = buildFetcher();
        final RequestSession request = buildRequest(cursor);

        ApiResponse apiResponse = controller.execute(request);

        return session.getParser().parsePage(apiResponse.body);
    }
}
