/*
 * Adapts the FetchCallback signing step to GetRequest: each sign call builds a fresh GetRequest
 * for the stored url and returns the parameters it builds for the given method.
 */
package unnamed;

import java.util.Map;

/**
 * Signs an attachment download with the SDK's request parameters.
 */
public class DownloadContext implements FetchCallback {
    private final CoreManager core;
    private final ServiceProvider provider;
    private final String url;

    public DownloadContext(CoreManager core, ServiceProvider provider, String url) {
        this.core = core;
        this.provider = provider;
        this.url = url;
    }

    @Override
    public Map<String, String> sign(HttpMethod method, Map<String, String> params) {
        return new GetRequest(url, core, provider).buildParams(method, params);
    }
}
