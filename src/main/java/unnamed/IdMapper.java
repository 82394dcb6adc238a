package unnamed;

/**
 * Maps a registered user's identifier to the id analytics reports them under: the identifier
 * itself.
 */
public class IdMapper {
    /**
     * Identity mapping, so null comes back as null.
     */
    public String map(String identifier) {
        return identifier;
    }
}
