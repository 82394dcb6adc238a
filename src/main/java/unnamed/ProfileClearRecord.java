/*
 * Immutable record of one pending profile-clear task: local row id, the profile's name, alias,
 * email and app id, and the task's status, all fixed in the constructor.
 */
package unnamed;

public class ProfileClearRecord {

    public final Long localId;
    public final String name;
    public final String alias;
    public final String email;
    public final String appId;
    public final TaskStatus status;

    public ProfileClearRecord(Long localId, String name, String alias, String email, String appId, TaskStatus status) {
        this.localId = localId;
        this.name = name;
        this.alias = alias;
        this.email = email;
        this.appId = appId;
        this.status = status;
    }
}
