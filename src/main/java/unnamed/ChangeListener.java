/*
 * Callback that receives a user record's previous and current state together.
 */
package unnamed;

public interface ChangeListener {
    void onChanged(UserRecord old, UserRecord current);
}
