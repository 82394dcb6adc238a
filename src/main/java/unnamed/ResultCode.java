/*
 * Mutable holder that pairs an integer result code with a message string.
 */
package unnamed;

public class ResultCode {
	public int code;
	public String message;

	public ResultCode(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
