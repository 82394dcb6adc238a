/*
 * A lazily created singleton that holds plugin names and exposes one hook for each platform event.
 * loadPlugins replaces the list with the comma-separated names it is given, trimmed and with
 * blanks skipped, and then logs it. Every hook method has an empty body, so calling any of them
 * changes nothing. The plugin list is only written and logged; no hook reads it.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the plugins named by the sdk_plugin string (comma separated) and hands them the platform's
 * hooks. This build bundles no plugin, so each hook has nothing to forward to.
 */
public class PluginManager {
	private static PluginManager instance;
	private List<String> plugins = new ArrayList<String>();

	public static PluginManager getInstance() {
		// Created on the first call and returned on every later call.
		if (instance == null)
			instance = new PluginManager();
		return instance;
	}

	public void loadPlugins(String names) {
		// Cleared first, so each call replaces the list rather than adding to it; for example, "
		// a, ,b" gives [a, b].
		plugins.clear();
		for (String name : names.split(",")) {
			if (name.trim().length() > 0)
				plugins.add(name.trim());
		}
		Logger2.info("SdkInvoker", "plugins:" + plugins);
	}

	public void onLogin(Activity activity) {
	}

	public void onAction(String name, Object[] args) {
	}

	public void onInit(Activity activity) {
	}

	public void onInit(Activity activity, Object[] args) {
	}

	public void onExit(Activity activity, Object data) {
	}

	public void onCreateSession(Activity activity) {
	}

	public void onDestroySession(Activity activity) {
	}

	public void onSwitchRole(Activity activity) {
	}

	public void onSetup(Activity activity) {
	}

	public void onSetupWithArgs(Activity activity, Object[] args) {
	}

	public void onCreateSessionWithArgs(Activity activity, Object[] args) {
	}

	public void onSwitchRoleWithArgs(Activity activity, Object[] args) {
	}

	public void onCallWithValue(Activity activity, Object[] args) {
	}

	public void onInitWithValue(Activity activity, Object[] args) {
	}

	public void onCallWithArgs(Activity activity, Object[] args) {
	}

	public void onPay(Activity activity, OrderInfo order, Object data) {
	}

	public void onSubmitRoleInfo(Activity activity, int type, RoleData roleData) {
	}
}
