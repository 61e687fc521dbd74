/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.csi.types;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of an outline; an account entry holds the account's details as its account name.
 */
public class OutlineEntry {

	private final OutlineEntryType type;
	private final String accountName;
	private final boolean checked;
	private final List<OutlineEntry> children = new ArrayList<OutlineEntry>();

	public OutlineEntry(OutlineEntryType type, String accountName, boolean checked) {
		this.type = type;
		this.accountName = accountName;
		this.checked = checked;
	}

	public List<OutlineEntry> getChildren() {
		return children;
	}

	public OutlineEntryType getType() {
		return type;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getAccountName() {
		return accountName;
	}
}
