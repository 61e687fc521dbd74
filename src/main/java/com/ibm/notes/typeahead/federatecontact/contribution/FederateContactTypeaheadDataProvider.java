package com.ibm.notes.typeahead.federatecontact.contribution;

import com.ibm.notes.typeahead.federatecontact.external.ITypeaheadDelegate;
import com.ibm.notes.typeahead.federatecontact.external.SearchEntry;
import com.ibm.notes.typeahead.federatecontact.internal.util.LogUtil;
import com.ibm.rcp.offline.api.service.INetworkAware;
import com.ibm.rcp.offline.api.service.IOfflineServiceHelper;
import com.ibm.rcp.offline.api.service.IOfflineServiceHelperFactory;
import com.ibm.rcp.offline.api.service.IServiceOfflineState;
import com.ibm.workplace.typeahead.people.IPerson;
import com.ibm.workplace.typeahead.services.ServiceQueryResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/** 
 * This class will get the data locally or remotely depending on the accounts and the network status.
 * 
 */
public class FederateContactTypeaheadDataProvider {

	private static final String CLAZZ_NAME = FederateContactTypeaheadDataProvider.class.getName();
	private static final String DELEGATE_EXTENSION_POINT_ID = "com.ibm.rcp.csiviews.externalDelegate"; //$NON-NLS-N$
	private static final String OFFLINE_EXTENSION_POINT_ID = "com.ibm.rcp.csiviews.offlineProvider"; //$NON-NLS-N$
	private static final String OFFLINE_EXTENSION_TAG_TYPE_ATTRIB = "typeId"; //$NON-NLS-N$
	private static final String EXTENSION_TAG_CLASSNAME_ATTRIB = "class"; //$NON-NLS-N$
	private static final String DELEGATE_EXTENSION_TAG_PROTOCOLTYPEID_ATTRIB = "protocolTypeId"; //$NON-NLS-N$
	private static final String OFFLINE_PROVIDER_KEY = "notescontacts"; //$NON-NLS-N$
	/**
	 * StringTokenizer treats each character as a separate delimiter: space, '/', '(', ',', '@',
	 * '.' and '\'. The repeated '/' adds nothing. For example, "x/y.z" yields the tokens x, y and
	 * z.
	 */
	private static final String DELIMITERS = " /(/,/@/./\\"; //$NON-NLS-N$

	//keyed by account name, protocol type ID and online status (see getKey)
	private static Map localCache = null;

	private static FederateContactTypeaheadDataProvider instance = null;

	private boolean bOffline = false;
	
	private static Map externalDelegateContriMap = null;
	private static Map offlineProviderContriMap = null;
	private ITypeaheadDelegate delegate = null;
	private IOfflineServiceHelper offlineServiceHelper = null;
	
	public static synchronized FederateContactTypeaheadDataProvider getInstance() {
		if ( instance == null) {
			// The constructor also creates the shared cache and the offline helper, so both exist
			// once an instance has been obtained.
			instance = new FederateContactTypeaheadDataProvider();
		}
		return instance;
	}
	
	/**
	 * Get the data from the cache.
	 * 
	 * @param text
	 * @param maxRecords
	 * @param type
	 * @return
	 */
	public  ServiceQueryResult[] getLocalData(String serviceName, String userName, String pwd, String protocolTypeID, String text, int maxRecords,String type) {
		ServiceQueryResult[] cachedResults = null;
		ServiceQueryResult[] ret = null;
		
		// The key includes the current online state, so results cached while online are not seen
		// while offline, and the reverse.
		String key = getKey(serviceName, protocolTypeID);
		cachedResults = (ServiceQueryResult[])localCache.get(key);
		if (cachedResults != null) {
			//filter the search
			ret = filter(cachedResults, text, type);
		}

		//if it is null, return a empty array
		if (ret == null ) {
			// Never returns null, so callers get an empty array on a cache miss or when nothing
			// matches.
			ret = new ServiceQueryResult[0];
		}
	 	 
		return ret;
	}


