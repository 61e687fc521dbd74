/*
 * Carries one account's name, login user name, password and protocol id to a type-ahead delegate,
 * which reads them through the getters; each field stays null until its setter is called.
 */
package com.ibm.notes.typeahead.federatecontact.external;

/**
 * What a type-ahead search hands to an {@link ITypeaheadDelegate}: the account and its login
 */
public class SearchEntry {

	private String accountName = null;
	private String userName = null;
	private String passWd = null;
	private String protocolTypeId = null;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * DirectoryDelegate compares this with equals against its directory's password, so a null or
	 * different password gives no results.
	 */
	public String getPassWd() {
		return passWd;
	}

	public void setPassWd(String passWd) {
		this.passWd = passWd;
	}

	public String getProtocolTypeId() {
		return protocolTypeId;
	}

	public void setProtocolTypeId(String protocolTypeId) {
		this.protocolTypeId = protocolTypeId;
	}
}
