/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.rcp.offline.api.service;

/**
 * Told by the client's offline manager when the client goes offline or online.
 */
public interface INetworkAware {

	public void disconnected();

	public IOfflineServiceHelper getOfflineServiceHelper();

	public void goOffline();

	public void goOnline();

	public void reconnected();

	public void offlineRequestCancelled();

	public boolean offlineRequested();

	public void offlineStateChanged();

	public void onlineRequestCancelled();

	public boolean onlineRequested();
}
