/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.csi.runtime.types;

public interface IRuntimeDocumentStore {
}
