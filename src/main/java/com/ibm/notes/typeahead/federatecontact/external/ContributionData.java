package com.ibm.notes.typeahead.federatecontact.external;

import java.util.Arrays;

/**
 * To express data required for searching federate contacts
 */
public class ContributionData {

	private String accountName = null;
	private String userName = null;
	private char[] pwd = null;
	private String protocol = null;
	private boolean supportOffline = false;

	/**
	 * @return the accountName
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * @param accountName
	 *            the accountName to set
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * @return the protocol
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * @param protocol
	 *            the protocol to set
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * @return the pwd
	 */
	public char[] getPwd() {
		return pwd;
	}

	/**
	 * @param pwd
	 *            the pwd to set
	 */
	public void setPwd(char[] pwd) {
		// The array is stored as passed, not copied, so later changes by the caller show through
		// here.
		this.pwd = pwd;
	}

	/**
	 * @return the supportOffline
	 */
	public boolean isSupportOffline() {
		return supportOffline;
	}

	/**
	 * @param supportOffline
	 *            the supportOffline to set
	 */
	public void setSupportOffline(boolean supportOffline) {
		this.supportOffline = supportOffline;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		// The user name and password are left out, so this text can go to logs.
		StringBuffer sb = new StringBuffer();
		sb.append("AccountName:").append(this.accountName).append(" ");
		sb.append("Protocol:").append(this.protocol).append(" ");
		sb.append("SupportOffline:").append(this.supportOffline);
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this == obj) {
			result = true;
		} else if (obj instanceof ContributionData) {
			ContributionData other = (ContributionData) obj;
			// Every field takes part, and the password is compared by content. A changed password
			// makes two instances unequal, which forces the manager to re-register the
			// contribution.
			result = isSameString(this.accountName, other.getAccountName()) && isSameString(this.protocol, other.getProtocol())
					&& isSameString(this.userName, other.getUserName()) && Arrays.equals(this.pwd, other.getPwd()) && (this.supportOffline == other
					.isSupportOffline());

		}
		return result;
	}

	@Override
	public int hashCode() {
		// The fields that equals compares, the password by content, so equal instances hash alike.
		return Arrays.hashCode(new Object[] { this.accountName, this.protocol, this.userName, Arrays.hashCode(this.pwd), this.supportOffline });
	}

	private boolean isSameString(String s1, String s2) {
		boolean result = false;
		// Two nulls count as equal. A null first value never equals a non-null second value.
		if ((s1 == null && s2 == null) || (s1 != null && s1.equals(s2))) {
			result = true;
		}

		return result;
	}

}
