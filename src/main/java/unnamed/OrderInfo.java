package unnamed;

/**
 * An order as the game's pay action gives it; PayActivity reads the arguments by position.
 */
public class OrderInfo {
	private RoleData roleData;
	private Object[] args;

	public OrderInfo(RoleData roleData, Object[] args) {
		this.roleData = roleData;
		this.args = args;
	}

	/**
	 * Returns the array itself, not a copy.
	 */
	public Object[] getArgs() {
		return args;
	}
}
