/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.rcp.csiviews.util;

import com.ibm.csi.IDesignDelegate;
import com.ibm.csi.IRuntimeDelegate;
import com.ibm.csi.keys.IDocumentStoreKey;
import com.ibm.csi.runtime.types.IRuntimeDocumentStore;
import com.ibm.csi.runtime.types.IRuntimeOutline;
import com.ibm.csi.types.OutlineDesign;
import com.ibm.csi.types.OutlineEntry;

import java.util.List;

/**
 * Serves the client's Contacts outline: a root entry whose children are folder trees, each
 * holding its entries. The key of the Contacts store is also its runtime store, delegates and
 * outline.
 */
public class CSIDelegateUtil {

	/** The URL of the client's Contacts database */
	public static final String CONTACTS_URL = "notes:///0000000000000E01/Contacts?OpenFrameset";

	private static final ContactsStore CONTACTS = new ContactsStore();

	public static IDocumentStoreKey getDocumentStoreKey(String url) {
		return CONTACTS_URL.equals(url) ? CONTACTS : null;
	}

	public static IDesignDelegate getDesignDelegate(String url) {
		return CONTACTS_URL.equals(url) ? CONTACTS : null;
	}

	public static IRuntimeDelegate getRuntimeDelegate(String url) {
		return CONTACTS_URL.equals(url) ? CONTACTS : null;
	}

	public static void openDocumentStore(String url) {
	}

	public static void closeDocumentStore(String url) {
	}

	private static class ContactsStore implements IDocumentStoreKey, IRuntimeDocumentStore, IRuntimeOutline, IDesignDelegate, IRuntimeDelegate {

		private final OutlineEntry root = new OutlineEntry(null, null, false);

		public OutlineDesign getOutlineDesign(IDocumentStoreKey key, IRuntimeOutline outline) {
			return new OutlineDesign(root);
		}

		public List<OutlineEntry> expandOutlineEntry(IRuntimeDocumentStore store, OutlineEntry entry) {
			return entry.getChildren();
		}

		public IRuntimeOutline openOutline(IRuntimeDocumentStore store, String outlineName) {
			return this;
		}

		public void closeOutline(IRuntimeOutline outline) {
		}
	}
}
