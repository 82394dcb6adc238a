/*
 * Decorates another Interceptor to recover from clock-skew rejections. A 422 response triggers a
 * retry: the "HS-UEpoch" header, read as server time in seconds, sets a stored float correction
 * equal to the server time minus the local time. The request is then repeated on a copied session.
 * After the retries run out, an ApiException is thrown instead.
 */
package unnamed;

import java.util.List;

public class TimestampRetryHandler implements Interceptor
{
    private final Interceptor delegate;
    private final PreferenceStore timeCorrection;
    
    public TimestampRetryHandler( final Interceptor delegate, final ServiceProvider serviceProvider )
    {
        this.delegate = delegate;
        // The correction store comes from the service provider at construction time and is kept
        // for every call.
        this.timeCorrection = serviceProvider.getDownloadQueue();
    }
    
    @Override
    public ApiResponse execute( final RequestSession apiContext )
    {
        // Three retries allow at most four calls to the delegate.
        return executeWithRetry( apiContext, 3 );
    }
    
    private ApiResponse executeWithRetry( final RequestSession apiContext, final int retries )
    {
        final ApiResponse response = delegate.execute( apiContext );
        if ( response.statusCode == HttpCodes.UNPROCESSABLE_ENTITY )
        {
            // Trace: the calls run with retries 3, 2, 1 and 0, and a fourth 422 reaches this
            // branch and throws TIMESTAMP_CORRECTION_RETRIES_EXHAUSTED.
            if ( retries == 0 )
            {
                throw ApiException.wrapWithType( null, ApiErrorCode.TIMESTAMP_CORRECTION_RETRIES_EXHAUSTED );
            }
            final int leftRetries = retries - 1;
            final String correctedTime = findHeaderValue( response.fields, "HS-UEpoch" );
            // Without the header, the correction is left unchanged but the retry still happens.
            if ( correctedTime != null )
            {
                // For example, a header of "1000.5" with a local time of 990.0 s stores 10.5; a
                // non-numeric header makes parseDouble throw NumberFormatException.
                timeCorrection.setFloatPref( ( float )( Double.parseDouble( correctedTime ) - System.currentTimeMillis() / 1000.0 ) );
            }
            // Retry with a copy of the request session
            final RequestSession retryApiContext = new RequestSession( apiContext );
            // Each retry goes back through the 422 check, so a non-422 response at any depth is
            // returned directly.
            return executeWithRetry( retryApiContext, leftRetries );
        }
        return response;
    }
    
    /**
     * Header names match whatever their case, as in HTTP; the first match wins and null names are
     * skipped.
     */
    private String findHeaderValue( final List<NameValuePair> headers, final String item )
    {
        for ( final NameValuePair nvp : headers )
        {
            if ( nvp.name != null && nvp.name.equalsIgnoreCase( item ) )
            {
                return nvp.value;
            }
        }
        return null;
    }
}
