package com.ibm.notes.typeahead.federatecontact.external;

import com.ibm.csi.types.OutlineEntry;
import com.ibm.notes.typeahead.federatecontact.UIPlugin;
import com.ibm.notes.typeahead.federatecontact.contribution.FederateContactLocalTypeaheadProvider;
import com.ibm.notes.typeahead.federatecontact.contribution.FederateContactRemoteTypeaheadProvider;
import com.ibm.notes.typeahead.federatecontact.internal.OutlineDetailsParser;
import com.ibm.notes.typeahead.federatecontact.internal.util.LogUtil;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.offline.api.service.INetworkAware;
import com.ibm.rcp.offline.api.service.IOfflineServiceHelper;
import com.ibm.rcp.offline.api.service.IOfflineServiceHelperFactory;
import com.ibm.rcp.offline.api.service.IServiceOfflineState;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Manager class to manipulate the federate contact typeahead extensions
 */
public class ExTypeaheadExtensionManager {
	private static final String CLAZZ_NAME = ExTypeaheadExtensionManager.class.getName();

	/**
	 * Extension point ID for directory seacher
	 */
	private static final String TYPEAHEAD_EXTENSIONPOINT_ID = "com.ibm.rcp.pim.typeahead.directorySearchService";

	// TypeaheadService ID:= AccName + "|" + User + "|" + Pwd + "|" + Protocol
	private static final String SERVICE_ID_SEPARATOR = "|";

	/**
	 * Contains the extensions running in offline model. The key is the
	 * extension key, the value is the extension declaration in string format
	 */
	private static Map offlineExtensionsCache = null;

	/**
	 * Contains all extensions running in online model. The key is the
	 * extension key, the value is the extension declaration in string format
	 */
	private static Map allFedExtensionsCache = null;

	/**
	 * Contains ContributionDatas of the registered extensions
	 */
	private static Map contributionCache = null;

	/**
	 * Used to decide if the given IRemoteTypeaheadService is hit online or
	 * offline
	 */
	private static IOfflineServiceHelper offlineServiceHelper = null;

	/**
	 * This must stay declared after the cache fields. Static initializers run in source order, so
	 * an earlier position would let their "= null" initializers wipe what this constructor sets.
	 */
	private static ExTypeaheadExtensionManager instance = new ExTypeaheadExtensionManager();

	private ExTypeaheadExtensionManager() {
		offlineExtensionsCache = new HashMap();
		allFedExtensionsCache = new HashMap();
		contributionCache = new HashMap();
		// The anonymous listener reads the static helper field, which is still null until create
		// returns.
		offlineServiceHelper = IOfflineServiceHelperFactory.INSTANCE.create(new INetworkAware() {

			boolean _disconnected = false;

			public void disconnected() {
				_disconnected = true;
			}

			public IOfflineServiceHelper getOfflineServiceHelper() {
				return offlineServiceHelper;
			}

			public void goOffline() {
				_disconnected = true;
			}

			public void goOnline() {
				_disconnected = false;
			}

			public void reconnected() {
				_disconnected = false;
			}

			public void offlineRequestCancelled() {

			}

			public boolean offlineRequested() {
				_disconnected = true;
				return _disconnected;
			}

			// Going offline drops the online-only extensions. Any other change re-adds them from
			// the cached declarations.
			public void offlineStateChanged() {
				if (offlineServiceHelper != null && offlineServiceHelper.isOffline()) {
					populatedOfflineExtensions();
				} else {
					populatedOnlineExtensions();
				}
			}

			public void onlineRequestCancelled() {

			}

			public boolean onlineRequested() {
				_disconnected = false;
				return _disconnected;
			}

		});

	}

	public static ExTypeaheadExtensionManager getInstance() {
		return instance;
	}

	/**
	 * This method is to register an typehead extension for OutlineEntry
	 * 
	 * @param entry
	 * @return
	 */
	public synchronized boolean addExTypeaheadContribution(OutlineEntry entry) {
		LogUtil.getLogger().entering(CLAZZ_NAME, "addExTypeaheadContribution", entry);
		ContributionData cd = null;
		if (entry == null) {
			throw new NullPointerException();
		} else {
			cd = generateContributionData(entry.getAccountName());
		}

		// This is the same object as this, so the nested synchronized call re-enters the lock it
		// already holds.
		boolean result = getInstance().addExTypeaheadContribution(cd);

		LogUtil.getLogger().exiting(CLAZZ_NAME, "addExTypeaheadContribution", result);
		return result;
	}