	/**
	 * Get the data from the remote and to refresh the cache.
	 * @param serviceName
	 * @param userName
	 * @param pwd
	 * @param protocolTypeID
	 * @param text
	 * @param maxRecords
	 * @param type
	 * @return
	 */
	public ServiceQueryResult[] getRemoteData(String serviceName, String userName, String pwd, String protocolTypeID, String text, int maxRecords,String type) {
		ServiceQueryResult[] remoteResults = null;
		ServiceQueryResult[] ret = null;
		
		// Looked up on every remote search. Online, the delegate comes from the protocol-specific
		// contribution. Otherwise the "notescontacts" offline provider is used, whatever the
		// protocol.
		// A local variable, not the shared field that offlineStateChanged clears from another thread.
		ITypeaheadDelegate delegate = getDelegate(protocolTypeID);
		if (delegate != null) {
			SearchEntry entry = new SearchEntry();
			entry.setAccountName(serviceName);
			entry.setUserName(userName);
			entry.setPassWd(pwd);
			entry.setProtocolTypeId(protocolTypeID);
			
			remoteResults = delegate.search(entry);//fire query to remote
			//update the cache
			String key = getKey(serviceName, protocolTypeID);
			// The result is stored even when null, which replaces earlier results for this key and
			// makes later local searches return empty.
			localCache.put(key, remoteResults);//put the remote data into cache
			if (remoteResults != null) {
				//filter the search
				ret = filter(remoteResults, text, type);
			}
		}
		
		//if it is null, return a empty array
		if (ret == null ) {
			// With no matching delegate or no results, an empty array is returned rather than
			// null.
			ret = new ServiceQueryResult[0];
		}
	 	 
		return ret;
	}
	
	
	
	private  FederateContactTypeaheadDataProvider() {
		localCache = new HashMap();
		// These callbacks set bOffline and clear delegate. The online checks in this class ask the
		// helper for its state directly.
		offlineServiceHelper = IOfflineServiceHelperFactory.INSTANCE.create(new INetworkAware() {
			
			boolean _disconnected = false;

			public void disconnected() {
				bOffline = true;
			}

			public IOfflineServiceHelper getOfflineServiceHelper() {
				return offlineServiceHelper;
			}

			public void goOffline() {
				bOffline = true;
			}

			public void goOnline() {
				bOffline = false;
			}

			public void reconnected() {
				bOffline = false;
			}

			public void offlineRequestCancelled() {
			}

			public boolean offlineRequested() {
				bOffline = true;
				return bOffline;
			}

			public void offlineStateChanged() {
				delegate = null;
			}

			public void onlineRequestCancelled() {
			}

			public boolean onlineRequested() {
				bOffline = false;
				return _disconnected;
			}
			
		});
	}


	/**
	 * Get the delegate for the protocol, or the offline delegate when not online
	 * @param protocolTypeID
	 * @return
	 */
	private ITypeaheadDelegate getDelegate(String protocolTypeID) {
		ITypeaheadDelegate ret=null;
		if ( isOnline()) {
			ret = getExternalDelegate(protocolTypeID);
		}else {
			ret = getOfflineDelegate(OFFLINE_PROVIDER_KEY);
		}
		return ret;
	}


	/**
	 * @param protocolTypeID
	 * @return
	 */
	private ITypeaheadDelegate getExternalDelegate(String protocolTypeID) {
		ITypeaheadDelegate ret = null;
		// protocolTypeID must match a contribution's protocolTypeId attribute. With no match the
		// result is null and no remote search is made. A new delegate instance is created on each
		// call.
		IConfigurationElement contribution = (IConfigurationElement)getExternalDelegateContributions().get(protocolTypeID);
		if (contribution != null) {
			try {
				ret = (ITypeaheadDelegate)contribution.createExecutableExtension(EXTENSION_TAG_CLASSNAME_ATTRIB);
			} catch (CoreException e) {
				LogUtil.getLogger().logp(Level.SEVERE, CLAZZ_NAME, "getExternalDelegate", "Error occurs when create executable extension for external delegate", e); //$NON-NLS-N$
			}
		}
		return ret;
	}


	/**
	 * @param offlineTypeId
	 * @return
	 */
	private ITypeaheadDelegate getOfflineDelegate(String offlineTypeId) {
		ITypeaheadDelegate ret = null;
		IConfigurationElement contribution = (IConfigurationElement)getOfflineProviderContributions().get(offlineTypeId);
		if (contribution != null) {
			try {
				ret = (ITypeaheadDelegate)contribution.createExecutableExtension(EXTENSION_TAG_CLASSNAME_ATTRIB);
			} catch (CoreException e) {
				LogUtil.getLogger().logp(Level.SEVERE, CLAZZ_NAME, "getOfflineDelegate", "Error occurs when create executable extension for offline delegate", e); //$NON-NLS-N$
			}
		}
		return ret;
	}


