/*
 * Decorates another Interceptor: a status of PRECONDITION_FAILED (412) becomes an ApiException,
 * and all other responses pass through unchanged.
 */
package unnamed;

public class PreConditionFailedHandler implements Interceptor
{
    private final Interceptor delegate;
    
    public PreConditionFailedHandler( final Interceptor delegate )
    {
        this.delegate = delegate;
    }
    
    @Override
    public ApiResponse execute( final RequestSession apiContext )
    {
        final ApiResponse response = delegate.execute( apiContext );
        if ( response.statusCode == HttpCodes.PRECONDITION_FAILED )
        {
            // With a null cause, the exception gets no cause, a statusCode of 0, and type
            // USER_PRE_CONDITION_FAILED.
            throw ApiException.wrapWithType( null, ApiErrorCode.USER_PRE_CONDITION_FAILED );
        }
        return response;
    }
}
