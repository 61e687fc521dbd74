package com.ibm.notes.typeahead.federatecontact;

import com.ibm.csi.types.OutlineEntry;
import com.ibm.notes.typeahead.federatecontact.contribution.FederateContactContributor;
import com.ibm.notes.typeahead.federatecontact.external.ExTypeaheadExtensionManager;
import com.ibm.notes.typeahead.federatecontact.internal.OutlineDetailsParser;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.workplace.typeahead.IDynamicContributorStartup;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * This class controls all plug-in life timecycle
 *
 */
public class UIPlugin extends AbstractUIPlugin implements IDynamicContributorStartup {

	public static final String PLUGIN_ID = "com.ibm.notes.typeahead.federatecontact"; //$NON-NLS-N$
	
	private static final String DESKTOP_SETS = "com.ibm.notes.desktopsets"; //$NON-NLS-N$
	private static final String ENABLE_CONTACT_FEDERATION = "CONTACT_FEDERATION"; //$NON-NLS-N$

	private static UIPlugin plugin;

	private Job loadFederateContriJob = null;

	private IPropertyChangeListener preferenceStorePropertyListener = null;

	/**
	 * default constructor
	 */
	public UIPlugin() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after the superclass start succeeds, so getDefault() returns null until the
		// bundle is started.
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared first so getDefault() returns null while the rest of shutdown runs.
		plugin = null;
		// Job.NONE means the job is neither scheduled, waiting nor running, so there is nothing to
		// cancel.
		if (loadFederateContriJob != null && loadFederateContriJob.getState() != Job.NONE) {
			loadFederateContriJob.cancel();
		}
		// The listener exists only if startup() found federation enabled.
		if (preferenceStorePropertyListener != null) {
			PlatformUI.getPreferenceStore().removePropertyChangeListener(preferenceStorePropertyListener);
		}
		super.stop(context);
	}

	/**
	 * @return the shared plug-in instance
	 */
	public static UIPlugin getDefault() {
		return plugin;
	}

	/** 
	 * Contributes the federated contacts when the desktop setting enables it and
	 * listens for later changes of the contact accounts.
	 * 
	 * (non-Javadoc)
	 * @see com.ibm.workplace.typeahead.IDynamicContributorStartup#startup()
	 */
	public void startup() {
		//read from the desktop  sets to see if we want to contribute the contacts.
		ManagedSettingsScope scope = new ManagedSettingsScope();
		String value = scope.getNode(DESKTOP_SETS).get(ENABLE_CONTACT_FEDERATION, "");
		// Only the exact value "1" enables federation. A missing key reads as "" and leaves it
		// off, so no contribution is made and no listener is registered.
		if ( "1".equals(value)) { //when get the value is 1, the federation will be implemented //$NON-NLS-N$
			//contribute the contribution
			FederateContactContributor.getInstance().contributeTypeaheadExtension();
			
			//start to listen for future change.
			preferenceStorePropertyListener = new IPropertyChangeListener() {

				// Old entry and null new value means removal. Null old value and new entry means
				// addition. Two entries mean the checked state changed. Any other pair is ignored.
				public void propertyChange(PropertyChangeEvent event) {
					if (isForMe(event)) {
						Object oldValue = event.getOldValue();
						Object newValue = event.getNewValue();
						if (newValue == null && oldValue instanceof OutlineEntry) {
							//remove operation
							ExTypeaheadExtensionManager.getInstance().removeExTypeaheadContribution((OutlineEntry)oldValue);
						}else if (newValue instanceof OutlineEntry && oldValue == null) {
							//Add operation
							ExTypeaheadExtensionManager.getInstance().addExTypeaheadContribution((OutlineEntry)newValue);
						}else if (newValue instanceof OutlineEntry && oldValue instanceof OutlineEntry) {
							//check for operation  OR uncheck for operation
							OutlineEntry newEntry = (OutlineEntry)newValue;
							OutlineEntry oldEntry = (OutlineEntry)oldValue;
							// The old entry is always removed first, so an unchecked entry ends
							// with no contribution and a checked one is re-added with its new
							// values.
							ExTypeaheadExtensionManager.getInstance().removeExTypeaheadContribution(oldEntry);
							if (newEntry.isChecked()) {
								ExTypeaheadExtensionManager.getInstance().addExTypeaheadContribution(newEntry);
							}
						}
					}
				}

				// Accepts property names of the form type@account, split at the first '@', where
				// the type is "Internet Calendar Account" and the account is "notescontacts",
				// ignoring case.
				private boolean isForMe(PropertyChangeEvent event) {
					boolean ret =false;
					String property = event.getProperty();
					if (property != null) {
						int index = property.indexOf("@");
						if (index != -1) {
							String typeID = property.substring(0,index);
							String accountName = property.substring(index+1);
							if (typeID != null && 
								accountName != null && 
								typeID.equalsIgnoreCase("Internet Calendar Account") && 
								accountName.equalsIgnoreCase("notescontacts")) {
								ret =true;
							}
						}
					}

					// Even a matching name is rejected when the event carries no OutlineEntry, the
					// entry has no account name, or its protocol ID is MyNotesContacts.
					if (ret) {
						//furthur check: My Notes Contacts accounts are not handled here
						OutlineEntry entry = null;
						// The new value is preferred. The old value is the only entry on a
						// removal.
						if (event.getNewValue() instanceof OutlineEntry) {
							entry = (OutlineEntry)event.getNewValue();
						}else if (event.getOldValue() instanceof OutlineEntry) {
							entry = (OutlineEntry)event.getOldValue();
						}
						if (entry != null && entry.getAccountName() != null) {
							String accountName = entry.getAccountName();
							OutlineDetailsParser parser = new OutlineDetailsParser(accountName);
							String protocolTypeID = parser.getProtocolID();
							if ("MyNotesContacts".equalsIgnoreCase(protocolTypeID)) {
								ret = false;
							}
						}else {
							//entry is null, not my case
							ret= false;
						}
					}
					return ret;
				}
			};
			
			// Registered after the initial contribution, so only later changes reach the listener.
			PlatformUI.getPreferenceStore().addPropertyChangeListener(preferenceStorePropertyListener);
		}

		
	}
}
