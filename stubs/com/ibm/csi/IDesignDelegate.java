/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.csi;

import com.ibm.csi.keys.IDocumentStoreKey;
import com.ibm.csi.runtime.types.IRuntimeDocumentStore;
import com.ibm.csi.runtime.types.IRuntimeOutline;
import com.ibm.csi.types.OutlineDesign;
import com.ibm.csi.types.OutlineEntry;
import com.ibm.csi.types.ServiceException;

import java.util.List;

public interface IDesignDelegate {

	public OutlineDesign getOutlineDesign(IDocumentStoreKey key, IRuntimeOutline outline) throws ServiceException;

	public List<OutlineEntry> expandOutlineEntry(IRuntimeDocumentStore store, OutlineEntry entry) throws ServiceException;
}
