package unnamed;

/**
 * The owner of the support database that a migration belongs to.
 */
public class DatabaseHelper {
}
