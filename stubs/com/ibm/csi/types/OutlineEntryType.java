/* Stand-in of the host client's API, with only what the plug-in calls. */
package com.ibm.csi.types;

public enum OutlineEntryType {
	FOLDER_TREE, JAVA_VIEW_ACTION, CHECKED_ENTRY
}
