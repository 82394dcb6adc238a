/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException (play-services-basement).
 */
package unnamed;

public class ServicesRepairableException extends Exception {
    public ServicesRepairableException(String message) {
        super(message);
    }
}