	public synchronized boolean addExTypeaheadContribution(ContributionData cd) {
		LogUtil.getLogger().entering(CLAZZ_NAME, "addExTypeaheadContribution", cd);
		if (cd == null) {
			throw new NullPointerException();
		}
		boolean result = false;
		String account = cd.getAccountName();

		// The cache is keyed by account name only, so one account holds at most one contribution.
		ContributionData ccd = (ContributionData) contributionCache.get(account);

		if (ccd != null) {

			// Identical data, password included, is a no-op that reports success. Otherwise the
			// old registration is removed first, because extension ids depend only on account and
			// provider class and would collide.
			if (ccd.equals(cd)) {
				result = true;
				LogUtil.getLogger().exiting(CLAZZ_NAME, "addExTypeaheadContribution", result);
				return result;
			} else {
				this.removeExTypeaheadContribution(ccd);
			}
		}

		// The IContributor to which this extension is contributed.
		IContributor contributor = ContributorFactoryOSGi.createContributor(UIPlugin.getDefault().getBundle());

		String serviceID = "";
		String userName = cd.getUserName();
		// A null user name or password becomes empty so the id does not contain "null". A null
		// protocol is still appended as "null".
		if (userName == null) {
			userName = "";
		}
		char[] pwd = cd.getPwd();
		if (pwd == null) {
			pwd = new char[0];
		}
		String protocol = cd.getProtocol();

		// A null account name throws NullPointerException here. For account "a", user "u",
		// password "p" and protocol "x" the id is "a|u|p|x". Appending a char array adds its
		// characters.
		StringBuffer sb = new StringBuffer(account);
		sb.append(SERVICE_ID_SEPARATOR).append(userName).append(SERVICE_ID_SEPARATOR).append(pwd).append(SERVICE_ID_SEPARATOR).append(protocol);
		serviceID = sb.toString();

		// The remote provider is registered first, and the local one only if that succeeded. The
		// contribution is cached only when both succeed.
		result = addExtension(account, serviceID, contributor, cd.isSupportOffline(), true);

		if (result) {
			result = addExtension(account, serviceID, contributor, cd.isSupportOffline(), false);
		}

		if (result) {
			contributionCache.put(account, cd);
		}

		LogUtil.getLogger().exiting(CLAZZ_NAME, "addExTypeaheadContribution", result);
		return result;
	}

	/**
	 * This method is to unregister an typehead extension given the outline
	 * entry
	 * 
	 * @param entry
	 * @return
	 */
	public synchronized boolean removeExTypeaheadContribution(OutlineEntry entry) {
		LogUtil.getLogger().entering(CLAZZ_NAME, "removeExTypeaheadContribution", entry);
		ContributionData cd = null;
		if (entry == null) {
			throw new NullPointerException();
		} else {
			cd = generateContributionData(entry.getAccountName());
		}

		boolean result = getInstance().removeExTypeaheadContribution(cd);

		LogUtil.getLogger().exiting(CLAZZ_NAME, "removeExTypeaheadContribution", result);
		return result;
	}

	public synchronized boolean removeExTypeaheadContribution(ContributionData cd) {
		LogUtil.getLogger().entering(CLAZZ_NAME, "removeExTypeaheadContribution", cd);
		if (cd == null) {
			throw new NullPointerException();
		}

		boolean result = false;

		String account = cd.getAccountName();
		// Removal follows the same remote-then-local order, and the cache entry is dropped only
		// when both removals succeed.
		result = removeExtension(account, cd.isSupportOffline(), true);

		if (result) {
			result = removeExtension(account, cd.isSupportOffline(), false);
		}

		if (result) {
			contributionCache.remove(cd.getAccountName());
		}

		LogUtil.getLogger().exiting(CLAZZ_NAME, "removeExTypeaheadContribution", result);
		return result;
	}

