/*
 * Wraps a Facebook Graph request error in the project's dialog exception type and keeps the
 * FacebookRequestError, so callers can read its status and codes.
 */
package unnamed;

import com.facebook.FacebookRequestError;

public class FacebookServiceException extends DialogBaseException {

	private static final long serialVersionUID = 1L;

	private final FacebookRequestError error;

	public FacebookServiceException(FacebookRequestError error, String message) {
		super(message);

		this.error = error;
	}

	public final FacebookRequestError getError() {
		return error;
	}

	@Override
	public final String toString() {
		// Builds the text from the stored error's HTTP status, error code, type and message, not
		// from the message passed to the constructor.
		return "{FacebookServiceException: "
				+ "httpResponseCode: " + error.getRequestStatusCode() + ", "
				+ "facebookErrorCode: " + error.getErrorCode() + ", "
				+ "facebookErrorType: " + error.getErrorType() + ", "
				+ "message: " + error.getErrorMessage()
				+ "}";
	}
}
