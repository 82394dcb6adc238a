/*
 * A checked exception that carries a message and the exception that caused it.
 */
package unnamed;

public class ParseException extends Exception {
	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
