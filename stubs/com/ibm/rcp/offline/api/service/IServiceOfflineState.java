/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.rcp.offline.api.service;

public interface IServiceOfflineState {

	public static final String ONLINE = "ONLINE";

	public static final String OFFLINE = "OFFLINE";
}
