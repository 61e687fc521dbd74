/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.rcp.offline.api.service;

public interface IOfflineServiceHelper {

	/**
	 * @return {@link IServiceOfflineState#ONLINE} or {@link IServiceOfflineState#OFFLINE}
	 */
	public String getOfflineState();

	public boolean isOffline();
}
