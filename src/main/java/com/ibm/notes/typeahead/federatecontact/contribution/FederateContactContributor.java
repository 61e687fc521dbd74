package com.ibm.notes.typeahead.federatecontact.contribution;

import com.ibm.csi.IDesignDelegate;
import com.ibm.csi.IRuntimeDelegate;
import com.ibm.csi.keys.IDocumentStoreKey;
import com.ibm.csi.runtime.types.IRuntimeDocumentStore;
import com.ibm.csi.runtime.types.IRuntimeOutline;
import com.ibm.csi.types.OutlineDesign;
import com.ibm.csi.types.OutlineEntry;
import com.ibm.csi.types.OutlineEntryType;
import com.ibm.csi.types.ServiceException;
import com.ibm.notes.typeahead.federatecontact.external.ExTypeaheadExtensionManager;
import com.ibm.notes.typeahead.federatecontact.internal.OutlineDetailsParser;
import com.ibm.notes.typeahead.federatecontact.internal.util.LogUtil;
import com.ibm.rcp.csiviews.util.CSIDelegateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * This class is the contribution for the Type-ahead Extension
 * 
 */
public class FederateContactContributor {

	private static final String CLAZZ_NAME = FederateContactContributor.class.getName();
	private static final String DBURL = "notes:///0000000000000E01/Contacts?OpenFrameset"; //$NON-NLS-N$

	/**
	 * Static flag, so the outline is read at most once while this class is loaded, even if that
	 * read fails or finds nothing.
	 */
	private static boolean bContributed = false;

	private static FederateContactContributor instance = null;

	private FederateContactContributor() {
		super();
	}

	/**
	 * @return The instance of {@code FederateContactContributor}.
	 */
	public static synchronized FederateContactContributor getInstance() {
		if (instance == null) {
			instance = new FederateContactContributor();
		}
		return instance;
	}

	/**
	 * Get all the enabled Contacts Accounts and get the accounts which exit the corresponding
	 * typeahead extension point. Create the ITypeaheadExtension Provider for those 
	 * contact accounts. 
	 */
	public void contributeTypeaheadExtension() {
		LogUtil.getLogger().entering(CLAZZ_NAME, "contributeTypeaheadExtension" ); //$NON-NLS-N$
		if (!bContributed) {
			// Set before any work, so a later call returns at once even if this one finds no store
			// or delegate.
			bContributed = true;
			long begin = System.currentTimeMillis();
			
			//get the Document Store 
			IDocumentStoreKey docKey = CSIDelegateUtil.getDocumentStoreKey(DBURL);
			IRuntimeDocumentStore store = null;
			// The document store is opened, and accounts are read, only when the returned key is
			// itself the runtime store.
			if (docKey != null && docKey instanceof IRuntimeDocumentStore) {
				store = (IRuntimeDocumentStore)docKey;
				CSIDelegateUtil.openDocumentStore(DBURL);
				//get the Design Delegate
				IDesignDelegate design = CSIDelegateUtil.getDesignDelegate(DBURL);
				//get the Runtime Delegate
				IRuntimeDelegate runtime = CSIDelegateUtil.getRuntimeDelegate(DBURL);
				
				//if the runtime delegate exits
				if (runtime != null) {
					List<OutlineEntry> enabledAccounts = new ArrayList<OutlineEntry>();
					IRuntimeOutline outline = null;
					try {
						outline = runtime.openOutline(store, null);
						OutlineDesign outlineDesign = design.getOutlineDesign(docKey, outline);
						OutlineEntry rootEntry= null;
						OutlineEntry child = null;
						if (outlineDesign != null) {
							rootEntry = outlineDesign.getRootOutlineEntry();
							if (rootEntry != null) {
								List<OutlineEntry> children = rootEntry.getChildren();
								for (OutlineEntry rootChild : children) {
									// Only FOLDER_TREE children of the root are expanded. Accounts
									// are expected one level below them.
									if (rootChild.getType() == OutlineEntryType.FOLDER_TREE) {
										List<OutlineEntry> grandChildren = design.expandOutlineEntry(store, rootChild);
										if (grandChildren != null) {
											Iterator<OutlineEntry> gc =  grandChildren.iterator();
											int i = 0;
											while(gc.hasNext()) {
												child = gc.next();
												
												// The first grandchild must be a JAVA_VIEW_ACTION.
												// If it is not, the rest of that folder is skipped.
												// It is never collected itself, and i only marks
												// that it has been seen.
												if (i == 0) {
													//check the first entry, it should be the java entry
													if (child.getType() != OutlineEntryType.JAVA_VIEW_ACTION) {
														break;
													}else {
														i++;
														continue;
													}
												}
												// Only CHECKED_ENTRY items that are checked count as
												// enabled accounts.
												if (child.getType() == OutlineEntryType.CHECKED_ENTRY && child.isChecked()) {
													enabledAccounts.add(child);
												}
											}
										}
									}
								}
							}
						}
						if (outline != null) {
							runtime.closeOutline(outline);
						}
						CSIDelegateUtil.closeDocumentStore(DBURL);
					}catch (ServiceException se) {
						// Accounts collected before the exception are still registered below.
						LogUtil.getLogger().logp(Level.SEVERE, CLAZZ_NAME, "contributeTypeaheadExtension", "Error occurs when retrieve outline design for typeahead", se); //$NON-NLS-N$
						// What was opened above is closed here too.
						try {
							if (outline != null) {
								runtime.closeOutline(outline);
							}
						} catch (ServiceException e) {
							// The error that matters is the one logged above.
						}
						CSIDelegateUtil.closeDocumentStore(DBURL);
					}
					
					//register all the enabled accounts except the My Notes Contacts ones
					if (!enabledAccounts.isEmpty()) {
						
						for (OutlineEntry entry : enabledAccounts) {
							OutlineDetailsParser parser = new OutlineDetailsParser(entry.getAccountName());
							// MyNotesContacts accounts are excluded, the same rule the preference
							// listener in UIPlugin applies.
							if (!"MyNotesContacts".equalsIgnoreCase(parser.getProtocolID())) {
								ExTypeaheadExtensionManager.getInstance().addExTypeaheadContribution(entry);
							}
						}
					}
				} else {
					CSIDelegateUtil.closeDocumentStore(DBURL);
				}
			}
			long elapsed = System.currentTimeMillis()-begin;
			// Elapsed time in milliseconds, logged at FINE.
			LogUtil.getLogger().fine("Read Outline Design take:"+elapsed); //$NON-NLS-N$
		}
		
		LogUtil.getLogger().exiting(CLAZZ_NAME, "contributeTypeaheadExtension" ); //$NON-NLS-N$
	}

}
