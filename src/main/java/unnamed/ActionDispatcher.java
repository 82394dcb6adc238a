/*
 * Routes a named action to a handler and reports its progress. Only "login", matched in any letter
 * case, has a handler: BrowserBridge, which getState and getParams poll while that action stays
 * current. Any other action yields STATE_NONE and null. All three methods lock the class, so a
 * poll never sees a half-updated action.
 */
package unnamed;

import java.util.Arrays;

public class ActionDispatcher {
	public static int STATE_NONE = 0;
	public static int STATE_INIT = 1;
	public static int STATE_PENDING = 2;

	public static int STATE_ACTIVE = 3;
	
	public static int STATE_PAUSED = 5;
	public static int STATE_CLOSED = 6;
	public static int STATE_FAILED = 7;

	private static String currentAction = "";
	private static String LOGIN_ACTION = "login";

	public static synchronized void setAction(String action, Object[] param) {
		System.out.println(String.format("action:%s param:%s", action, Arrays.toString(param)));
		currentAction = action;
		//login
		if (currentAction.equalsIgnoreCase(LOGIN_ACTION)) {
			// Precondition for login: param is non-null and its first element is the URL as a
			// String.
			String url = (String) param[0];
			BrowserBridge.launch(url);
		}
	}

	public static synchronized int getState() {
		//login
		if (currentAction.equalsIgnoreCase(LOGIN_ACTION)) {
			return BrowserBridge.getStatus();
		} else {
			return STATE_NONE;
		}
	}

	public static synchronized Object[] getParams() {
		Object[] result = null;
		//login
		if (currentAction.equalsIgnoreCase(LOGIN_ACTION)) {
			result = BrowserBridge.getResults();
		}
		return result;
	}
}
