/*
 * Exception that carries an int error code and a url alongside its message; toString prints all
 * three on one line inside braces.
 */
package unnamed;

public class DialogException extends DialogBaseException
{
	static final long serialVersionUID = 1;
	private int errorCode;
	private String url;
	public DialogException(String message, int errorCode, String url) {
		super(message);
		this.errorCode = errorCode;
		this.url = url;
	}
	public int getErrorCode()
	{
		return errorCode;
	}
	public String getUrl()
	{
		return url;
	}
	@Override
	public final String toString() {
		return "{FacebookDialogException: "
				+ "errorCode: " + getErrorCode()
				+ ", message: " + getMessage()
				+ ", url: " + getUrl()
				+ "}";
	}
}
