/*
 * Sends a POST with a form-encoded body. Null keys and values are dropped from the session
 * headers, buildParams completes the POST parameters, and each key and value is UTF-8 URL-encoded
 * and joined with '&'. The body, the base headers plus a form content-type, and a timeout value of
 * 5000 are handed to PostRequest2.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostRequest extends BaseGetRequest implements Interceptor
{
    public PostRequest( final String baseUrl, final CoreManager coreManager, final ServiceProvider httpMethod )
    {
        super( baseUrl, coreManager, httpMethod );
    }
    
    @Override
    HttpRequest2 buildRequest( final RequestSession apiContext )
    {
        // Filter out null keys and values
        Map<String, String> requestParams = AuthParams2.copyNonNullEntries( apiContext.headers );
        // The body is built from the filtered map, so no null key or value from the headers
        // reaches URLEncoder.
        String encodedParams = encodeForm( requestParams );
        return new PostRequest2( getUrl(), encodedParams, getHeaders( apiContext.getSessionId(), apiContext ), 5000 );
    }
    
    @Override
    protected List<NameValuePair> getHeaders( final String appId, final RequestSession apiContext )
    {
        final List<NameValuePair> headers = super.getHeaders( appId, apiContext );
        // Added after the base headers, so it follows them in the list.
        headers.add( new NameValuePair( "Content-type", "application/x-www-form-urlencoded" ) );
        return headers;
    }
    
    protected String encodeForm( final Map<String, String> params )
    {
        // Parameters are taken from buildParams for POST, not only from the caller's map.
        final Map<String, String> all = buildParams( HttpMethod.POST, params );
        final List<String> encoded = new ArrayList<String>();
        for ( final Map.Entry<String, String> entry : all.entrySet() )
        {
            try
            {
                // Key and value are encoded separately so '=' and '&' inside them cannot break
                // pairs; for example, key "a b" with value "x&y" becomes "a+b=x%26y".
                encoded.add( URLEncoder.encode( entry.getKey(), "UTF-8" ) + "=" + URLEncoder.encode( entry.getValue(), "UTF-8" ) );
            }
            catch ( final UnsupportedEncodingException e )
            {
                // The Java platform must support UTF-8, so this branch is not reached in practice;
                // it would surface as an ApiException typed UNSUPPORTED_ENCODING_EXCEPTION.
                throw ApiException.wrapWithType( e, ApiErrorCode.UNSUPPORTED_ENCODING_EXCEPTION );
            }
        }
        // Pairs follow the iteration order of the map from buildParams, so parameter order is
        // whatever that map gives.
        return StringHelper.join( "&", encoded );
    }
}
