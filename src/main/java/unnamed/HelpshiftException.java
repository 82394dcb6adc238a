/*
 * Subtype of DialogBaseException with an optional message and a fixed serialVersionUID.
 */
package unnamed;

public class HelpshiftException extends DialogBaseException {

    static final long serialVersionUID = 1L;

    public HelpshiftException() {
    }

    public HelpshiftException(String message) {
        super(message);
    }
}
