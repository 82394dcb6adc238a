package unnamed;

public class SessionHolder {
	/**
	 * Never assigned here, so getSession returns null unless something else sets it.
	 */
	private static ScriptBridge2 session = null;
	public synchronized static ScriptBridge2 getSession() {
		return session;
	}
	
}
