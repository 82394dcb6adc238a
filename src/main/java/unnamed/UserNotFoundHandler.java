/*
 * Decorates another Interceptor: a NOT_FOUND (404) status becomes an ApiException typed
 * USER_NOT_FOUND, and every other response is returned as is.
 */
package unnamed;

public class UserNotFoundHandler implements Interceptor
{
    private final Interceptor delegate;
    
    public UserNotFoundHandler( final Interceptor delegate )
    {
        this.delegate = delegate;
    }
    
    @Override
    public ApiResponse execute( final RequestSession apiContext )
    {
        final ApiResponse response = delegate.execute( apiContext );
        if ( response.statusCode == HttpCodes.NOT_FOUND )
        {
            // The exception carries no cause and a statusCode of 0.
            throw ApiException.wrapWithType( null, ApiErrorCode.USER_NOT_FOUND );
        }
        return response;
    }
}
