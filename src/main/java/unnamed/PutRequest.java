/*
 * Sends a PUT with a form-encoded body built the same way as for POST. Null keys and values are
 * dropped, buildParams is asked for the PUT parameters, and each pair is UTF-8 URL-encoded and
 * joined with '&'. The body goes to PutRequest2 with the base headers, a form content-type and a
 * timeout value of 5000.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PutRequest extends BaseGetRequest implements Interceptor
{
    public PutRequest( final String baseUrl, final CoreManager coreManager, final ServiceProvider httpMethod )
    {
        super( baseUrl, coreManager, httpMethod );
    }
    
    @Override
    HttpRequest2 buildRequest( final RequestSession apiContext )
    {
        // Filter out null keys and values
        Map<String, String> requestParams = AuthParams2.copyNonNullEntries( apiContext.headers );
        // Encoding uses the filtered copy, so nulls from the session headers never reach
        // URLEncoder.
        String encodedParams = encodeForm( requestParams );
        return new PutRequest2( getUrl(), encodedParams, getHeaders( apiContext.getSessionId(), apiContext ), 5000 );
    }
    
    @Override
    protected List<NameValuePair> getHeaders( final String appId, final RequestSession apiContext )
    {
        final List<NameValuePair> headers = super.getHeaders( appId, apiContext );
        // The form content-type is appended after whatever the base class supplies.
        headers.add( new NameValuePair( "Content-type", "application/x-www-form-urlencoded" ) );
        return headers;
    }
    
    protected String encodeForm( final Map<String, String> params )
    {
        // The PUT method is passed here, so buildParams can give parameters that differ from a
        // POST.
        final Map<String, String> all = buildParams( HttpMethod.PUT, params );
        final List<String> encoded = new ArrayList<String>();
        for ( final Map.Entry<String, String> entry : all.entrySet() )
        {
            try
            {
                // For example, key "k" with value "1+1=2" becomes "k=1%2B1%3D2", keeping the
                // separators unambiguous.
                encoded.add( URLEncoder.encode( entry.getKey(), "UTF-8" ) + "=" + URLEncoder.encode( entry.getValue(), "UTF-8" ) );
            }
            catch ( final UnsupportedEncodingException e )
            {
                // Unreachable in practice because every Java platform supports UTF-8; it is
                // reported with type UNSUPPORTED_ENCODING_EXCEPTION.
                throw ApiException.wrapWithType( e, ApiErrorCode.UNSUPPORTED_ENCODING_EXCEPTION );
            }
        }
        return StringHelper.join( "&", encoded );
    }
}
