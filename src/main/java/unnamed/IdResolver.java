/*
 * Returns the id mapper's value for a non-anonymous user with a non-empty identifier, and null
 * otherwise.
 */
package unnamed;

public class IdResolver {
	private ServiceProvider context;

	public IdResolver(ServiceProvider context) {
		this.context = context;
	}

	public String resolveIdentifier(UserRecord user) {
		String id;
		if(!user.isAnonymous() && !StringUtils.isEmpty(user.getIdentifier())) {
			id = context.getIdMapper().map(user.getIdentifier());
		}
		else {
			id = null;
		}
		return id;
	}
}
