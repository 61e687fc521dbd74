/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.csi;

import com.ibm.csi.runtime.types.IRuntimeDocumentStore;
import com.ibm.csi.runtime.types.IRuntimeOutline;
import com.ibm.csi.types.ServiceException;

public interface IRuntimeDelegate {

	public IRuntimeOutline openOutline(IRuntimeDocumentStore store, String outlineName) throws ServiceException;

	public void closeOutline(IRuntimeOutline outline) throws ServiceException;
}
