package unnamed;

/**
 * The role the game last reported (create, register, level up, submit) and its last paid order.
 * The role actions give the server id first and the role id third, in the order the game uses for
 * its support metadata (server id, server name, role id, role name, ...).
 */
public class RoleData {
	public String serverId;
	public String roleId;
	public Object[] roleArgs;
	public Object[] payArgs;

	public void logRoleEvent(Object[] args) {
		updateRole(args);
	}

	public void updateRoleCreate(Object[] args) {
		updateRole(args);
	}

	public void levelUp(Object[] args) {
		updateRole(args);
	}

	public void accumulatePayment(Object[] args) {
		payArgs = args;
	}

	/**
	 * Needs at least three arguments to take the ids. A shorter or null array still replaces
	 * roleArgs but keeps the old ids.
	 */
	public void updateRole(Object[] args) {
		roleArgs = args;
		if (args != null && args.length > 2) {
			// Concatenation turns a null argument into the text "null" instead of throwing.
			serverId = "" + args[0];
			roleId = "" + args[2];
		}
	}
}
