/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.csi.types;

public class OutlineDesign {

	private final OutlineEntry rootOutlineEntry;

	public OutlineDesign(OutlineEntry rootOutlineEntry) {
		this.rootOutlineEntry = rootOutlineEntry;
	}

	public OutlineEntry getRootOutlineEntry() {
		return rootOutlineEntry;
	}
}
