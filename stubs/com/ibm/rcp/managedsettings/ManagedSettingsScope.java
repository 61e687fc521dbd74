/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.rcp.managedsettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The desktop settings that the client holds, by node name and key.
 */
public class ManagedSettingsScope {

	private static final Map<String, Node> NODES = new ConcurrentHashMap<String, Node>();

	public Node getNode(String name) {
		return NODES.computeIfAbsent(name, n -> new Node());
	}

	public static class Node {

		private final Map<String, String> values = new ConcurrentHashMap<String, String>();

		public String get(String key, String def) {
			return values.getOrDefault(key, def);
		}

		public void put(String key, String value) {
			values.put(key, value);
		}
	}
}
