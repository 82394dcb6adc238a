/*
 * Holds one user's stored fields and acts both as a java.util.Observable and as a ChangeListener.
 * When SessionManager2 broadcasts an old and new pair, the instance that is the old record copies
 * the mutable fields from the new one and notifies its own observers. Builder copies every field
 * of an existing record so callers change one or two and build a new instance, leaving the base
 * untouched until onChanged runs.
 */
package unnamed;

import java.util.Observable;

public class UserRecord extends Observable implements ChangeListener {

    private Long userId;
    private String identifier;
    private String alias;
    private String name;
    private String appId;
    private boolean active;
    private boolean anonymous;
    private boolean pushTokenSent;
    private String authToken;
    private boolean pushEnabled;
    private SyncStatus syncStatus;

    public UserRecord(Long userId, String identifier, String alias, String name, String appId, boolean active, boolean anonymous, boolean pushTokenSent, String authToken, boolean pushEnabled, SyncStatus syncStatus) {
        this.userId = userId;
        this.identifier = identifier;
        this.alias = alias;
        this.name = name;
        this.appId = appId;
        this.active = active;
        this.anonymous = anonymous;
        this.pushTokenSent = pushTokenSent;
        this.authToken = authToken;
        this.pushEnabled = pushEnabled;
        this.syncStatus = syncStatus;
    }

    public Long getUserId() {
        return userId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isPushTokenSent() {
        return pushTokenSent;
    }

    public String getAuthToken() {
        return authToken;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    @Override
    public void onChanged(UserRecord oldModel, UserRecord newModel) {
        // equals is not overridden here, so this is an identity check: only the exact instance
        // passed as old takes the new values, never an equal-looking copy.
        if (this.equals(oldModel)) {
            // userId, identifier, appId and anonymous are not copied, so they never change on an
            // existing instance through this path.
            pushEnabled = newModel.isPushEnabled();
            authToken = newModel.getAuthToken();
            alias = newModel.getAlias();
            name = newModel.getName();
            syncStatus = newModel.getSyncStatus();
            active = newModel.isActive();
            pushTokenSent = newModel.pushTokenSent;
            // Observable only notifies after setChanged, so without this line notifyObservers
            // would send nothing.
            setChanged();
            notifyObservers();
        }
    }

    public static final class Builder {
        private Long userId;
        private String identifier;
        private String alias;
        private String name;
        private String appId;
        private boolean active;
        private boolean anonymous;
        private boolean pushTokenSent;
        private String authToken;
        private boolean pushEnabled;
        private SyncStatus syncStatus;

        /**
         * Reads the base's private fields directly, so base must be non-null; every field starts
         * equal to the base.
         */
        public Builder(UserRecord base) {

            this.userId = base.userId;
            this.identifier = base.identifier;
            this.alias = base.alias;
            this.name = base.name;
            this.appId = base.appId;
            this.active = base.active;
            this.anonymous = base.anonymous;
            this.pushTokenSent = base.pushTokenSent;
            this.authToken = base.authToken;
            this.pushEnabled = base.pushEnabled;
            this.syncStatus = base.syncStatus;

        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAlias(String alias) {
            this.alias = alias;
            return this;
        }

        public Builder setPushEnabled(boolean pushEnabled) {
            this.pushEnabled = pushEnabled;
            return this;
        }

        public Builder setActive(boolean active) {
            this.active = active;
            return this;
        }

        public Builder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public Builder setPushTokenSent(boolean pushTokenSent) {
            this.pushTokenSent = pushTokenSent;
            return this;
        }

        public Builder setSyncStatus(SyncStatus syncStatus) {
            this.syncStatus = syncStatus;
            return this;
        }

        /**
         * Returns a new instance on each call; the base record passed to the constructor is never
         * modified.
         */
        public UserRecord build() {
            return new UserRecord(userId,
                    identifier,
                    alias,
                    name,
                    appId,
                    active,
                    anonymous,
                    pushTokenSent,
                    authToken,
                    pushEnabled,
                    syncStatus);
        }
    }
}
