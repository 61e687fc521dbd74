/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.workplace.typeahead;

/**
 * Called by the client once it is up, so that the contributor can contribute its services.
 */
public interface IDynamicContributorStartup {

	public void startup();
}
