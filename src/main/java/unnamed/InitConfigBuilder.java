/*
 * Collects named settings as key, type and value triples and flattens them into a string array
 * headed by the marker "InitializeConfig". putTriples parses that same flat form back in, so both
 * directions share one layout. Entries live in a HashMap, so each key appears once and the output
 * order of keys is not fixed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitConfigBuilder {
	Map<String, String[]> entries = new HashMap<String, String[]>();

	public void put(String key, String valueType, String valueData) {
		// A second put with the same key replaces the earlier type and value.
		entries.put(key, new String[] { valueType, valueData });
	}

	public InitConfigBuilder putTriples(String[] strings) {
		if (strings == null || strings.length == 0)
			return this;
		List<String> parts = new ArrayList<String>();
		for (String a : strings) {
			// Drops the marker wherever it appears and trims the rest; a null element throws
			// NullPointerException here.
			if (!a.equals("InitializeConfig"))
				parts.add(a.trim());
		}
		// The check counts parts after removing the marker, but the message reports the raw
		// length. For example, ["InitializeConfig","Agent","Number","7"] leaves 3 parts and stores
		// one entry.
		if (parts.size() % 3 != 0)
			throw new IllegalArgumentException("the length of array should be 3x"
					+ " but the act length is :: " + strings.length);
		for (int i = 0; i < parts.size(); i += 3)
			put(parts.get(i), parts.get(i + 1), parts.get(i + 2));

		return this;
	}

	public InitConfigBuilder setAgentNumber(String agentNum) {
		put("Agent", "Number", agentNum);
		return this;
	}

	public InitConfigBuilder setChannelNumber(String channelNum) {
		put("Channel", "Number", channelNum);
		return this;
	}

	public InitConfigBuilder setHasPluginInSdk() {
		put("HasPluginInSdk", "Boolean", "true");
		return this;
	}

	public void setCustomUi(boolean enabled) {
		// Modes 1, 3 and 4 store NPC_SDK as given, mode 2 stores AppCustomUI inverted ("false"
		// when enabled), and any other mode stores nothing.
		if (SdkPlatform.mode == 1
				|| SdkPlatform.mode == 3
				|| SdkPlatform.mode == 4)		
			put("NPC_SDK", "Boolean", enabled + "");
		else if (SdkPlatform.mode == 2)
			put("AppCustomUI", "Boolean", (enabled ? false : true) + "");
	}

	public void setAppWillCheckExit(boolean enabled) {
		put("AppWillCheckExit", "Boolean", enabled + "");
	}

	public void setAppNeedPayOrder(boolean enabled) {
		put("AppNeedPayOrder", "Boolean", enabled + "");
	}

	public void setAppNeedVerify(boolean enabled) {
		put("AppNeedVerify", "Boolean", enabled + "");
	}

	/**
	 * Example: one entry Agent/Number/7 yields ["InitializeConfig","Agent","Number","7"].
	 */
	public String[] toArgArray() {
		List<String> args = new ArrayList<String>();
		args.add("InitializeConfig");
		for (Map.Entry<String, String[]> entry : entries.entrySet()) {
			args.add(entry.getKey());
			args.add(entry.getValue()[0]);
			args.add(entry.getValue()[1]);
		}
		return args.toArray(new String[0]);
	}
}
