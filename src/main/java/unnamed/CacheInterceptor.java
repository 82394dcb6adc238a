package unnamed;

/**
 * Keeps the session id stable per key and tag, so repeated attempts reuse the first id.
 */
public class CacheInterceptor implements Interceptor {
    private Interceptor next;
    private StatusMatcher condition;
    private PreferenceStore cache;
    private String cacheKey;
    private String cacheTag;

    public CacheInterceptor(Interceptor next, ServiceProvider config,
                            StatusMatcher condition, String cacheKey, String cacheTag) {
        this.next = next;
        this.condition = condition;
        this.cache = config.getDownloadQueue();
        this.cacheKey = cacheKey;
        this.cacheTag = cacheTag;
    }

    @Override
    public ApiResponse execute(RequestSession session) {
        // Reuse the stored session id for this key, or store the current one
        String cached = cache.getPrefOr(cacheKey, cacheTag);
        if (StringUtils.isBlank(cached)) {
            cache.putPrefTriple(cacheKey, cacheTag, session.getSessionId());
        } else {
            session.setSessionId(cached);
        }
        ApiResponse response = next.execute(session);
        // Drop the stored entry once the response is missing or matches the condition
        if (response == null || condition.matches(response.statusCode)) {
            cache.setPref(cacheKey, cacheTag);
            cache.removePref(session.getSessionId());
        }
        return response;
    }
}
