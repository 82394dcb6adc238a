package unnamed;

/**
 * Marks an error type carried by ApiException.
 */
public interface FilterOption {
}
