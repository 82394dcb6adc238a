/*
 * Unit tests of the HTTP interceptors with no Android runtime involved. Each interceptor wraps the
 * next one in the chain, and answering builds the innermost one, which returns a fixed status and
 * body. errorOf runs a chain and returns the errorType of the ApiException it throws, failing when
 * nothing is thrown. The tests cover the mapping from status to error, the status kept on each
 * exception, the single 413 retry with folded metadata, and ETag storage, using dynamic proxies
 * for the services the interceptors ask for.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** The interceptors that turn HTTP statuses into typed API errors. */
public class ChatCoreInterceptorTest {
    /**
     * Ignores the session and answers with no headers, so only the status and body drive the
     * interceptor above it.
     */
    private static Interceptor answering(final int status, final String body) {
        return new Interceptor() {
            @Override
            public ApiResponse execute(RequestSession session) {
                return new ApiResponse(status, body, Collections.<NameValuePair>emptyList());
            }
        };
    }

    /**
     * Runs the chain with an empty parameter map. The return after fail is unreachable, since fail
     * throws, but the compiler needs it.
     */
    private static FilterOption errorOf(Interceptor chain) {
        try {
            chain.execute(new RequestSession(new HashMap<String, String>()));
        } catch (ApiException e) {
            return e.errorType;
        }
        fail("no error");
        return null;
    }

    @Test
    public void statusesMapToTheirErrors() {
        // Each handler is built directly on the status it handles, with no other interceptors in
        // between.
        assertSame(ApiErrorCode.USER_NOT_FOUND, errorOf(new UserNotFoundHandler(answering(404, ""))));
        assertSame(ApiErrorCode.CONVERSATION_ARCHIVED, errorOf(new ArchivedInterceptor(answering(410, ""))));
        assertSame(ApiErrorCode.USER_PRE_CONDITION_FAILED, errorOf(new PreConditionFailedHandler(answering(412, ""))));
        assertSame(ApiErrorCode.CONTENT_UNCHANGED, errorOf(new NotModifiedInterceptor(answering(304, ""))));
        // A 401 is split by its body text: a missing token and an invalid token map to different
        // errors.
        assertSame(ApiErrorCode.AUTH_TOKEN_NOT_PROVIDED,
                errorOf(new AuthErrorInterceptor(answering(401, "missing user auth token"))));
        assertSame(ApiErrorCode.INVALID_AUTH_TOKEN,
                errorOf(new AuthErrorInterceptor(answering(401, "Invalid User Auth Token"))));
        // Any other 401 passes the auth check and ends as an unhandled status.
        assertEquals(401, new AuthErrorInterceptor(answering(401, "no")).execute(null).statusCode);
    }

    @Test
    public void errorsCarryTheirStatus() {
        try {
            // NonRetriableInterceptor turns 403 into NON_RETRIABLE. A 500 passes through it to
            // StatusCodeInterceptor, which throws UNHANDLED_STATUS_CODE, and a 201 returns
            // normally.
            new StatusCodeInterceptor(new NonRetriableInterceptor(answering(403, ""))).execute(null);
            fail();
        } catch (ApiException e) {
            assertSame(ApiErrorCode.NON_RETRIABLE, e.errorType);
            assertEquals(403, e.getErrorCode());
        }
        try {
            new StatusCodeInterceptor(new NonRetriableInterceptor(answering(500, ""))).execute(null);
            fail();
        } catch (ApiException e) {
            assertSame(ApiErrorCode.UNHANDLED_STATUS_CODE, e.errorType);
            assertEquals(500, e.getErrorCode());
        }
        assertEquals(201, new StatusCodeInterceptor(answering(201, "")).execute(null).statusCode);

        // a later error of the same type leaves an earlier one its own status
        ApiException[] errors = new ApiException[2];
        // Two exceptions of the same type, for 502 and 503, must each keep their own code, and
        // wrap must carry the code over.
        for (int i = 0; i < errors.length; i++) {
            try {
                new StatusCodeInterceptor(answering(502 + i, "")).execute(null);
                fail();
            } catch (ApiException e) {
                errors[i] = e;
            }
        }
        assertEquals(502, errors[0].getErrorCode());
        assertEquals(503, errors[1].getErrorCode());
        assertEquals(502, ApiException.wrap(errors[0]).getErrorCode());
    }

    @Test
    public void entityTooLargeRetriesOnceWithCustomMetaFolded() throws Exception {
        // Records the header map of each call. The first call answers 413 and later calls answer
        // 200.
        final List<Map<String, String>> sent = new ArrayList<>();
        Interceptor server = new Interceptor() {
            @Override
            public ApiResponse execute(RequestSession session) {
                sent.add(session.headers);
                return new ApiResponse(sent.size() == 1 ? 413 : 200, "", Collections.<NameValuePair>emptyList());
            }
        };
        // The proxy implements only getDataSerializer and returns null for every other method, so
        // the 413 path may use nothing else from the config.
        ServiceProvider config = (ServiceProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ServiceProvider.class}, (proxy, method, args) ->
                        method.getName().equals("getDataSerializer") ? new DefaultDataSerializer() : null);
        Map<String, String> params = new HashMap<>();
        // On the retry, b is lifted out of custom_meta next to a, and custom_fields is dropped
        // from the retry's map while the caller's map keeps it.
        params.put("meta", "{\"a\":1,\"custom_meta\":{\"b\":2}}");
        params.put("custom_fields", "{}");
        assertEquals(200, new EntityTooLargeInterceptor(server, config).execute(new RequestSession(params)).statusCode);
        Map<String, String> retry = sent.get(1);
        JSONObject meta = new JSONObject(retry.get("meta"));
        assertEquals(1, meta.getInt("a"));
        assertEquals(2, meta.getInt("b"));
        assertEquals(false, meta.has("custom_meta"));
        assertEquals(false, retry.containsKey("custom_fields"));
        assertEquals(true, params.containsKey("custom_fields"));

        sent.clear();
        // A server that always answers 413 gets one retry, after which the interceptor throws
        // ENTITY_TOO_LARGE_RETRIES_EXHAUSTED.
        Interceptor tooLarge = answering(413, "");
        assertSame(ApiErrorCode.ENTITY_TOO_LARGE_RETRIES_EXHAUSTED,
                errorOf(new EntityTooLargeInterceptor(tooLarge, config)));
    }

    @Test
    public void etagFromALowerCaseHeaderIsStored() {
        // A map backs the proxy store: putPref writes into it, getPref reads from it, and every
        // other method returns null.
        final Map<String, String> prefs = new HashMap<>();
        final PreferenceStore cache = (PreferenceStore) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PreferenceStore.class}, (proxy, method, args) -> {
                    if (method.getName().equals("putPref")) {
                        prefs.put((String) args[0], (String) args[1]);
                    }
                    return method.getName().equals("getPref") ? prefs.get(args[0]) : null;
                });
        ServiceProvider config = (ServiceProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ServiceProvider.class}, (proxy, method, args) ->
                        method.getName().equals("getDownloadQueue") ? cache : null);
        // The header name is lower case. The value must be stored with its quotes, under the route
        // passed to the constructor.
        Interceptor server = session -> new ApiResponse(200, "",
                Collections.singletonList(new NameValuePair("etag", "\"v2\"")));
        new ETagInterceptor(server, config, "/faqs/").execute(new RequestSession(new HashMap<String, String>()));
        assertEquals("\"v2\"", prefs.get("/faqs/"));
    }
}
