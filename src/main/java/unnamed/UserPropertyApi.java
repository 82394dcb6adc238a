package unnamed;

import java.util.List;

/**
 * Stored user properties, and the push flag of a stored user.
 */
public interface UserPropertyApi {
    String getString(String key);

    void saveAll(List<NameValuePair> props);

    /**
     * Sets the push flag of the stored user whose id is given.
     */
    void updateUser(Long userId, boolean pushEnabled);
}
