package unnamed;

/**
 * Base of the SDK's own exceptions (dialogs, services, protocol).
 */
public class DialogBaseException extends RuntimeException {
	/**
	 * Unchecked, so throwing methods need not declare it.
	 */
	public DialogBaseException() {
		super();
	}

	public DialogBaseException(String message) {
		super(message);
	}
}
