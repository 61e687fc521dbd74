/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.rcp.offline.api.service;

public interface IOfflineServiceHelperFactory {

	public static final IOfflineServiceHelperFactory INSTANCE = new OfflineManager();

	/**
	 * Registers the network aware with the client's offline manager.
	 * 
	 * @return the helper that tells the client's offline state
	 */
	public IOfflineServiceHelper create(INetworkAware networkAware);
}