	/**
	 * 
	 * @param account
	 * @param serviceID
	 * @param contributor
	 * @param isSupportOffline
	 * @param isRemote
	 * @return
	 */
	private boolean addExtension(String account, String serviceID, IContributor contributor, boolean isSupportOffline, boolean isRemote) {

		boolean result = false;
		IExtensionRegistry reg = Platform.getExtensionRegistry();

		ByteArrayInputStream is = null;
		String implClassName = null;
		if (isRemote) {
			implClassName = FederateContactRemoteTypeaheadProvider.class.getName();
		} else {
			implClassName = FederateContactLocalTypeaheadProvider.class.getName();
		}
		// The account doubles as display name, and the order is always 1.
		String extensionDecl = buildTypeaheadExtension(account, implClassName, serviceID, account, 1, isRemote);

		try {
			is = new ByteArrayInputStream(extensionDecl.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LogUtil.getLogger().logp(Level.SEVERE, CLAZZ_NAME, "addExtension", "Error encode typeahead extension for federate contacts", e);
		}

		// When offline and not offline-capable, nothing is registered yet and the result is true:
		// the declaration is cached below so a later switch online registers it.
		if ((isOnline() || isSupportOffline) && is != null) {
			// The declaration carries the password, so only its id is logged
			LogUtil.getLogger().fine("Add Extension:\n" + buildExtensionId(implClassName, account));
			// With persist false the contribution is not kept across sessions.
			result = reg.addContribution(is, contributor, false, null, null, null);
		} else if (is != null) {
			result = true;
		}

		// Add to extension caches
		String key = getExtensionKey(account, isRemote);
		allFedExtensionsCache.put(key, extensionDecl);
		if (isSupportOffline) {
			offlineExtensionsCache.put(key, extensionDecl);

		}

		return result;
	}

	/**
	 * 
	 * @param account
	 * @param isSupportOffline
	 * @param isRemote
	 * @return
	 */
	private boolean removeExtension(String account, boolean isSupportOffline, boolean isRemote) {
		boolean result = false;
		String extensionID = getExtensionKey(account, isRemote);

		LogUtil.getLogger().fine("Remove Extension Key:" + extensionID);

		IExtensionRegistry reg = Platform.getExtensionRegistry();
		// The registry looks extensions up by bundle symbolic name plus the declared id, which is
		// why the key carries the bundle prefix.
		IExtension extension = reg.getExtension(TYPEAHEAD_EXTENSIONPOINT_ID, extensionID);

		// Offline, an extension that is not offline-capable is already out of the registry, so
		// dropping it from the caches below is its whole removal.
		result = reg.removeExtension(extension, null) || (!isOnline() && !isSupportOffline);

		// Remove from extension caches
		allFedExtensionsCache.remove(extensionID);
		if (isSupportOffline) {
			offlineExtensionsCache.remove(extensionID);
		}

		return result;
	}

	/**
	 * This method is for populate online extensions when the client network
	 * connection switches from disconnected to connected.
	 */
	private synchronized void populatedOnlineExtensions() {
		// The IContributor to which this extension is contributed.
		IContributor contributor = ContributorFactoryOSGi.createContributor(UIPlugin.getDefault().getBundle());
		IExtensionRegistry reg = Platform.getExtensionRegistry();

		// TO avoid add on/offline extension twice, check these two cache tables
		Set onlineExtensionSet = allFedExtensionsCache.keySet();
		String key = null;
		String aExtXml = null;
		ByteArrayInputStream is = null;

		for (Iterator i = onlineExtensionSet.iterator(); i.hasNext();) {
			key = (String) i.next();
			if (!offlineExtensionsCache.containsKey(key)) {
				aExtXml = (String) allFedExtensionsCache.get(key);

				if (aExtXml != null) {

					try {
						is = new ByteArrayInputStream(aExtXml.getBytes("UTF-8"));
						reg.addContribution(is, contributor, false, null, null, null);
					} catch (UnsupportedEncodingException e) {
						LogUtil.getLogger().logp(Level.SEVERE, CLAZZ_NAME, "populatedOnlineExtensions",
								"Error encode typeahead extension for federate contacts", e);
					}
				}
			}
		}
	}

	/**
	 * This method is for populate offline extensions when the client network
	 * connection switches from connected to disconnected.
	 */
	private synchronized void populatedOfflineExtensions() {

		String key = null;
		IExtensionRegistry reg = Platform.getExtensionRegistry();

		// TO avoid add on/offline extension twice, check these two cache tables
		Set onlineExtensionSet = allFedExtensionsCache.keySet();
		// Only extensions not marked offline-capable are removed. The cache keeps all declarations
		// for the return online.
		for (Iterator i = onlineExtensionSet.iterator(); i.hasNext();) {
			key = (String) i.next();
			if (!offlineExtensionsCache.containsKey(key)) {
				IExtension extension = reg.getExtension(TYPEAHEAD_EXTENSIONPOINT_ID, key);

				reg.removeExtension(extension, null);
			}
		}

	}

	/**
	 * 
	 * @param accountName
	 * @return
	 */
	private ContributionData generateContributionData(String accountName) {
		// User name and password are filled only when the account manager knows the account.
		// Otherwise they stay null.
		OutlineDetailsParser odp = new OutlineDetailsParser(accountName);
		ContributionData cd = new ContributionData();
		final String account = odp.getAccName();
		if (account != null) {
			Account accObj = AccountsManagerFactory.getAccountsManager().getAccountByName(account);
			if (accObj != null) {
				cd.setUserName(accObj.getProperty("username"));
				cd.setPwd(accObj.getLoginContext().getAccountPassword());
			}
		}

		cd.setAccountName(account);
		cd.setProtocol(odp.getProtocolID());
		cd.setSupportOffline(odp.isSupportsOffline());
		return cd;
	}

	/**
	 * @param account
	 * @param implClassName
	 * @param serviceID
	 * @param displayName
	 * @param order
	 * @param isRemote
	 * @return
	 */
	private static String buildTypeaheadExtension(String account, String implClassName, String serviceID, String displayName, int order, boolean isRemote) {
		// 4 KB is only the starting capacity; the buffer grows for longer declarations.
		final int sbSize = 1024 * 4;
		StringBuffer sb = new StringBuffer(sbSize);
		sb.append(buildExtensionHeader());
		sb.append(buildExtensionBody(account, implClassName, serviceID, displayName, order, isRemote));
		sb.append(buildExtensionFooter());

		return sb.toString();
	}

	/**
	 * @param account
	 * @param implClassName
	 * @param serviceID
	 * @param displayName
	 * @param order
	 * @param isRemote
	 * @return
	 */
	private static String buildExtensionBody(String account, String implClassName, String serviceID, String displayName, int order, boolean isRemote) {
		final int sbSize = 1024 * 4;

		StringBuffer sb = new StringBuffer(sbSize);
		// Every attribute value is escaped because the service id carries the user name and
		// password, which may contain quotes or angle brackets. The remote attribute is written as
		// "true" or "false".
		sb.append("<extension point=\"").append(TYPEAHEAD_EXTENSIONPOINT_ID).append("\"").append(" id=\"")
				.append(escapeXml(buildExtensionId(implClassName, account))).append("\" >").append("<service").append(" class=\"")
				.append(escapeXml(implClassName)).append("\" ").append(" id=\"").append(escapeXml(serviceID)).append("\" ").append(" name=\"")
				.append(escapeXml(displayName)).append("\" ").append(" order=\"").append(order).append("\" ").append(" remote=\"")
				.append(isRemote).append("\" />").append("</extension>");

		return sb.toString();
	}

	/**
	 * Escapes a value for use inside an XML attribute; null stays null
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// "&" is replaced first so the entities made by later replacements are not escaped again.
		// For example "<" becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&apos;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String buildExtensionHeader() {
		StringBuffer sb = new StringBuffer(1024);
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<plugin>");
		return sb.toString();
	}

	private static String buildExtensionFooter() {
		StringBuffer sb = new StringBuffer();
		sb.append("</plugin>");
		return sb.toString();
	}

	/**
	 * 
	 * @param account
	 * @param isRemote
	 * @return
	 */
	private String getExtensionKey(String account, boolean isRemote) {

		String implClassName = null;
		if (isRemote) {
			implClassName = FederateContactRemoteTypeaheadProvider.class.getName();
		} else {
			implClassName = FederateContactLocalTypeaheadProvider.class.getName();
		}
		// Example key: "<bundle symbolic name>.<provider class name><account>".
		String bundleID = UIPlugin.getDefault().getBundle().getSymbolicName();

		StringBuffer sb = new StringBuffer(bundleID);
		sb.append(".").append(buildExtensionId(implClassName, account));

		return sb.toString();
	}

	/**
	 * @param implClassName
	 * @param account
	 * @return
	 */
	private static String buildExtensionId(String implClassName, String account) {
		// There is no separator between class name and account. A null account is appended as
		// "null".
		StringBuilder sb = new StringBuilder(String.valueOf(implClassName));
		sb.append(account);

		return sb.toString();
	}

	/**
	 * 
	 * @return true if the clientOS is on-line, otherwise false
	 */
	private boolean isOnline() {
		// Any state other than ONLINE counts as offline.
		String offlineState = offlineServiceHelper.getOfflineState();

		boolean result = false;

		if (offlineState.equals(IServiceOfflineState.ONLINE)) {
			result = true;
		}

		return result;
	}
}
