/*
 * Receives authentication errors for a user and turns the two token-related error codes into an
 * AuthTokenError. When one matches and the user is active, it first calls every locally registered
 * AuthFailureListener and then hands the user and error to the container's dispatcher. Any other
 * error code, or an inactive user, produces no notification at all.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class AuthFailureNotifier {
    /**
     * Duplicates are allowed, so a listener added twice is called twice per failure and needs two
     * removeListener calls to drop out fully.
     */
    List<AuthFailureListener> listeners = new ArrayList<>();
    CoreManager container;

    public AuthFailureNotifier(CoreManager container) {
        this.container = container;
    }

    /*
    Authentication Listener
     */
    public void addListener(AuthFailureListener listener){
        if(listener != null){
            listeners.add(listener);
        }
    }
    public void removeListener(AuthFailureListener listener){
        if(listener != null){
            listeners.remove(listener);
        }
    }

    /**
     * The user must be non-null because isActive() is called before any other check.
     */
    public void onAuthError(UserRecord user, FilterOption errorType) {
        // Only notify for an active user.
        if (user.isActive()) {
            AuthTokenError errorState = null;

            // The error type is compared by identity (==) with the ApiErrorCode constants, so only
            // those exact instances match; anything else leaves errorState null and nothing is
            // sent.
            if (errorType == ApiErrorCode.AUTH_TOKEN_NOT_PROVIDED) {
                errorState = AuthTokenError.AUTH_TOKEN_NOT_PROVIDED;
            }
            else if (errorType == ApiErrorCode.INVALID_AUTH_TOKEN) {
                errorState = AuthTokenError.INVALID_AUTH_TOKEN;
            }

            if (errorState != null) {
                //Notify registered listeners first.
                notifyListeners();

                //Broadcast auth failure event to registered listeners.
                container.getDispatcher().notifyAuthFailure(user, errorState);
            }
        }
    }

    /**
     * Listeners are called in the order they were added, with no arguments, so they learn only
     * that a failure happened and not which user or error.
     */
    private void notifyListeners(){
        for(AuthFailureListener l : listeners){
            if (l != null) {
                l.onAuthFailed();
            }
        }
    }

    public interface AuthFailureListener {
        void onAuthFailed();
    }

}
