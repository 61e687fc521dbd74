/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.rcp.accounts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client's accounts, by name.
 */
public class AccountsManager {

	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();

	public Account getAccountByName(String name) {
		return accounts.get(name);
	}

	/**
	 * Adds the account, or replaces the one of the same name.
	 */
	public void addAccount(Account account) {
		accounts.put(account.getName(), account);
	}
}
