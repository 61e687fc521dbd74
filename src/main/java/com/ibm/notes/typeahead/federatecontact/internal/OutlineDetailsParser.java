package com.ibm.notes.typeahead.federatecontact.internal;

/**
 * Reads the account details that a Contacts outline entry holds in its account name.
 * <p>
 * The details are {@code key=value} pairs joined by {@code ;}, with the keys {@code AccName},
 * {@code ProtocolID} and {@code SupportsOffline}, e.g.
 * {@code AccName=Work;ProtocolID=LDAP;SupportsOffline=true}. A missing key gives null, or false
 * for SupportsOffline.
 */
public class OutlineDetailsParser {

	private String accName = null;
	private String protocolID = null;
	private boolean supportsOffline = false;

	/**
	 * @param details the account name of the outline entry; null gives no details
	 */
	public OutlineDetailsParser(String details) {
		if (details != null) {
			for (String pair : details.split(";")) {
				int index = pair.indexOf("=");
				if (index != -1) {
					String key = pair.substring(0, index);
					String value = pair.substring(index + 1);
					if ("AccName".equals(key)) {
						accName = value;
					} else if ("ProtocolID".equals(key)) {
						protocolID = value;
					} else if ("SupportsOffline".equals(key)) {
						supportsOffline = Boolean.parseBoolean(value);
					}
				}
			}
		}
	}

	public String getAccName() {
		return accName;
	}

	public String getProtocolID() {
		return protocolID;
	}

	public boolean isSupportsOffline() {
		return supportsOffline;
	}
}
