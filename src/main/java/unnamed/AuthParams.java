/*
 * Immutable set of authentication inputs built through the nested Builder. The builder takes the
 * key and token together and keeps them only if both pass AuthValidator; identity and scope are
 * stored as given.
 */
package unnamed;

public class AuthParams {
    private String primaryToken;
    private String secondaryToken;
    private String userIdentity;
    private String scope;

    /**
     * Copies all four values once; there are no setters, so an instance never changes after
     * build().
     */
    private AuthParams(Builder g) {
        this.primaryToken = g.primaryToken;
        this.secondaryToken = g.secondaryToken;
        this.userIdentity = g.userIdentity;
        this.scope = g.scope;
    }

    public String getPrimaryToken() {
        return primaryToken;
    }

    public String getSecondaryToken() {
        return secondaryToken;
    }

    public String getUserIdentity() {
        return userIdentity;
    }

    public String getScope() {
        return scope;
    }

    public static final class Builder {
        private String primaryToken = null;
        private String secondaryToken = null;

        private String userIdentity;
        private String scope;

        /**
         * A failed check on either value does not throw: both tokens stay null and build() still
         * returns an AuthParams, so callers must check getPrimaryToken() for null to detect
         * rejected credentials.
         */
        public Builder(String key, String token) {
            if (AuthValidator.isValidKey(key) && AuthValidator.isValidToken(token)) {
                this.primaryToken = key;
                this.secondaryToken = token;
            }
        }

        public Builder setUserIdentity(String identity) {
            this.userIdentity = identity;
            return this;
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        public AuthParams build() {
            return new AuthParams(this);
        }
    }
}
