package unnamed;

/**
 * The registry an OwnerHandle keeps.
 */
public class Registry2 {
}
