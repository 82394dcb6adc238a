package unnamed;

/**
 * Supplies the identifier an anonymous user is known by.
 */
public interface TokenProvider {
    String getUserMetaIdentifier();
}
