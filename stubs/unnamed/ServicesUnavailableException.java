/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (play-services-basement).
 */
package unnamed;

public class ServicesUnavailableException extends Exception {
    public ServicesUnavailableException(String message) {
        super(message);
    }
}
