/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.rcp.offline.api.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client's offline manager: it holds the offline state and tells every registered
 * {@link INetworkAware} when it switches.
 */
public class OfflineManager implements IOfflineServiceHelperFactory, IOfflineServiceHelper {

	private final List<INetworkAware> networkAwares = new CopyOnWriteArrayList<INetworkAware>();
	private volatile String state = IServiceOfflineState.ONLINE;

	public IOfflineServiceHelper create(INetworkAware networkAware) {
		networkAwares.add(networkAware);
		return this;
	}

	public String getOfflineState() {
		return state;
	}

	public boolean isOffline() {
		return IServiceOfflineState.OFFLINE.equals(state);
	}

	/**
	 * Switches the client offline or online.
	 * 
	 * @return false when the client already was in that state
	 */
	public boolean setOffline(boolean offline) {
		if (offline == isOffline()) {
			return false;
		}
		for (INetworkAware networkAware : networkAwares) {
			if (offline) {
				networkAware.offlineRequested();
			} else {
				networkAware.onlineRequested();
			}
		}
		state = offline ? IServiceOfflineState.OFFLINE : IServiceOfflineState.ONLINE;
		for (INetworkAware networkAware : networkAwares) {
			if (offline) {
				networkAware.goOffline();
			} else {
				networkAware.goOnline();
			}
			networkAware.offlineStateChanged();
		}
		return true;
	}
}
