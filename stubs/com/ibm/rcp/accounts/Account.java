/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.rcp.accounts;

/**
 * An account of the client: its name, its user name (the property "username") and its password.
 */
public class Account {

	private final String name;
	private final String userName;
	private final LoginContext loginContext;

	public Account(String name, String userName, char[] password) {
		this.name = name;
		this.userName = userName;
		this.loginContext = new LoginContext(password);
	}

	public String getName() {
		return name;
	}

	public String getProperty(String key) {
		return "username".equals(key) ? userName : null;
	}

	public LoginContext getLoginContext() {
		return loginContext;
	}

	public static class LoginContext {

		private final char[] password;

		private LoginContext(char[] password) {
			this.password = password;
		}

		public char[] getAccountPassword() {
			return password;
		}
	}
}
