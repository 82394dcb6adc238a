package unnamed;

public class SessionHolder {
	/**
	 * Set by the host activity (Application) once its SDK bridge exists.
	 */
	private static ScriptBridge2 session = null;
	public synchronized static ScriptBridge2 getSession() {
		return session;
	}

	public synchronized static void setSession(ScriptBridge2 s) {
		session = s;
	}
	
}
