/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.rcp.accounts;

public class AccountsManagerFactory {

	private static final AccountsManager MANAGER = new AccountsManager();

	public static AccountsManager getAccountsManager() {
		return MANAGER;
	}
}