	/**
	 * @return {@code ConfigurationElement}'s Collection
	 */
	private static Map getExternalDelegateContributions() {
		// The registry is read once and cached in a static map for the life of the class, so
		// extensions added later are not seen. A later element with the same key replaces an
		// earlier one, and a missing attribute is stored under a null key.
		if (externalDelegateContriMap == null) {
			externalDelegateContriMap = new HashMap();
			IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(
					DELEGATE_EXTENSION_POINT_ID );
			if( ep != null ) {
				IExtension[] exts   = ep.getExtensions();
				if(exts != null && exts.length != 0) {
					IConfigurationElement[] cfgeles = null;
					
					for(int i = 0; i < exts.length; i++) {
						cfgeles = exts[i].getConfigurationElements();
						if(cfgeles != null && cfgeles.length != 0) {
							for(int j = 0; j < cfgeles.length; j++) {
								String key = cfgeles[j].getAttribute(DELEGATE_EXTENSION_TAG_PROTOCOLTYPEID_ATTRIB);
								externalDelegateContriMap.put(key, cfgeles[j]);
							}
						}
					}
				}
			}
		}
		
		return externalDelegateContriMap;
	}


	/**
	 * @return {@code ConfigurationElement}'s Collection
	 */
	private static Map getOfflineProviderContributions() {
		if (offlineProviderContriMap == null) {
			offlineProviderContriMap = new HashMap();
			IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(
					OFFLINE_EXTENSION_POINT_ID );
			if( ep != null ) {
				IExtension[] exts   = ep.getExtensions();
				if(exts != null && exts.length != 0) {
					IConfigurationElement[] cfgeles = null;
					
					for(int i = 0; i < exts.length; i++) {
						cfgeles = exts[i].getConfigurationElements();
						if(cfgeles != null && cfgeles.length != 0) {
							for(int j = 0; j < cfgeles.length; j++) {
								String key = cfgeles[j].getAttribute(OFFLINE_EXTENSION_TAG_TYPE_ATTRIB);
								offlineProviderContriMap.put(key, cfgeles[j]);
							}
						}
					}
				}
			}
		}
		
		return offlineProviderContriMap;
	}


	/** 
	 * Checks whether the offline service helper reports the online state.
	 * @return
	 */
	private boolean isOnline() {
		boolean ret= false;
		// Only the ONLINE state counts. Every other state routes searches to the offline provider.
		if ( offlineServiceHelper.getOfflineState().equals(IServiceOfflineState.ONLINE))
			ret = true;
	
		return ret;
	}


	private ServiceQueryResult[] filter(ServiceQueryResult[] entries, String text,String type) {
		List<ServiceQueryResult> ret = new ArrayList<ServiceQueryResult>();
		
		// A null result array or null text yields an empty array.
		if ((entries != null) && (text != null)) {
			String name = null;
			String searchText = null;
			// Empty text matches every entry that has at least one token.
			searchText = text.toLowerCase(); // use lowercase string for comparisons
			
			for (int i=0; i<entries.length; i++) {
				ServiceQueryResult result = entries[i];
				
				// Person results are matched on their display ID, other results on their result
				// string. A null name never matches.
				if (result.getData() instanceof IPerson) {
					name = ((IPerson)result.getData()).getDisplayId();
				}else {
					name = result.getResult();
				}
				
				if (name != null) {
						// use lowercase for comparisons; a result matches when any token starts with the search text
						String compareString = name.toLowerCase();
						StringTokenizer st = new StringTokenizer(compareString, DELIMITERS, false);
						while (st.hasMoreTokens()) {
							String tokenStr = st.nextToken();
							// Case-insensitive prefix match on any token. For example, "y" matches
							// "x/y.z". Each entry is added at most once, in input order.
							if (tokenStr.startsWith(searchText)) {
								ret.add(result);
								break;
							}
						}
				}
			}
		}
		return ret.toArray(new ServiceQueryResult[0]);
	}

	/**
	 * Get the Hashing Key to get the data cached.
	 * <p> This Key will be composed of AccountName, ProtoclTypeID and the the online/offline status
	 * 
	 * @param accountName
	 * @param protocolTypeID
	 * @return
	 */
	private String getKey(String accountName, String protocolTypeID) {
		// accountName must not be null, or the StringBuffer constructor throws. For example,
		// "acct" and "proto" while online give "acct:proto:true".
		StringBuffer key = new StringBuffer(accountName);
		key.append(":").append(protocolTypeID).append(":").append(isOnline()); //$NON-NLS-N$
		return key.toString();
	}
	
}
