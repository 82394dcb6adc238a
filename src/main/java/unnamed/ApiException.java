package unnamed;

public class ApiException extends RuntimeException
{
    public final Exception cause;
    public final FilterOption errorType;
    public final String message;
    // The HTTP status that raised this error; each error keeps its own.
    int statusCode;
    
    private ApiException( final Exception cause, final FilterOption error, final String message, final int statusCode )
    {
        super( message, cause );
        this.cause = cause;
        this.errorType = error;
        this.message = message;
        this.statusCode = statusCode;
    }
    
    public static ApiException wrap( final Exception cause )
    {
        return wrapWithType( cause, null );
    }
    
    public static ApiException wrapWithType( final Exception cause, final FilterOption errorType )
    {
        return wrapWithTypeAndMessage( cause, errorType, null );
    }
    
    /**
     * Nesting is flattened, so cause is never itself an ApiException; a given type or message
     * overrides the inner one.
     */
    public static ApiException wrapWithTypeAndMessage( final Exception cause, final FilterOption noConfig, final String msg )
    {
        // Unwrap the cause if it is already an ApiException
        final FilterOption error;
        final Exception unwrappedCause;
        String message = msg;
        int statusCode = 0;
        if ( cause instanceof ApiException )
        {
            ApiException e = ( ApiException )cause;
            unwrappedCause = e.cause;
            
            if ( noConfig == null )
            {
                error = e.errorType; // carry forward old error type
                statusCode = e.statusCode;
            }
            else
            {
                error = noConfig;
            }
            
            if ( message == null )
            {
                message = e.message; // carry forward the old error message
            }
            else
            {
                // do nothing; use message provided
            }
        }
        else
        {
            unwrappedCause = cause;
            
            if ( noConfig == null )
            {
                // Plain causes with no type get GENERIC, so errorType is never null for them.
                error = GenericError.GENERIC; // assign generic error type
            }
            else
            {
                error = noConfig;
            }
            
            // message already OK; use this one
        }
        
        return new ApiException( unwrappedCause, error, message, statusCode );
    }
    
    /*
     * Return appropriate error code as error type. Return default if no errorType of ApiErrorCode is found.
     */
    public int getErrorCode()
    {
        if ( this.errorType instanceof ApiErrorCode )
        {
            return this.statusCode;
        }
        return 0;
    }
    
    public boolean hasCause()
    {
        return cause != null;
    }
}
